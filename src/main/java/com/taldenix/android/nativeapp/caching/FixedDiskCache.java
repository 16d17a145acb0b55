/*
 * Disk cache over StorageDiskCache whose reads and single-stream stores delegate to the parent
 * unchanged. Invalidation, cleanup and clearing work directly on files in the inherited
 * storageDirectory. cleanup removes only files that look broken, while clear removes every file
 * except the ".nomedia" marker.
 */
package com.taldenix.android.nativeapp.caching;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

class FixedDiskCache extends StorageDiskCache implements DiskCache {

    /**
     * @param cacheBasePath
     *            : The directory to store cache files
     */
    public FixedDiskCache(File cacheBasePath, String cacheFolderName) {
        super(cacheBasePath, cacheFolderName);
    }

    @Override
    public InputStream getInputStream(String hash) throws IOException {
        return super.getInputStream(hash);
    }

    @Override
    public File getFile(String hash) {
        return super.getFile(hash);
    }

    @Override
    public boolean exists(String hash) {
        return super.exists(hash);
    }

    @Override
    public void invalidate(String hash) {
        // Invalidation just deletes the backing file; if the file is absent, delete returns false
        // and nothing else happens.
        getFile(hash).delete();
    }

    @Override
    public void cleanupTemporary() {
        // The ".nomedia" marker is filtered out so it is never deleted; listFiles returns null
        // when the directory is missing or unreadable, hence the check below.
        File[] atmosphericaMediaFiles = storageDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !".nomedia".equals(filename);
            }
        });
        if (atmosphericaMediaFiles != null) {
            for (File f : atmosphericaMediaFiles) {
                // Size is tested first: a 100-byte file is deleted, while a 101-byte file survives
                // unless its name ends in ".tmp".
                if (f.length() <= 100) {
                    // file with length <= 100 bytes considered corrupted.
                    f.delete();
                } else if (f.getName().endsWith(".tmp")) {
                    // file with extension .tmp considered corrupted.
                    f.delete();
                }
            }
        }
    }

    @Override
    public void store(RemoteResourceFetcher.Request request, InputStream is, Observable observable, int totalBytes,
                      boolean success) {
        // The last argument is ignored and true is always passed to the parent as needRename.
        super.store(request, is, observable, totalBytes, true);
    }

    @Override
    @Deprecated
    public void store(String hash, InputStream is) {
        super.store(hash, is);
    }

    @Override
    public void cleanup() {
        cleanupTemporary();
    }

    @Override
    public void clear() {
        File[] atmosphericaMediaFiles = storageDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !".nomedia".equals(filename);
            }
        });
        if (atmosphericaMediaFiles != null) {
            for (File f : atmosphericaMediaFiles) {
                f.delete();
            }
        }
    }

}
