package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the streams of a playlist of track rows, one at a time, and tells its observers each
 * state change.
 */
public class MediaPlayerHelper {
    public static final String TAG = MediaPlayerHelper.class.getName();

    private static final MediaPlayerHelper INSTANCE = new MediaPlayerHelper();

    private final List<MediaPlayerObserver> observers = new ArrayList<>();
    private List<DataRow> playlist = new ArrayList<>();
    private int position;
    private MediaPlayer player;
    private boolean prepared;
    // Set by pause(): a stream that gets ready then waits for a play.
    private boolean paused;
    // Kept, so that the receiver is unregistered from the context it was registered on.
    private Context receiverContext;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registering is the current state, not a change.
            if (!isInitialStickyBroadcast()) {
                final boolean up = Utils.isNetworkUp();
                for (MediaPlayerObserver observer : new ArrayList<>(observers)) {
                    observer.handleNetworkStateChanged(up);
                }
            }
        }
    };

    public static MediaPlayerHelper getInstance() {
        return INSTANCE;
    }

    public void registerObserver(MediaPlayerObserver observer) {
        observers.add(observer);
    }

    public void unRegisterObserver(MediaPlayerObserver observer) {
        observers.remove(observer);
    }

    public void play(List<DataRow> playlist, int position) {
        this.playlist = playlist;
        App.get().startService(new Intent(App.get(), MediaPlayerNotificationService.class));
        playItem(position);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            paused = false;
            if (prepared) {
                start();
            }
        }
    }

    public void pause() {
        paused = true;
        if (isPlaying()) {
            player.pause();
            listenToNetwork(false);
            notifyState(MediaPlayerStates.PAUSED);
        }
    }

    public void playNextItem() {
        if (position + 1 < playlist.size()) {
            playItem(position + 1);
        }
    }

    public DataRow getCurrentPlayingItem() {
        return position < playlist.size() ? playlist.get(position) : null;
    }

    public int getPlaylistCount() {
        return playlist.size();
    }

    private void playItem(int index) {
        release();
        position = index;
        paused = false;
        notifyState(MediaPlayerStates.REFRESH_TITLE);
        notifyState(MediaPlayerStates.LOADING);
        final String url = playlist.get(index).getValue(R.string.K_STREAM_URL);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (!paused) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            listenToNetwork(false);
            notifyState(MediaPlayerStates.COMPLETED);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            L.e(TAG, "Playback error " + what + " for " + url);
            // Back to the idle state, where the stream has to be played again.
            mp.reset();
            prepared = false;
            listenToNetwork(false);
            notifyState(MediaPlayerStates.IDLE);
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            L.e(TAG, "Cannot play " + url, e);
            notifyState(MediaPlayerStates.IDLE);
        }
    }

    private void start() {
        player.start();
        listenToNetwork(true);
        notifyState(MediaPlayerStates.PLAYING);
        // After PLAYING, as its rebuild shows next by the playlist size alone.
        notifyState(position + 1 < playlist.size() ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
            listenToNetwork(false);
            notifyState(MediaPlayerStates.DESTROYED);
        }
    }

    // Network changes are reported only while a stream plays.
    private void listenToNetwork(boolean listen) {
        if (listen && receiverContext == null) {
            receiverContext = App.get();
            receiverContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!listen && receiverContext != null) {
            receiverContext.unregisterReceiver(networkReceiver);
            receiverContext = null;
        }
    }

    private void notifyState(MediaPlayerStates state) {
        // A copy, as an observer may unregister while it is told.
        for (MediaPlayerObserver observer : new ArrayList<>(observers)) {
            observer.handleStateChanged(state);
        }
    }
}
