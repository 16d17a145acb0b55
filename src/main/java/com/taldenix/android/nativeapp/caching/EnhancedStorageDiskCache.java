/*
 * Adds a two-step write to the storage disk cache. Bytes go to the hash name plus ".tmp" and are
 * renamed to the plain hash only when onStoreFileSuccess is called.
 */
package com.taldenix.android.nativeapp.caching;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class EnhancedStorageDiskCache extends StorageDiskCache implements EnhancedDiskCache {

    /**
     * @param cacheBasePath
     *            : The directory to store cache files
     */
    EnhancedStorageDiskCache(File cacheBasePath, String cacheFolderName) {
        super(cacheBasePath, cacheFolderName);
    }

    @Override
    public OutputStream getStoreStream(String hash) throws FileNotFoundException {
        File file = getFile(hash + ".tmp");
        // Append is false, so a temporary file left by an earlier attempt for the same hash is
        // truncated; the write buffer is 2 KB.
        return new BufferedOutputStream(new FileOutputStream(file, false), 2 * 1024);
    }

    @Override
    public void onStoreFileSuccess(String hash) {
        File file = getFile(hash + ".tmp");
        if (file.exists()) {
            file.renameTo(getFile(hash));
        }
    }

}
