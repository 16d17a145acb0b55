package com.taldenix.android.nativeapp.caching;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Adds a two-step write: stream into a temporary file, then commit it under the key once complete,
 * so readers never see partial data.
 */
public interface EnhancedDiskCache extends DiskCache {
    /**
     * Returns a stream writing to a temporary file for the key.<br/>
     * Call {@link #onStoreFileSuccess(String)} once the stream is closed to commit the data.
     *
     * @param key
     *            : The cache key, not likely to be a valid filename!
     * @return :Writable stream corresponding exactly to the key
     * @throws java.io.FileNotFoundException
     *             : PERMISSION DENIED ? CREATEFILE FAIL ? NO DIRECTORY
     * @see #onStoreFileSuccess(String)
     */
    OutputStream getStoreStream(String key) throws FileNotFoundException;

    /**
     * Call when the stream you get has received all the data and is closed correctly<br/>
     * The written data then becomes available under the key.
     *
     * @param key
     *            : The same as OutputStream
     */
    void onStoreFileSuccess(String key);
}
