/*
 * Fills StyledEditText's mTextSize from the editTextTextSize dimension, rounded to whole pixels by
 * getDimensionPixelSize, and returns Unbinder.EMPTY because it holds no views to clear.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_122684.R;

public class StyledEditText$$ViewBinder<T extends StyledEditText> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    target.mTextSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.editTextTextSize);
    return Unbinder.EMPTY;
  }
}
