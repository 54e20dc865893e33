/*
 * Binds TableView's mHeader and mTable to the R.id.header and R.id.table views under the given
 * source, using findRequiredView so that a missing id fails the bind. It returns an InnerUnbinder
 * that later nulls both fields.
 */
package com.zalralor.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_122684.R;

public class TableView$$ViewBinder<T extends TableView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    TableView$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.table, "field 'mTable'");
    target.mTable = finder.castView(view, R.id.table, "field 'mTable'");
    return unbinder;
  }

  /**
   * This is protected so a subclass binder can override it and return an unbinder that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends TableView> implements Unbinder {

    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding works only once: target is nulled afterwards, so a second call throws instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mHeader = null;
      target.mTable = null;
    }
  }
}
