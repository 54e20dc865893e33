// TODO(detail screen issue): stand-in for the activity result bus library.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.content.Intent;

public class ActivityResultEvent {

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }
}
