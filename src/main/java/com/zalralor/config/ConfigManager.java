/*
 * Reads assets/config.json once, on the first get() call, and answers questions about it: which
 * sections and tabs exist, which features are on, which category section a tab shows, and the feed
 * URLs built on its server_url. Every lookup uses the opt methods of org.json, so a missing key
 * gives a default (false, empty or null) instead of an exception. The URL builders all go through
 * one private helper that adds query pairs and drops those whose value is null.
 */
package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's sections, tabs, feature flags and content server, read from assets/config.json, and
 * the URLs of the server's feeds.
 */
public class ConfigManager {

    public static final String TAG = ConfigManager.class.getName();

    /**
     * Created lazily by get() and then kept for the life of the process, so the asset is parsed
     * only once.
     */
    private static ConfigManager instance;

    private final JSONObject config;

    private ConfigManager(JSONObject config) {
        this.config = config;
    }

    public static synchronized ConfigManager get() {
        if (instance == null) {
            instance = new ConfigManager(readAsset("config.json"));
        }
        return instance;
    }

    /**
     * A missing or broken asset gives an empty object, so the app starts with no sections.
     */
    static JSONObject readAsset(String name) {
        // The try-with-resources closes the asset stream, also when reading or parsing fails.
        try (InputStream in = App.get().getAssets().open(name)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            // Copies the asset in 4 KB chunks until read reports the end with -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 before parsing; ThemeManager reads theme.json through
            // this same method.
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            L.e(TAG, Strings.build("Cannot read ", name), e);
            return new JSONObject();
        }
    }

    public boolean hasSection(String controller) {
        final JSONArray sections = config.optJSONArray("sections");
        // A missing sections array makes the loop run zero times, so every controller gives false;
        // matching is exact and case-sensitive.
        for (int i = 0; sections != null && i < sections.length(); i++) {
            if (sections.optString(i).equals(controller)) {
                return true;
            }
        }
        return false;
    }

    public List<DataRow> getTabData() {
        final List<DataRow> tabs = new ArrayList<>();
        final JSONArray array = config.optJSONArray("tabs");
        // Tabs keep the order of the JSON array; a missing tabs key gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            tabs.add(new DataRow(array.optJSONObject(i)));
        }
        return tabs;
    }

    /**
     * The categories section that a tab's controller shows, or null when it shows none.
     */
    public static String getSectionForCategory(String tabController) {
        final JSONObject categories = get().config.optJSONObject("categories");
        // optString with a null default returns null for a controller that the categories object
        // lacks.
        return categories == null || tabController == null ? null : categories.optString(tabController, null);
    }

    public boolean isSharingFeatureEnabled() {
        return isFeatureEnabled("sharing");
    }

    public boolean isCommentFeatureEnabled() {
        return isFeatureEnabled("comments");
    }

    private boolean isFeatureEnabled(String name) {
        final JSONObject features = config.optJSONObject("features");
        // A missing features object or a missing flag counts as disabled.
        return features != null && features.optBoolean(name, false);
    }

    public String getServerUrl() {
        // Without server_url every feed URL is just its path, such as /news?type=1.
        return config.optString("server_url", "");
    }

    /**
     * The server URL, the path and the parameters, given as name and value pairs. Parameters whose
     * value is null are left out.
     */
    private String url(String path, String... params) {
        final StringBuilder sb = new StringBuilder(getServerUrl()).append(path);
        // Starts as '?' and becomes '&' only after a pair is written, so a skipped first pair does
        // not leave the query starting with '&'.
        char separator = '?';
        // Steps through name and value pairs, and an odd last name without a value is ignored. For
        // example, url("/news", "type", "2", "page", null) gives the server URL plus /news?type=2.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            // Only values are encoded; names are written as given.
            sb.append(separator).append(params[i]).append('=').append(encode(params[i + 1]));
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+'. UTF-8 is always available in
            // Java, so the catch only rewraps a checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCategoriesUrl(String section) {
        return url("/categories", "section", section);
    }

    public String getCategorizedSectionUrl(String section, String categoryId) {
        return url("/items", "section", section, "category", categoryId);
    }

    public String getAttendeesUrl(String page) {
        return url("/attendees", "page", page);
    }

    public String getFlagUrl(String country) {
        // The country goes into the path, encoded, with no query parameters.
        return url(Strings.build("/images/flags/", encode(country), ".png"));
    }

    public String getNewsUrl(int type, String page) {
        // Numeric arguments are turned into strings and so always appear, while a null page is
        // dropped: getNewsUrl(3, null) ends in /news?type=3.
        return url("/news", "type", String.valueOf(type), "page", page);
    }

    public String getNewsDetailUrl(String guid) {
        return url("/news/detail", "guid", guid);
    }

    public String getPhotosUrl(String page) {
        return url("/photos", "page", page);
    }

    public String getFeaturesUrl(String page) {
        return url("/features", "page", page);
    }

    public String getLocationsUrl(String latitude, String longitude, String page, String category) {
        // Any of the four values may be null and is then left out of the query.
        return url("/locations", "lat", latitude, "lng", longitude, "page", page, "category", category);
    }

    public String getLocationsDetailUrl(String id) {
        return url("/locations/detail", "id", id);
    }

    public String getFavoritesUrl(String action, String id) {
        return url("/favorites", "action", action, "id", id);
    }

    public String getToursUrl(String page, int type, String from, String to) {
        return url("/tours", "page", page, "type", String.valueOf(type), "from", from, "to", to);
    }

    public String getToursDetailUrl(String guid) {
        return url("/tours/detail", "guid", guid);
    }

    public String getRosterUrl(String page) {
        return url("/roster", "page", page);
    }

    public String getDiscographyUrl(String page) {
        return url("/discography", "page", page);
    }

    public String getDiscographyDetailUrl(String guid) {
        return url("/discography/detail", "guid", guid);
    }

    public String getItemsUrl(int desc, String page) {
        return url("/items", "desc", String.valueOf(desc), "page", page);
    }

    public String getItemsDetailUrl(String guid) {
        return url("/items/detail", "guid", guid);
    }

    public String getMenusUrl(String action, String id) {
        return url("/menus", "action", action, "id", id);
    }

    public String getTopUsersUrl(String filter, int page) {
        return url("/topusers", "filter", filter, "page", String.valueOf(page));
    }

    public String getMusicUrl(String page) {
        return url("/music", "page", page);
    }

    public String getMusicDetailUrl(String guid) {
        return url("/music/detail", "guid", guid);
    }

    public String getApplicationImageUrl(int width, int height) {
        return url("/images/app_header.png", "w", String.valueOf(width), "h", String.valueOf(height));
    }

    /** Comments of an item: GET lists them, POST adds one. */
    public String getCommentsUrl(String type, String guid) {
        return url("/comments", "type", type, "guid", guid);
    }

    /** Likes of an item: GET tells the count and whether the user liked it, POST toggles. */
    public String getLikesUrl(String type, String guid, String user) {
        return url("/likes", "type", type, "guid", guid, "user", user);
    }
}
