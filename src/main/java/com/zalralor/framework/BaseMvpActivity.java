package com.zalralor.framework;

import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the MVP screens: binds the ButterKnife fields as soon as the content view is set.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
