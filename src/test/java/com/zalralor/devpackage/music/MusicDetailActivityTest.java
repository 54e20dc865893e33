/*
 * Robolectric tests of MusicDetailActivity against a ContentServer on port 8089. The server serves
 * a one-row music.json and one image copied from the placeholder drawable. open() starts the
 * screen for guid g1 and waits until the server's title is shown. Helpers reach the action panel
 * buttons and their counters by child index. Tests cover playback through the media service, the
 * header and toolbar colour on collapse, the photo, share, favorite, like and comment actions, and
 * activity results. They also cover requests still pending across back and rotation, and counter
 * and tab edge cases.
 */
package com.zalralor.devpackage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.contentserver.ContentServer;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ProgressDialogFragment;

import net.manageapps.app_122684.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MusicDetailActivityTest {

    private static final String IMAGE = "http://localhost:8089/images/i.png";
    private static final String C = "MusicViewController";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        final File images = folder.newFolder("images");
        // A real PNG is copied so the served image can be decoded by the image loader.
        Files.copy(Paths.get("src/main/res/drawable/placeholder.png"), new File(images, "i.png").toPath());
        // The single row g1 carries the title, stream, artist, description and both image URLs
        // that the tests assert on.
        Files.write(new File(folder.getRoot(), "music.json").toPath(), ("{\"data\":[{\"guid\":\"g1\","
                + "\"title\":\"Song One\",\"stream_url\":\"s.mp3\",\"artist\":\"Band\",\"description\":\"About\","
                + "\"thumbnail\":\"" + IMAGE + "\",\"image\":\"" + IMAGE + "\"}]}").getBytes("UTF-8"));
        server = new ContentServer(folder.getRoot(), 8089);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each time.
        // The final assert fails if the condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static MusicDetailActivity open() throws Exception {
        final Intent intent = new Intent(App.get(), MusicDetailActivity.class)
                .putExtra("guid", "g1").putExtra("artist", "Band").putExtra("song", "Song");
        final MusicDetailActivity a = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
        // The intent says "Song", but the server row says "Song One". Seeing the longer title
        // proves the detail feed was loaded.
        waitFor(() -> "Song One".equals(text(a, R.id.news_title)));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 0 share, 1 favorite, 2 like, 3 comment: both flags are on in config.json. */
    private static ActionButton button(Activity a, int index) {
        // Children sit in the order the activity passed them to setUpActionButtons.
        return (ActionButton) ((ViewGroup) a.findViewById(R.id.action_panel)).getChildAt(index);
    }

    private static TextView counter(Activity a, int index) {
        // Child 1 of an ActionButton is its counter, since its constructor adds the label first.
        return (TextView) button(a, index).getChildAt(1);
    }

    private static boolean keyboardShown(Activity a) {
        // Keyboard visibility is read from Robolectric's shadow input method manager.
        return shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void playButtonPlaysTheTrackWithItsService() throws Exception {
        // Registers "s.mp3" with the shadow player at a duration of 10000 ms and no preparation
        // delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("s.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final MusicDetailActivity a = open();
        a.findViewById(R.id.play_track_button).performClick();
        final MediaPlayerHelper player = MediaPlayerHelper.getInstance();
        // Playback must reach the singleton helper with the g1 row as the current item, and
        // MediaPlayerNotificationService must be the next service started.
        waitFor(player::isPlaying);
        assertEquals("g1", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
        assertEquals(MediaPlayerNotificationService.class.getName(),
                shadowOf((Application) App.get()).getNextStartedService().getComponent().getClassName());
        // The player is a process-wide singleton, so it is paused before the test ends.
        player.pause();
    }

    @Test
    public void opensWithHeaderFromServerCollapsesAndGoesBack() throws Exception {
        final MusicDetailActivity a = open();
        final ThemeManager theme = ThemeManager.get();
        // news_date shows the artist and add_info the description, both from the server row.
        assertEquals("Band", text(a, R.id.news_date));
        assertEquals("About", text(a, R.id.add_info));
        assertEquals("Song One", text(a, R.id.toolbar_title));
        assertEquals(theme.getColor(R.string.K_HEADER_TITLE_COLOR), ((TextView) a.findViewById(R.id.news_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_track_button).getVisibility());
        final View toolbar = a.findViewById(R.id.toolbar_view);
        // Over the expanded header the toolbar background has colour 0, fully transparent.
        assertEquals(0, ((ColorDrawable) toolbar.getBackground()).getColor());

        ((AppBarLayout) a.findViewById(R.id.appbar)).setExpanded(false, false);
        // After an unanimated collapse, the wait lasts until the colour leaves 0. It must then
        // equal the navigation bar colour.
        waitFor(() -> ((ColorDrawable) toolbar.getBackground()).getColor() != 0);
        assertEquals(theme.getColor(R.string.K_NAVIGATION_BAR_BG_COLOR), ((ColorDrawable) toolbar.getBackground()).getColor());

        ((ViewGroup) a.findViewById(R.id.toolbar_back)).getChildAt(0).performClick();
        // Child 0 of toolbar_back is the back button ToolbarView adds, and its click finishes the
        // activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void thumbnailOpensPhotoWithTitle() throws Exception {
        final MusicDetailActivity a = open();
        a.findViewById(R.id.thumbnail_iv).performClick();
        final Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        // The thumbnail extra carries the row's image URL.
        assertEquals(IMAGE, intent.getStringExtra("thumbnail"));
        final PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // Built from that same intent, the photo screen shows the item title.
        assertEquals("Song One", text(photo, R.id.photo_title));
    }

    @Test
    public void shareOpensChooserWithTheItem() throws Exception {
        final MusicDetailActivity a = open();
        button(a, 0).performClick();
        final Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent, and the item title is in its text.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Song One"));
    }

    @Test
    public void favoriteTogglesStoredFlagRestoredOnNextStart() throws Exception {
        // The stored key joins the fixed prefix, the controller and the guid, as the activity
        // writes it.
        final String key = "favortie_" + C + "_g1";
        button(open(), 1).performClick();
        assertTrue(PreferenceManager.get().getBoolean(key));
        // A fresh screen reads the stored flag and starts with the button selected.
        final MusicDetailActivity again = open();
        assertTrue(button(again, 1).isSelected());
        button(again, 1).performClick();
        assertFalse(button(again, 1).isSelected());
        assertFalse(PreferenceManager.get().getBoolean(key));
    }

    @Test
    public void likeShowsServerCountAndToggles() throws Exception {
        // Another user's like is registered on the server before the screen opens, so the count
        // starts above zero.
        DataAccess.download(ConfigManager.get().getLikesUrl(C, "g1", "other"), "", 5000);
        final MusicDetailActivity a = open();
        // The counter turns visible only once the like count has arrived.
        waitFor(() -> counter(a, 2).getVisibility() == View.VISIBLE);
        assertFalse(button(a, 2).isSelected());

        button(a, 2).performClick();
        waitFor(() -> button(a, 2).isSelected());
        // The count that the server answers, the other user's like and this one.
        assertEquals("2", counter(a, 2).getText().toString());
        button(a, 2).performClick();
        waitFor(() -> !button(a, 2).isSelected());
        assertEquals("1", counter(a, 2).getText().toString());
    }

    @Test
    public void commentButtonOpensTabAndPostedCommentReloadsList() throws Exception {
        // A comment by ann is posted first, so the list opens with one entry shown as "username:
        // message".
        DataAccess.download(ConfigManager.get().getCommentsUrl(C, "g1"), "username=ann&message=First", 5000);
        final MusicDetailActivity a = open();
        final ListView list = a.findViewById(R.id.comments_list);
        waitFor(() -> list.getCount() == 1);
        assertEquals("ann: First", list.getItemAtPosition(0));
        assertEquals("1", counter(a, 3).getText().toString());

        button(a, 3).performClick();
        final TabLayout tabs = a.findViewById(R.id.tabs);
        // Clicking the comment button selects the comments tab at index 0 and raises the keyboard.
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        assertTrue(keyboardShown(a));

        ((TextView) a.findViewById(R.id.comment_et)).setText("Second");
        a.findViewById(R.id.comment_post_button).performClick();
        // Only the dialog's commit, not the answer that may already be queued.
        a.getSupportFragmentManager().executePendingTransactions();
        // The progress dialog must be present while the post is in flight.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG) != null);
        // Once the answer arrives, the list reloads to two entries. The counter follows, the box
        // is cleared and the dialog is dismissed.
        waitFor(() -> list.getCount() == 2);
        assertEquals("2", counter(a, 3).getText().toString());
        assertEquals("", text(a, R.id.comment_et));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
    }

    @Test
    public void earlyBackAndRotationKeepCommentsWorking() throws Exception {
        // The server's four workers wait on unfinished requests, so the detail and comments
        // answers come after the screen is gone.
        final List<Socket> holds = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            holds.add(new Socket("localhost", 8089));
            holds.get(i).getOutputStream().write('G');
        }
        // The pause lets the server's workers take the held connections before the screen sends
        // its requests.
        Thread.sleep(300);
        final Intent intent = new Intent(App.get(), MusicDetailActivity.class).putExtra("guid", "g1");
        final ActivityController<MusicDetailActivity> gone = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup();
        // Going back and destroying the screen leaves its detail and comments requests unanswered.
        gone.get().onBackPressed();
        gone.pause().stop().destroy();
        for (Socket hold : holds) {
            hold.close();
        }
        // Closing the sockets frees the workers. Once no DataAccess-named thread remains, the late
        // answers have reached the destroyed screen.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith(DataAccess.TAG)));
        shadowOf(Looper.getMainLooper()).idle();

        final ActivityController<MusicDetailActivity> c = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup();
        // recreate stands in for a rotation, and the new instance must still load and post
        // comments.
        final MusicDetailActivity a = c.recreate().get();
        final View appbar = a.findViewById(R.id.appbar);
        // The tab strip shows inside the app bar.
        assertEquals(appbar.getHeight(), a.findViewById(R.id.tabs).getBottom());
        button(a, 3).performClick();
        assertTrue(keyboardShown(a));
        // Collapsed, so that the comment box shows above the keyboard.
        waitFor(() -> appbar.getBottom() < appbar.getHeight());
        ((TextView) a.findViewById(R.id.comment_et)).setText("Hi");
        a.findViewById(R.id.comment_post_button).performClick();
        final ListView list = a.findViewById(R.id.comments_list);
        waitFor(() -> list.getCount() == 1);
        // One entry and a count of 1 show the post made from the recreated screen went through.
        assertEquals("1", counter(a, 3).getText().toString());
    }

    @Test
    public void resultsGoToBusSubscribersExceptTwitter() throws Exception {
        final MusicDetailActivity a = open();
        final List<ActivityResultEvent> events = new ArrayList<>();
        final ActivityResultBus.Subscriber subscriber = events::add;
        ActivityResultBus.getInstance().register(subscriber);
        try {
            // Request code 140 must not reach the bus subscribers, while 7 must.
            a.onActivityResult(140, Activity.RESULT_OK, null);
            a.onActivityResult(7, Activity.RESULT_CANCELED, null);
            // Idling delivers the bus events before the finally block unregisters the subscriber.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ActivityResultBus.getInstance().unregister(subscriber);
        }
        // Only the second result arrives, with its code and result unchanged.
        assertEquals(1, events.size());
        assertEquals(7, events.get(0).getRequestCode());
        assertEquals(Activity.RESULT_CANCELED, events.get(0).getResultCode());
    }

    @Test
    public void countersHiddenAtZeroAndNoCommentsTabMeansNoJump() throws Exception {
        final MusicDetailActivity a = open();
        // A zero like count and a zero comment count hide both counters, and any positive count
        // shows the counter again.
        a.onLikedSuccess(0, false);
        a.updateCommentsCount(0);
        assertEquals(View.GONE, counter(a, 2).getVisibility());
        assertEquals(View.GONE, counter(a, 3).getVisibility());
        a.updateCommentsCount(3);
        assertEquals(View.VISIBLE, counter(a, 3).getVisibility());

        final TabPagerAdapter comments = (TabPagerAdapter) a.getViewPager().getAdapter();
        // getPositionByTitle matches the upper-cased tab title exactly, so the plain resource
        // string gives -1.
        assertEquals(0, comments.getPositionByTitle(a.getString(R.string.comments).toUpperCase()));
        assertEquals(-1, comments.getPositionByTitle(a.getString(R.string.comments)));
        final TabPagerAdapter other = new TabPagerAdapter(a.getSupportFragmentManager());
        other.addFragment(new android.support.v4.app.Fragment(), "INFO");
        // The swapped adapter has no comments tab, so the comment button's lookup returns -1.
        a.getViewPager().setAdapter(other);
        // The tabs lost their custom views: only the -1 check keeps the button from failing.
        button(a, 3).performClick();
        // A successful post while no comments tab exists leaves the keyboard hidden.
        a.onCommentPostedSuccessfully("1");
        assertFalse(keyboardShown(a));
    }
}
