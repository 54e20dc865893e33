package com.zalralor.mediaplayer;

import com.zalralor.models.DataRow;

import java.util.List;

// TODO(media player issue): plays with android.media.MediaPlayer and tells the observers.
public class MediaPlayerHelper {

    private static final MediaPlayerHelper INSTANCE = new MediaPlayerHelper();

    public static MediaPlayerHelper getInstance() {
        return INSTANCE;
    }

    public void registerObserver(MediaPlayerObserver observer) {
    }

    public void unRegisterObserver(MediaPlayerObserver observer) {
    }

    public void play(List<DataRow> playlist, int position) {
    }

    public boolean isPlaying() {
        return false;
    }

    public void togglePlay() {
    }

    public void pause() {
    }

    public void playNextItem() {
    }

    public DataRow getCurrentPlayingItem() {
        return null;
    }

    public int getPlaylistCount() {
        return 0;
    }
}
