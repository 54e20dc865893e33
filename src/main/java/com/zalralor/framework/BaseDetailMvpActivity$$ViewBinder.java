/*
 * Binds the toolbar of a BaseDetailMvpActivity through ButterKnife. bind looks up the required
 * view with id toolbar_view in the source and casts it into target.toolbar. It returns an
 * InnerUnbinder that keeps the target until unbind clears the field again.
 */
package com.zalralor.framework;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.views.ToolbarView;

import net.manageapps.app_122684.R;

public class BaseDetailMvpActivity$$ViewBinder<T extends BaseDetailMvpActivity>
        implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_view, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends BaseDetailMvpActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the first call nulls the stored target after clearing the
      // field.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
    }
  }
}
