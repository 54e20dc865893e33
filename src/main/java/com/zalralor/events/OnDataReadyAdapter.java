package com.zalralor.events;

/**
 * Callbacks of DataAccess; listeners override the ones they need.
 */
public class OnDataReadyAdapter {

    public void onDataReady(Object model, String feedType, Object id) {
    }

    public void onDataError(Exception e, String feedType, Object id) {
    }
}
