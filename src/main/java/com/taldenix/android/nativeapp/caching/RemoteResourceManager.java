/*
 * Gives URI-based access to a DiskCache and starts downloads through a RemoteResourceFetcher,
 * passing the fetcher's notifications on to its own observers unchanged. Each method turns the URI
 * into the same key with Uri.encode, so the fetch hash and the cache lookups match.
 */
package com.taldenix.android.nativeapp.caching;

import android.content.Context;
import android.net.Uri;

import com.taldenix.android.nativeapp.commons.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * @see {@link #request(Uri)}
 * 
 */
public class RemoteResourceManager extends Observable
{
	private final Logger logger = Logger.getInstance(getClass());

	private DiskCache diskCache;
	private RemoteResourceFetcher remoteResourceFetcher;

	private FetcherObserver fetcherObserver;

	public RemoteResourceManager(Context context, DiskCache diskCache)
	{
		fetcherObserver = new FetcherObserver();
		this.diskCache = diskCache;
		remoteResourceFetcher = new RemoteResourceFetcher(context, diskCache);
		remoteResourceFetcher.addObserver(fetcherObserver);
	}

	public boolean exists(Uri uri)
	{
		return diskCache.exists(Uri.encode(uri.toString()));
	}

	public void delete(Uri uri)
	{
		diskCache.invalidate(Uri.encode(uri.toString()));
	}

	public File getFile(Uri uri)
	{
		return diskCache.getFile(Uri.encode(uri.toString()));
	}

	public InputStream getInputStream(Uri uri) throws IOException
	{
		return diskCache.getInputStream(Uri.encode(uri.toString()));
	}

	public void request(Uri uri)
	{
		remoteResourceFetcher.fetch(uri, Uri.encode(uri.toString()));
	}

	/**
	 * 带进度请求远程uri, 下载成功或失败后将通知所有观察者.
	 * 
	 * @param uri
	 * @param needException
	 */
	public void requestProgress(Uri uri, boolean needException)
	{
		logger.d("request(): " + uri);
		remoteResourceFetcher.fetch(uri, Uri.encode(uri.toString()), true, needException);
	}

	public void shutdown()
	{
		remoteResourceFetcher.shutdown();
		diskCache.cleanup();
	}

	public void clear()
	{
		remoteResourceFetcher.shutdown();
		diskCache.clear();
	}

	public void cleanup()
	{
		diskCache.cleanup();
	}

	private class FetcherObserver implements Observer
	{

		@Override
		public synchronized void update(Observable observable, Object data)
		{
			// setChanged is needed because Observable notifies only after it is called; observers
			// receive the fetcher's own data object.
			setChanged();
			notifyObservers(data);
		}

	}

}
