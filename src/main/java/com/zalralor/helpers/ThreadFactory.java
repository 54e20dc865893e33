/*
 * Creates named threads that are not started; callers must call start().
 */
package com.zalralor.helpers;

public final class ThreadFactory {

    private ThreadFactory() {
    }

    public static Thread newThread(Runnable runnable, String name) {
        return new Thread(runnable, name);
    }
}
