package com.zalralor.framework;

/**
 * What a presenter may call on its screen.
 */
public interface BaseMvpView {
}
