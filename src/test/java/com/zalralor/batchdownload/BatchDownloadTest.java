/*
 * Robolectric tests of the batch download that HomeActivity starts. A ContentServer on port 8089
 * serves JSON feeds and images from a temporary directory. The tests drive the main looper and
 * poll notifications, the disk cache, log lines and runner thread names. Cases cover a complete
 * run with its progress notification, a feed failing twice, the network dropping, detail feeds
 * with no rows and leaving home mid-run. A final test checks the transaction id counter.
 */
package com.zalralor.batchdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.contentserver.ContentServer;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

import net.manageapps.app_122684.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    private static final String IMG = "http://localhost:8089/images/";
    private static final String TAG = BatchDownloadManager.TAG;
    private File data;
    private ContentServer server;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh directory, so feeds written by one test are never served in
        // another.
        data = Files.createTempDirectory("content").toFile();
        new File(data, "images").mkdirs();
        server = new ContentServer(data, 8089);
        server.start();
        nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void write(String name, String json) throws Exception {
        // JSON can be typed inside Java strings: each single quote becomes a double quote, then
        // each backtick becomes a single quote for HTML attributes. For example, {'a':`b`} is
        // written as {"a":'b'}.
        Files.write(new File(data, name).toPath(), json.replace('\'', '"').replace('`', '\'').getBytes(StandardCharsets.UTF_8));
    }

    private void images(String... names) throws Exception {
        for (String name : names) {
            // Each image file holds only its own name as bytes; the tests need the file to exist,
            // not to decode.
            Files.write(new File(data, "images/" + name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Notification notification() {
        final List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only the first posted notification is examined, and null means none is posted.
        return all.isEmpty() ? null : all.get(0);
    }

    private String text(Notification n) {
        // A null notification gives null, but a notification without text gives the string "null"
        // through String.valueOf.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private int logged(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only messages that equal msg exactly are counted, under that one tag.
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }

    /** Runs the main looper, where the feeds answer, until the condition holds. */
    private void await(BooleanSupplier condition, Runnable onEach) throws Exception {
        // Gives up after two minutes, with the deadline checked before every looper pass.
        final long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks queued on the main looper, then onEach samples state after
            // the pass. The short sleep lets the download threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            onEach.run();
            Thread.sleep(20);
        }
    }

    @Test
    public void homeDownloadsEverySectionIntoTheCache() throws Exception {
        write("categories.json", "{'data':[{'id':'c1','row_image':'" + IMG + "c1.png','featured_image':'"
                + IMG + "cf.png'},{'id':'c2','row_image':'" + IMG + "c2.png'}]}");
        // Two img tags, one closed and single-quoted, one with double quotes, become level-three images.
        write("items.json", "{'data':[{'guid':'i1','img':'" + IMG + "i1.png','description':'<img alt=`b` src = `"
                + IMG + "d1.png`></img><p><img class=\\\"a\\\" src=\\\"" + IMG + "d2.png\\\"/></p>'}]}");
        write("music.json", "{'header':'" + IMG + "mh.png','data':[{'guid':'m1','thumbnail':'" + IMG + "m1.png'}]}");
        write("news.json", "{'featured_image':'" + IMG + "nf.png','data':[{'guid':'n1','thumbnail':'" + IMG + "n1.png'}]}");
        final String[] all = {"c1.png", "cf.png", "c2.png", "i1.png", "d1.png", "d2.png", "mh.png", "m1.png",
                "nf.png", "n1.png", "app_header.png", "background.png"};
        images(all);
        // Slot 0 holds the latest indeterminate downloading notification and slot 1 the latest
        // determinate one. Slot 2 holds any notification with other text.
        final Notification[] seen = new Notification[3];
        final String downloading = App.get().getString(R.string.downloading_all_content);

        // As an interrupted run can leave it: a new run counts its ids from 0 again.
        Factory.newTransaction(IMG, Type.Image);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The wait ends only when the finished flag is stored and a notification with different
        // text has been seen.
        await(() -> PreferenceManager.get().getBoolean("batchDownloadFinished") && seen[2] != null, () -> {
            final Notification n = notification();
            final boolean indeterminate = n != null && n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE);
            if (downloading.equals(text(n))) {
                seen[indeterminate ? 0 : 1] = n;
            } else if (n != null) {
                seen[2] = n;
            }
        });

        // The indeterminate notification must be ongoing, so it cannot be swiped away during the
        // run.
        assertTrue((seen[0].flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The last progress shown: the music detail feed's 15 of 16, 0.9375 rounded to 0.94. The news
        // detail feed's 20 of 20 later is over the 95 cap and not shown.
        assertEquals(94, seen[1].extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(App.get().getString(R.string.downloading_content_finished), text(seen[2]));
        // The final notification is auto-cancel and no longer ongoing. A progress max of 0 means
        // no bar is drawn.
        assertEquals(Notification.FLAG_AUTO_CANCEL, seen[2].flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        assertEquals(0, seen[2].extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        for (String name : all) {
            // app_header.png is checked under ConfigManager's 80 by 80 application image URL.
            // Every other name is checked under IMG plus the name.
            assertTrue(name, DataAccess.isOnDisk(name.startsWith("app_") ? ConfigManager.get().getApplicationImageUrl(80, 80) : IMG + name));
        }

        // Once finished, the home screen starts no other run.
        nm.cancelAll();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The half-second pause and idle give a second run time to post. Finding no notification
        // shows none started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification());
    }

    @Test
    public void aFeedFailingTwiceIsGivenUpAndTheNetworkDroppingInterrupts() throws Exception {
        // No categories feed: it is retried once, then the run goes on to the items section.
        write("items.json", "{'data':[{'guid':'i1','img':'" + IMG + "i1.png'}]}");
        images("i1.png");
        final ConfigManager config = ConfigManager.get();
        // This is the categories URL for the items section, as it appears in both the DataAccess
        // and manager log lines.
        final String categories = config.getCategoriesUrl("items");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Page 1 of the items feed with "0" being cached shows the run has moved past the missing
        // categories feed.
        await(() -> DataAccess.isOnDisk(config.getItemsUrl(1, "0")), () -> { });
        // Two DataAccess failures with one retry and one give-up show exactly two attempts at the
        // feed.
        assertEquals(2, logged(DataAccess.TAG, "Feed failed: " + categories));
        assertEquals(1, logged(TAG, "Retrying batch transaction: " + categories));
        assertEquals(1, logged(TAG, "Batch transaction failed: " + categories));

        // The network stays down past the 5 s grace after the item's image: the detail feed is left.
        shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With a null active network the device looks offline, and the run must end with the
        // interrupted text.
        final String interrupted = App.get().getString(R.string.downloading_content_interrupted);
        await(() -> interrupted.equals(text(notification())), () -> { });
        // The interrupted notification can be dismissed and is not ongoing.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification().flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        // The image fetched before the drop stays cached, while the detail feed for i1 is never
        // stored.
        assertTrue(DataAccess.isOnDisk(IMG + "i1.png"));
        assertFalse(DataAccess.isOnDisk(config.getItemsDetailUrl("i1")));
        // Waiting for the runner threads to exit keeps a leftover run out of the next test.
        await(() -> runners() == 0, () -> { });
    }

    @Test
    public void detailFeedsWithNoRowsLetTheRunEnd() throws Exception {
        // The ContentServer releases port 8089 so a plain HttpServer can bind it.
        server.stop();
        // Every list feed answers one row, every detail feed none.
        final HttpServer empty = HttpServer.create(new InetSocketAddress(8089), 0);
        // Paths ending in /detail get an empty data array, and every other path gets one row with
        // guid g.
        empty.createContext("/", ex -> {
            final byte[] body = (ex.getRequestURI().getPath().endsWith("/detail") ? "{'data':[]}"
                    : "{'data':[{'guid':'g'}]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            // The run must finish although no detail feed has rows; otherwise runners() never
            // reaches 0 and await times out.
            await(() -> runners() == 0, () -> { });
        } finally {
            empty.stop(0);
        }
    }

    /**
     * A run is alive while a thread whose name starts with TAG plus "->runnerThread" exists.
     */
    private static long runners() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith(TAG + "->runnerThread")).count();
    }

    @Test
    public void leavingHomeStopsTheRun() throws Exception {
        // Enough category images that the run is still fetching them when home is left.
        final StringBuilder rows = new StringBuilder();
        // All 300 rows point at r.png with different query strings. They are 300 separate URLs to
        // fetch but only one file on the server.
        for (int i = 0; i < 300; i++) {
            rows.append(i == 0 ? "" : ",").append("{'row_image':'").append(IMG).append("r.png?").append(i).append("'}");
        }
        write("categories.json", "{'data':[" + rows + "]}");
        images("r.png");
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The first row image being cached shows the run is under way before home is recreated.
        await(() -> DataAccess.isOnDisk(IMG + "r.png?0"), () -> { });
        // A rotation starts no second run; leaving then stops the run in its level wait.
        home.recreate();
        // After the recreate exactly one runner thread exists.
        assertEquals(1, runners());
        home.get().finish();
        // Pause, stop and destroy are the lifecycle steps that make the activity stop the run.
        home.pause().stop().destroy();
        await(() -> runners() == 0, () -> { });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The interrupted notification has no progress bar, the finished flag stays false, and the
        // last row image is never fetched.
        assertEquals(App.get().getString(R.string.downloading_content_interrupted), text(notification()));
        assertEquals(0, notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertFalse(PreferenceManager.get().getBoolean("batchDownloadFinished"));
        assertFalse(DataAccess.isOnDisk(IMG + "r.png?299"));
    }

    @Test
    public void idsAreLevelIndexesAfterEachReset() {
        // The counter restarts at 0 after each reset and is shared by image and feed transactions.
        // A section name string makes a DataFeed, so here ids run 0 then 1.
        Factory.resetIdGenerator();
        assertEquals(0, Factory.newTransaction(IMG, Type.Image).getId());
        final Transaction feed = Factory.newTransaction(IMG, "Music");
        assertEquals(1, feed.getId());
        assertEquals(Type.DataFeed, feed.getType());
        Factory.resetIdGenerator();
        assertEquals(0, Factory.newTransaction(IMG, "Music").getId());
    }
}
