package com.taldenix.android.nativeapp.caching;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

/**
 * Hash-keyed file cache; implementations decide where files live and how stale or partial files
 * are cleaned.
 */
public interface DiskCache {

    /**
     * Retrieve an InputStream of a cached resource.
     *
     * @param hash
     *            the hash of the resource to retrieve.
     * @return an InputStream, or null if the data was not found.
     * @throws IOException
     */
    public InputStream getInputStream(String hash) throws IOException;

    /**
     * Retrieve file reference of a cached resource. Note the file may not exist
     * yet, depending on the caching implementation.
     */
    public File getFile(String hash);

    /**
     * Check if hash is cached
     */
    public boolean exists(String hash);

    /**
     * Drops the cached entry for hash so later exists() and getInputStream() calls miss.
     */
    public void invalidate(String hash);

    void cleanup();

    void clear();

    /**
     * Store a resource from a request response to this cache.
     *
     * @param request
     * @param is
     * @param observable
     * @param totalBytes
     */
    void store(RemoteResourceFetcher.Request request, InputStream is, Observable observable,
                      int totalBytes, boolean needRename);

    /**
     * You are required to maintain the create and delete of stream
     * @param hash
     * @param is
     */
    void store(String hash, InputStream is);

}
