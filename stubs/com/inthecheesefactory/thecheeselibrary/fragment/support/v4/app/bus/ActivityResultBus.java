// Stand-in for ActivityResultBus of The Cheese Library (not served): hands the activity results
// that an activity posts to the subscribers, on the main thread.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityResultBus {

    public interface Subscriber {
        void onActivityResultReceived(ActivityResultEvent event);
    }

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /** Queued, so that subscribers get the result once the activity has resumed. */
    public void postQueue(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    subscriber.onActivityResultReceived((ActivityResultEvent) event);
                }
            }
        });
    }
}
