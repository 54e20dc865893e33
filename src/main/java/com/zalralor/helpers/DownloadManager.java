package com.zalralor.helpers;

import com.zalralor.dataaccess.DataAccess;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Fetches images into the disk cache that DataAccess.isOnDisk reads.
 */
@Singleton
public class DownloadManager {

    private static final int IMAGE_TIMEOUT = 30000;

    @Inject
    public DownloadManager() {
    }

    /**
     * Blocks until the image is on disk; throws when the request fails.
     */
    public void loadImage(String url) throws IOException {
        DataAccess.download(url, null, IMAGE_TIMEOUT);
    }
}
