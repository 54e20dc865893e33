/*
 * Robolectric tests that start HomeActivity and read the bundled configuration. They check the
 * application singleton, the manifest theme and the home title. They also check how ThemeManager,
 * ConfigManager and DataRow resolve values by key resource or by plain name. Only the first test
 * builds an activity, and it sets the batch-download flag before doing so. The others call the
 * singletons directly.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsHomeWithThemeAndLayout() throws Exception {
        // Set, so that this test starts no download against a server that is not running.
        PreferenceManager.get().setBoolean("batchDownloadFinished", true);
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before findViewById is called.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // App.get() must be the very application instance Robolectric created, not a separate
        // object.
        assertSame(RuntimeEnvironment.getApplication(), App.get());
        assertTrue(App.get() instanceof App);
        assertEquals(R.style.AppTheme, home.getPackageManager()
                .getApplicationInfo(home.getPackageName(), 0).theme);
        final TextView title = home.findViewById(R.id.home_title);
        assertEquals(home.getString(R.string.app_name), title.getText().toString());
        // config.json has a music section, which the media notification reads.
        assertTrue(PreferenceManager.get().getBoolean("has_music_section"));
    }

    @Test
    public void themeColoursByKeyResourceAndName() {
        final ThemeManager theme = ThemeManager.get();
        // The key resource and its plain name resolve to the same configured colour.
        assertEquals(Color.parseColor("#0D47A1"), theme.getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        assertEquals(Color.parseColor("#0D47A1"), theme.getColor("navigation_bar_bg_color"));
        // An unknown name yields black rather than throwing.
        assertEquals(Color.BLACK, theme.getColor("no_such_color"));
    }

    @Test
    public void configSectionsAndCategories() {
        final ConfigManager config = ConfigManager.get();
        assertTrue(config.hasSection("MusicViewController"));
        // hasSection reports only sections present in config.json.
        assertFalse(config.hasSection("PhotosViewController"));
        assertEquals("items", ConfigManager.getSectionForCategory("ItemsViewController"));
        // Only item-style controllers map to a section name. The music controller gives null.
        assertNull(ConfigManager.getSectionForCategory("MusicViewController"));
        // The first tab in config.json is the music controller.
        assertEquals("MusicViewController", config.getTabData().get(0).getValue(R.string.K_TAB_CONTROLLER));
    }

    @Test
    public void dataRowReadsFieldByKeyResource() throws Exception {
        final DataRow row = new DataRow(new JSONObject("{\"guid\":\"g1\",\"title\":\"Song\"}"));
        assertEquals("g1", row.getValue(R.string.K_GUID));
        assertEquals("Song", row.getValue(R.string.K_TITLE));
        // A key missing from the JSON reads as null, not as an empty string.
        assertNull(row.getValue(R.string.K_ARTIST));
    }
}
