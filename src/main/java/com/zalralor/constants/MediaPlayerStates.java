/*
 * Constants naming media player states, from LOADING and PLAYING to DESTROYED.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
    PLAYING, PAUSED, LOADING, COMPLETED, IDLE, REFRESH_TITLE, DESTROYED, SHOW_NEXT, HIDE_NEXT
}
