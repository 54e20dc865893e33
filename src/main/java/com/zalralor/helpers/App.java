/*
 * Application object that keeps itself in a static field for global context lookups and builds the
 * Dagger component once on creation.
 */
package com.zalralor.helpers;

import android.app.Application;
import android.content.Context;

import com.zalralor.batchdownload.BatchDownloadManager;

import javax.inject.Singleton;

import dagger.Component;

public class App extends Application {

    private static App instance;
    private AppComponent component;

    @Singleton
    @Component
    public interface AppComponent {
        void inject(BatchDownloadManager batchDownloadManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, get() and the helpers built on it return null.
        instance = this;
        component = DaggerApp_AppComponent.create();
    }

    public static Context get() {
        return instance;
    }

    public AppComponent getComponent() {
        return component;
    }
}
