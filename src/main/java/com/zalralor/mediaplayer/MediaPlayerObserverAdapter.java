package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Observers override only the changes they react to.
 */
public class MediaPlayerObserverAdapter implements MediaPlayerObserver {

    @Override
    public void handleStateChanged(MediaPlayerStates newState) {
    }

    @Override
    public void handleNetworkStateChanged(boolean isNetworkPresent) {
    }
}
