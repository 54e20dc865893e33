/*
 * Binds ToolbarButtonView's icon and text fields with findOptionalView, so whichever view the
 * inflated layout lacks leaves its field null instead of failing. It also loads both toolbar icon
 * text sizes in whole pixels. The returned InnerUnbinder clears the two view fields once and
 * throws on a second unbind.
 */
package com.zalralor.views;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_122684.R;

public class ToolbarButtonView$$ViewBinder<T extends ToolbarButtonView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ToolbarButtonView$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Either lookup may find nothing; both fields are declared @Nullable for that case.
    view = finder.findOptionalView(source, R.id.icon_toolbar_button, null);
    target.mIconToolbarButton = finder.castView(view, R.id.icon_toolbar_button, "field 'mIconToolbarButton'");
    view = finder.findOptionalView(source, R.id.text_toolbar_button, null);
    target.mTextToolbarButton = finder.castView(view, R.id.text_toolbar_button, "field 'mTextToolbarButton'");

    // The sizes come from the source context's resources, read as pixels because ToolbarButtonView
    // applies them with COMPLEX_UNIT_PX.
    Resources res = finder.getContext(source).getResources();
    target.mToolbarIconTextSize = res.getDimensionPixelSize(R.dimen.toolbarIconTextSize);
    target.mToolbarIconTextSizeLarge = res.getDimensionPixelSize(R.dimen.toolbarIconTextSizeLarge);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarButtonView> implements Unbinder {

    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the view fields are cleared; the int size fields keep their values.
     */
    protected void unbind(T target) {
      target.mIconToolbarButton = null;
      target.mTextToolbarButton = null;
    }
  }
}
