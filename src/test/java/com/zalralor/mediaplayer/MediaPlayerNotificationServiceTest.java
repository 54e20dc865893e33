/*
 * Drives the music notification service through MediaPlayerHelper under Robolectric and checks
 * what the notification shows at each player state. setUp registers fake a.mp3 and b.mp3 streams,
 * creates the service and starts track a. Only then does it attach the recorder, so no trace holds
 * setUp's own states. Each test either calls helper.play or hands intents to onStartCommand,
 * advances the main looper's clock with idle, and then compares the recorded trace or the inflated
 * notification.
 */
package com.zalralor.mediaplayer;

import static com.zalralor.mediaplayer.MediaPlayerNotificationService.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Each test starts with a playing alone.
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerNotificationServiceTest {
    private final MediaPlayerHelper helper = MediaPlayerHelper.getInstance();
    // Each state, with the notification as the service has left it.
    private final List<String> trace = new ArrayList<>();
    private final MediaPlayerObserver recorder = new MediaPlayerObserverAdapter() {
        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            trace.add(state + ":" + shown());
        }
    };
    private ServiceController<MediaPlayerNotificationService> controller;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"a", "b"}) {
            // Each fake stream lasts 10000 ms and takes 100 ms to prepare; play() idles exactly
            // that 100 ms, and the first test idles 10000 ms to reach completion.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(10000, 100));
        }
        // With the music section on, the notification's content intent opens MusicDetailActivity;
        // the second test turns it off to get HomeActivity instead.
        PreferenceManager.get().setBoolean("has_music_section", true);
        controller = Robolectric.buildService(MediaPlayerNotificationService.class).create();
        play(track("a"));
        // Registered after the first play, so setUp's own state changes never reach the trace.
        helper.registerObserver(recorder);
    }

    @After
    public void tearDown() {
        helper.unRegisterObserver(recorder);
        controller.destroy();
        // Ends the network listening.
        helper.pause();
    }

    private static JSONObject json(String name) throws Exception {
        // json("a") gives guid "ga", title "a", artist "by a" and stream a.mp3, which is where the
        // expected "ga by a a" extras come from.
        return new JSONObject().put("guid", "g" + name).put("title", name).put("artist", "by " + name)
                .put("stream_url", name + ".mp3");
    }

    private static DataRow track(String name) throws Exception {
        return new DataRow(json(name));
    }

    private void play(DataRow... playlist) {
        // Starts at index 0 and idles through the 100 ms preparation delay, so the track is
        // playing on return.
        helper.play(Arrays.asList(playlist), 0);
        idle(100);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Notification notification() {
        final List<Notification> all = shadowOf(App.get().getSystemService(NotificationManager.class))
                .getAllNotifications();
        // Only the first posted notification is read; null means the service has removed it.
        return all.isEmpty() ? null : all.get(0);
    }

    private View view() {
        // Inflates the notification's RemoteViews into a real view, so that its texts,
        // visibilities and click targets can be inspected.
        return notification().contentView.apply(App.get(), null);
    }

    // The track and the visible buttons, or "-" with no notification.
    private String shown() {
        if (notification() == null) {
            return "-";
        }
        final View view = view();
        String s = ((TextView) view.findViewById(R.id.track)).getText().toString();
        // Buttons are appended in play, pause, next order and only when visible, e.g. "a Pause
        // Next" while a plays with b queued.
        for (int id : new int[]{R.id.play_button, R.id.pause_button, R.id.next_button}) {
            final TextView button = view.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                s += " " + button.getText();
            }
        }
        return s;
    }

    private void send(Intent intent) {
        // Delivers the intent straight to the service with start id 1, then idles 100 ms so that a
        // newly started track finishes preparing.
        controller.get().onStartCommand(intent, 0, 1);
        idle(100);
    }

    private void tap(int buttonId) {
        // Clearing first makes getNextStartedService return the intent this click starts: the
        // click fires the button's pending intent, which is only recorded as a service start until
        // send hands it over.
        shadowOf((Application) App.get()).clearStartedServices();
        view().findViewById(buttonId).performClick();
        send(shadowOf((Application) App.get()).getNextStartedService());
    }

    @Test
    public void playStartsServiceAndTellsEachState() throws Exception {
        // The service was started by setUp's play.
        assertEquals(MediaPlayerNotificationService.class.getName(),
                shadowOf((Application) App.get()).getNextStartedService().getComponent().getClassName());
        play(track("b"));
        // Runs past the 10000 ms length so the track completes; a playlist of one gives HIDE_NEXT
        // after PLAYING.
        idle(10000);
        assertEquals("[DESTROYED:Loading… Play, REFRESH_TITLE:b Play, LOADING:Loading… Play, "
                + "PLAYING:b Pause, HIDE_NEXT:b Pause, COMPLETED:b Play]", trace.toString());
    }

    @Test
    public void notificationShowsTrackAndOpensItsScreen() throws Exception {
        assertEquals("a Pause", shown());
        // The foreground notification's content intent carries the track's guid, artist and title
        // as extras.
        Intent open = shadowOf(shadowOf(controller.get()).getLastForegroundNotification().contentIntent)
                .getSavedIntent();
        assertEquals(MusicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ga by a a", open.getStringExtra("guid") + " " + open.getStringExtra("artist")
                + " " + open.getStringExtra("song"));

        // Art failing to load (port 1 is shut) shows the placeholder; no music section: home.
        PreferenceManager.get().setBoolean("has_music_section", false);
        play(new DataRow(json("a").put("thumbnail", "http://localhost:1/a.png")));
        int art = 0;
        // Polls up to 100 times, sleeping 50 ms of real time so the image load on another thread
        // can fail and idling to run its posted result, until the thumbnail comes from the
        // placeholder resource.
        for (int i = 0; i < 100 && art != Utils.getPlaceholderId(); i++) {
            Utils.sleep(50);
            idle(0);
            art = shadowOf(((ImageView) view().findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
        }
        assertEquals(Utils.getPlaceholderId(), art);
        open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

        // A network change removes the notification.
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals("-", shown());
    }

    @Test
    public void notificationButtonsReachPlayer() throws Exception {
        play(track("a"), track("b"));
        // Cleared so only the four taps are compared: a start with b still queued adds SHOW_NEXT,
        // and starting the last track adds HIDE_NEXT.
        trace.clear();
        tap(R.id.pause_button);
        tap(R.id.play_button);
        tap(R.id.next_button);
        tap(R.id.cancel_button);
        assertEquals("[PAUSED:a Play Next, PLAYING:a Pause Next, SHOW_NEXT:a Pause Next, DESTROYED:Loading… Play Next, "
                + "REFRESH_TITLE:b Play Next, LOADING:Loading… Play Next, PLAYING:b Pause Next, "
                + "HIDE_NEXT:b Pause, PAUSED:b Play]", trace.toString());
        // Close leaves PAUSED as the last recorded state and removes the notification.
        assertEquals("-", shown());
    }

    @Test
    public void closeWhileLoadingKeepsStoppedAndNextFollowsEveryStart() throws Exception {
        // The art fails to load after the Close: nothing is posted again.
        helper.play(Arrays.asList(track("a"), new DataRow(json("b").put("thumbnail", "http://localhost:1/b.png"))), 1);
        // Index 1 starts b, and Close is sent before any idle, so it arrives while b is still
        // loading.
        send(new Intent(ACTION_CANCEL));
        // Twenty rounds of a 50 ms sleep and a 50 ms idle give the failing art load time to report
        // back.
        for (int i = 0; i < 20; i++) {
            Utils.sleep(50);
            idle(50);
        }
        assertEquals("-", shown());
        // Play after Close, then pause and play: the last track never shows Next.
        send(new Intent(ACTION_PLAY));
        // ACTION_PLAY brings the notification back, which tap needs for the view it clicks.
        tap(R.id.pause_button);
        tap(R.id.play_button);
        // b is the last of the two tracks, so Next stays hidden after every start.
        assertEquals("b Pause", shown());
    }

    @Test
    public void playAndPauseAreGuarded() throws Exception {
        final Intent play = new Intent(ACTION_PLAY);
        final Intent pause = new Intent(ACTION_PAUSE);
        // Play while playing and pause while paused do nothing.
        send(play);
        // From a playing, only the first pause and the following play change state, giving the
        // PAUSED, PLAYING and HIDE_NEXT entries.
        send(pause);
        send(pause);
        send(play);
        send(play);
        // A stream that fails goes idle, showing play, and is not prepared to be played again.
        final ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(10000, 100);
        // The error fires 500 ms into playback; after the 100 ms preparation in play, idling 900
        // ms passes it.
        failing.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("c.mp3"), failing);
        play(track("c"));
        idle(900);
        // Sent after the failure, play adds no state, so the trace ends with IDLE.
        send(play);
        assertEquals("[PAUSED:a Play, PLAYING:a Pause, HIDE_NEXT:a Pause, DESTROYED:Loading… Play, REFRESH_TITLE:c Play, "
                + "LOADING:Loading… Play, PLAYING:c Pause, HIDE_NEXT:c Pause, IDLE:c Play]", trace.toString());
    }
}
