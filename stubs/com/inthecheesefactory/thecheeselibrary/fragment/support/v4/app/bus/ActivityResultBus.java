// TODO(detail screen issue): stand-in for the activity result bus library.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

public class ActivityResultBus {

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public void postQueue(Object event) {
    }
}
