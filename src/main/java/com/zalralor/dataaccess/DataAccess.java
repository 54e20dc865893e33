package com.zalralor.dataaccess;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import net.manageapps.app_122684.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fetches feeds from the content server on a background thread and answers on the main thread.
 * Every body fetched is kept in a disk cache, one file per URL.
 */
public class DataAccess {

    public static final String TAG = DataAccess.class.getName();
    private static final int DEFAULT_TIMEOUT = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout = DEFAULT_TIMEOUT;
    private boolean suspendTimeoutNotifications;

    public static DataAccess newInstance() {
        return new DataAccess();
    }

    /**
     * Background work sets this, so that a slow server does not show messages over other apps.
     */
    public void setSuspendTimeoutNotifications(boolean suspend) {
        suspendTimeoutNotifications = suspend;
    }

    public void extendTimeout(int ms) {
        timeout = ms;
    }

    public void getFreshData(String url, String feedType, OnDataReadyAdapter listener, Object id) {
        postData(url, null, feedType, listener, id);
    }

    /**
     * As getFreshData, but POSTs the form body (url-encoded pairs) when it is not null.
     */
    public void postData(final String url, final String form, final String feedType, final OnDataReadyAdapter listener, final Object id) {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] body = download(url, form, timeout);
                    final Object model = buildModel(feedType, new JSONObject(new String(body, "UTF-8")));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataReady(model, feedType, id);
                        }
                    });
                } catch (final Exception e) {
                    L.w(TAG, Strings.build("Feed failed: ", url), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e instanceof SocketTimeoutException && !suspendTimeoutNotifications) {
                                Toast.makeText(App.get(), R.string.timeout_message, Toast.LENGTH_SHORT).show();
                            }
                            listener.onDataError(e, feedType, id);
                        }
                    });
                }
            }
        }, Strings.build(TAG, "->getFreshData")).start();
    }

    /**
     * Music and news feeds carry header fields beside their rows; every other feed is its rows.
     */
    private static Object buildModel(String feedType, JSONObject json) {
        if (AppSections.MUSIC.equals(feedType)) {
            return new MusicModel(json);
        } else if (AppSections.NEWS.equals(feedType)) {
            return new NewsModel(json);
        }
        return new AbstractDataRowModel(json) {
        };
    }

    /**
     * Fetches the URL, blocking, and stores the body in the disk cache. Throws when the server
     * does not answer 200 in time. A form body, when not null, is POSTed.
     */
    public static byte[] download(String url, String form, int timeout) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            if (form != null) {
                // Output makes it a POST, sent as a form.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(Strings.build("HTTP ", String.valueOf(connection.getResponseCode()), " for ", url));
            }
            final byte[] body;
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            final File file = getCacheFile(url);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    public static boolean isOnDisk(String url) {
        return url != null && getCacheFile(url).isFile();
    }

    private static File getCacheFile(String url) {
        try {
            final StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(new File(App.get().getCacheDir(), "content"), name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
