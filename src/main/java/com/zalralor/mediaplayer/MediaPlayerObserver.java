/*
 * Callbacks of MediaPlayerHelper: player state changes and network up or down.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

public interface MediaPlayerObserver {
    void handleStateChanged(MediaPlayerStates newState);

    void handleNetworkStateChanged(boolean isNetworkPresent);
}
