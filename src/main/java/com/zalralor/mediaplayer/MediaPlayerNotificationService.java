/*
 * Keeps a foreground notification with playback controls in step with the shared
 * MediaPlayerHelper. The service registers an observer when created, and the helper's state
 * callbacks decide whether the notification is created, redrawn, reset to a loading layout or
 * removed. The layout's buttons send intents back to this same service, and onStartCommand turns
 * them into helper calls, whose effects come back as further state changes. One builder, one
 * RemoteViews and one Notification are shared across all of these calls. A null notification field
 * means nothing is shown: the first PLAYING state creates it, enters the foreground and takes a
 * Wi-Fi lock, and removal releases them.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

public class MediaPlayerNotificationService extends AbstractService {
    public static final String TAG = MediaPlayerNotificationService.class.getName();
    /**
     * Each action is set on an intent that a notification button sends to this service, and
     * onStartCommand compares the incoming action against these values.
     */
    public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";

    /**
     * Null whenever no notification is posted; updateNotification and the observer methods check
     * it before touching the builder.
     */
    private Notification notification;
    /**
     * Inflated once and reused, so visibility changes made by showPlay, showPause or the
     * next-button handlers carry into every later build.
     */
    private RemoteViews notificationPlayer;
    /**
     * Assigned only in createNotification. Every method that uses it is reached only while
     * notification is non-null, which can only happen after createNotification has run.
     */
    private NotificationCompat.Builder mBuilder;

    private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
    private MediaPlayerHelper mediaPlayerHelper;
    private WifiManager.WifiLock wifiLock;
    private NotificationManager notificationMan;

    /**
     * The same id must be used both when creating the channel and on the builder, or the
     * notification is not posted on API 26 and later.
     */
    private static final String CHANNEL_ID = "channel_audio";

    @Override
    public void onCreate() {
        super.onCreate();

        mediaPlayerHelper = MediaPlayerHelper.getInstance();
        // Without this registration no state change would reach the service; onDestroy unregisters
        // the same observer instance.
        mediaPlayerHelper.registerObserver(observer);

        notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationMan.createNotificationChannel(mChannel);
        }

        L.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        // Leaves the foreground, cancels the notification and releases the Wi-Fi lock before the
        // observer is detached.
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // Toggles only when the player is paused, so a repeated Play tap cannot pause
                // playback, and tracking counts only real starts.
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                // Same guard in reverse, so Pause never restarts playback.
                if (mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                }
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                mediaPlayerHelper.pause();
                // Nulls notification, so later state updates post nothing until the next PLAYING
                // state creates it again.
                removeNotification();
            }
        }
        //So if it happens to be killed by system for some reason, it will resume not redeliver.
        return Service.START_STICKY;
    }

    private void showPlay() {
        // Only changes the shared RemoteViews; the change becomes visible after the caller
        // rebuilds and reposts through updateNotification.
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }

    private void showPause() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }

    private void buildNotification() {
        final DataRow nowPlaying = mediaPlayerHelper.getCurrentPlayingItem();
        // With no current item, the method returns without touching the builder and leaves the
        // notification field unchanged.
        if (nowPlaying == null) {
            return;
        }

        final String musicGuid = nowPlaying.getValue(R.string.K_GUID);
        final String songName = nowPlaying.getValue(R.string.K_TITLE);
        final String artistName = nowPlaying.getValue(R.string.K_ARTIST);
        final String imageUrl = UrlUtils.getListImageUrl(nowPlaying);
        // With a now_playing prefix P, song "S" and artist "A", the ticker reads "P S - A".
        final String nowPlayingString = buildTickerText(artistName, songName);

        mBuilder.setTicker(nowPlayingString);
        mBuilder.setContent(buildNotificationPlayer(artistName, songName, imageUrl));

        Class<?> destActivity;
        // Tapping the notification opens the music detail screen only when the app has a music
        // section, and the home screen otherwise.
        if (prefMan.getBoolean("has_music_section")) {
            destActivity = MusicDetailActivity.class;
        } else {
            destActivity = HomeActivity.class;
        }

        final Intent notificationIntent = new Intent(this, destActivity);
        notificationIntent.putExtra("guid", musicGuid);
        notificationIntent.putExtra("artist", artistName);
        notificationIntent.putExtra("song", songName);
        // Reuses the activity instance when it is already on top of the stack instead of starting
        // another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so one pending intent is kept and its
        // extras are replaced on each rebuild, and a tap always opens the current song.
        final PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(intent);
        notification = mBuilder.build();
    }

    private void clearNotification() {
        // Passes an empty artist, the loading text as title and no image, so the thumbnail falls
        // back to the notification icon and no image load starts.
        mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
        notification = mBuilder.build();
        updateNotification();
    }

    private String buildTickerText(String artistName, String songName) {
        return Strings.build(getResources().getString(R.string.now_playing),
                " ", songName, " ", "-", " ", artistName);
    }

    /**
     * Prepares the RemoteViews object for presentation in the
     * application's notification using the given data. It reuses the inflated
     * instance of RemoteViews from the last call.
     *
     * @param imageUrl the album art for the notification, may be {@code null}
     */
    private RemoteViews buildNotificationPlayer(String artistName, String songName, String imageUrl) {
        // Created on first use only; the text, visibility and click handlers below are rewritten
        // on every call.
        if (notificationPlayer == null) {
            notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
        }

        notificationPlayer.setTextViewText(R.id.track, songName);
        notificationPlayer.setTextViewText(R.id.artist, artistName);
        // Resets to the default icon first, so the previous track's art does not stay visible
        // while the new image loads.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
        if (!Utils.isEmpty(imageUrl)) {
            // Loads the image asynchronously from the disk cache or network, skipping the memory
            // cache. Either callback sets the thumbnail on the shared views and reposts; once the
            // notification has been removed, that repost does nothing.
            Glide.with(getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);
                            updateNotification();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            notificationPlayer.setImageViewResource(R.id.thumbnail, Utils.getPlaceholderId());
                            updateNotification();
                        }
                    });
        }

        // Sets the buttons from the player's actual state, so a rebuild never shows a stale Play
        // or Pause button.
        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }

        // A playlist of 1 hides Next; a playlist of 2 or more shows it.
        if (mediaPlayerHelper.getPlaylistCount() > 1) {
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }

        // All four pending intents use request code 0 but carry different actions, so the system
        // keeps them as separate PendingIntents.
        final Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
        playIntent.setAction(ACTION_PLAY);
        final PendingIntent playButton = PendingIntent.getService(this, 0, playIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, playButton);

        final Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
        pauseIntent.setAction(ACTION_PAUSE);
        final PendingIntent pauseButton = PendingIntent.getService(this, 0, pauseIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pauseButton);

        final Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
        nextIntent.setAction(ACTION_NEXT);
        final PendingIntent nextButton = PendingIntent.getService(this, 0, nextIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextButton);

        final Intent cancelIntent = new Intent(this, MediaPlayerNotificationService.class);
        cancelIntent.setAction(ACTION_CANCEL);
        final PendingIntent cancelButton = PendingIntent.getService(this, 0, cancelIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, cancelButton);

        return notificationPlayer;
    }

    private void createNotification() {
        try {
            // A fresh builder is made each time PLAYING arrives while no notification exists.
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setWhen(System.currentTimeMillis());
            // Ongoing, so the user cannot swipe it away; the cancel button is the way to dismiss
            // it.
            mBuilder.setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNEL_ID);
            }
            buildNotification();
            // TAG.hashCode() is the single id used for startForeground, notify and cancel, so all
            // three refer to the same notification.
            startForeground(TAG.hashCode(), notification);

            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A new lock object is created on each call and held while the notification shows;
            // removeNotification releases the lock held in the field.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            // A failure is only logged, so the notification field may be left null or set,
            // depending on where the failure happened.
            L.e(TAG, "Error in createNotification", e);
        }
    }

    private void removeNotification() {
        // Passing true also removes the notification; the explicit cancel clears it by the same
        // id.
        stopForeground(true);
        notificationMan.cancel(TAG.hashCode());
        notification = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void updateNotification() {
        // Once removeNotification() has cleared the field, a late art or Next update posts nothing.
        if (notification != null) {
            // Rebuilds from the builder because it holds the shared RemoteViews; direct edits to
            // notificationPlayer appear only after this rebuild.
            notification = mBuilder.build();
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }

    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

        @Override
        public void handleStateChanged(MediaPlayerStates newState) {
            L.d(TAG, "********* New Play State " + newState.toString());
            // COMPLETED and IDLE are treated like PAUSED; any state not listed falls back to the
            // loading layout.
            switch (newState) {
                case PLAYING:
                    makeControlsForPlayingState();
                    break;
                case PAUSED:
                    makeControlsForPausedState();
                    break;
                case LOADING:
                    makeControlsForLoadingState();
                    break;
                case COMPLETED:
                    makeControlsForPausedState();
                    break;
                case IDLE:
                    makeControlsForPausedState();
                    break;
                case REFRESH_TITLE:
                    updatePlayerContent(false);
                    break;
                case DESTROYED:
                    updatePlayerContent(true);
                    break;
                case SHOW_NEXT:
                    showNextControls();
                    break;
                case HIDE_NEXT:
                    hideNextControls();
                    break;
                default:
                    makeControlsForLoadingState();

            }
        }

        private void hideNextControls() {
            // Checks the shared views because they do not exist until the first build.
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }

        private void showNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }

        /**
         * Passing true shows the loading placeholder, and false rebuilds from the current item;
         * both do nothing while no notification exists.
         */
        private void updatePlayerContent(boolean reset) {
            if (notification != null) {
                if (reset) {
                    clearNotification();
                } else {
                    buildNotification();
                    updateNotification();
                }
            }
        }

        private void makeControlsForLoadingState() {
            // Reuses the reset path, so a loading state shows the loading title with no artist.
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {
            if (notification != null) {
                showPlay();
                updateNotification();
            }
        }

        private void makeControlsForPlayingState() {
            // The first PLAYING state creates the notification; the pause button is already chosen
            // there, because buildNotificationPlayer reads isPlaying.
            if (notification == null) {
                createNotification();
            } else {
                showPause();
                updatePlayerContent(false);
            }
        }

        @Override
        public void handleNetworkStateChanged(boolean isNetworkPresent) {
            makeControlsForPausedState();
            removeNotification();
        }
    }
}
