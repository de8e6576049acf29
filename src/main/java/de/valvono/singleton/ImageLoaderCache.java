/*
 * Process-wide cache from URL to downloaded image bytes. loadImage answers from the map when it
 * can. Otherwise it fetches the URL with HttpURLConnection on a background thread and stores the
 * body on HTTP 200. Success or error is then reported to the listener through the main thread.
 * storeImageResult can also fill the map from outside, and nothing here removes entries.
 */
package de.valvono.singleton;

import de.valvono.listener.RunnableListener;
import de.valvono.provider.image.DSImageProviderListener;
import de.valvono.utils.DSFileUtils;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Loads small remote images (contract icons) once and keeps their bytes in memory.
 */
public class ImageLoaderCache {
    private static final Logger LOG = DSLogUtils.getLogger(ImageLoaderCache.class);
    /**
     * Used for both the connect timeout and the read timeout, and each limits its own wait, not
     * the whole download.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static ImageLoaderCache sInstance;

    /**
     * Accessed only inside synchronized methods, because downloads finish on worker threads.
     */
    private final Map<String, byte[]> mCache = new HashMap<>();

    public static synchronized ImageLoaderCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderCache();
        }
        return sInstance;
    }

    public synchronized void storeImageResult(String url, byte[] imageData) {
        // Null keys or null data are ignored; storing the same URL again replaces the bytes.
        if (url != null && imageData != null) {
            mCache.put(url, imageData);
        }
    }

    private synchronized byte[] cachedImage(String url) {
        return mCache.get(url);
    }

    /**
     * Answers from the cache at once, otherwise downloads on a worker thread. The listener is
     * called on the main thread.
     */
    public void loadImage(final String url, final DSImageProviderListener listener) {
        // A null or empty URL still gets an answer, through the error callback.
        if (url == null || url.isEmpty()) {
            notifyError(url, listener);
            return;
        }
        // Nothing marks a load as in progress, so two calls for the same uncached URL both
        // download, and the second store overwrites the first.
        final byte[] cached = cachedImage(url);
        if (cached != null) {
            notifySuccess(cached, url, listener);
            return;
        }
        DSThreadHelper.runInBackgroundThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    // Any status other than 200 is reported as an error, and nothing is cached.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        LOG.warn("image " + url + " answered " + connection.getResponseCode());
                        notifyError(url, listener);
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        DSFileUtils.copyFile(in, out);
                    }
                    byte[] data = out.toByteArray();
                    // The bytes are stored before notifying, so a loadImage call made from the
                    // callback finds them in the cache.
                    storeImageResult(url, data);
                    notifySuccess(data, url, listener);
                } catch (Exception e) {
                    LOG.warn("could not load image " + url + ": " + e.getMessage());
                    notifyError(url, listener);
                } finally {
                    // Runs on every path, including the early return after a bad status.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void notifySuccess(final byte[] data, final String url, final DSImageProviderListener listener) {
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                // The listener receives the same array the cache holds, so changing it changes the
                // cached bytes.
                listener.didFinishImageDownloadSuccess(data, url);
            }
        });
    }

    private void notifyError(final String url, final DSImageProviderListener listener) {
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                listener.didFinishImageDownloadWithError(url);
            }
        });
    }
}
