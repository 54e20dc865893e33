package com.zalralor.framework;

/**
 * The presenter type that the MVP screens are declared with.
 */
public class BaseMvpPresenter<V extends BaseMvpView> {
}
