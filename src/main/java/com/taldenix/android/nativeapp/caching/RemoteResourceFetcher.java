/*
 * Downloads remote resources on a cached thread pool into a DiskCache and announces each outcome
 * to its observers. Requests are keyed by their hash, and activeRequestsMap holds one entry per
 * download in flight, so a second fetch for the same hash is dropped while the first is still
 * running. The progress variant reports failure as a DataPhotoProgress of -1 and success as the
 * URI string; the plain variant reports success only.
 */
package com.taldenix.android.nativeapp.caching;

import android.content.Context;
import android.net.Uri;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RemoteResourceFetcher extends Observable
{
	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * 请求实体
	 */
	public static class Request
	{
		Uri uri;
		String hash;

		public Request(Uri uri, String hash)
		{
			this.uri = uri;
			this.hash = hash;
		}
		
		public String getHash()
		{
			return hash;
		}
		
		/**
		 * Equality and hashing use only hash, so two Requests with the same hash are one key in
		 * activeRequestsMap.
		 */
		public int hashCode()
		{
			return hash.hashCode();
		}
		
		public boolean equals(Object o)
		{
			return this.hash.equals(((Request)o).getHash());
		}	
	}

	
	private ExecutorService executor;
	private DiskCache resourceCache;

	private Context context;
	/**
	 * 存储所有正在进行的工作的列表.
	 */
	private ConcurrentHashMap<Request, Callable<Request>> activeRequestsMap;
	
	public RemoteResourceFetcher(Context context, DiskCache resourceCache)
	{
		this.context = context;
		this.resourceCache = resourceCache;
		executor = Executors.newCachedThreadPool();
		activeRequestsMap = new ConcurrentHashMap<Request, Callable<Request>>();
	}
	
	@Override
	public synchronized void notifyObservers(Object obj)
	{
		// Observable sends nothing unless changed is set, so each call sets it first; because the
		// method is synchronized, callbacks from parallel downloads are delivered one at a time.
		setChanged();
		super.notifyObservers(obj);
	}
	/**
	 * 异步请求一个远程资源
	 * 
	 * @param uri
	 * @param hash
	 * @return
	 */
	public Future<Request> fetch(Uri uri, String hash)
	{
		return fetch(uri, hash, false, false);
	}
	
	public Future<Request> fetch(Uri uri
			, String hash
			, boolean doProgress
			, boolean onlyNeedException)
	{
		final Request request;
		request = new Request(uri, hash);
		synchronized(activeRequestsMap)
		{
			Callable<Request> requestCall;
			if(doProgress)
			{
				requestCall = newRequestCallWithProgress(request, onlyNeedException);
			}
			else
			{
				requestCall = newRequestCall(request);
			}
			/**
			 * 如果该Request已在请求中, putIfAbsent的返回值不为null, 表明已有请求.
			 * 在此情况下, 该请求不再提交并返回null, 原请求仍将继续.
			 */
			Future<Request> future = null;
			// The Callable is built before this check, so a duplicate just discards it, and the
			// caller gets null instead of a Future.
			if(activeRequestsMap.putIfAbsent(request, requestCall) == null)
			{
				future = executor.submit(requestCall);
			}
			return future;
		}
	}

	public void shutdown()
	{
		executor.shutdownNow();
	}
	
	/**
	 * 异步加载的Callable实体
	 * 
	 * @param request
	 * @return
	 */
	private Callable<Request> newRequestCall(final Request request)
	{
		return new Callable<Request>()
		{
			@Override
			public Request call()
			{
				HttpURLConnection uc = null;
				try
				{
					URL url = new URL(request.uri.toString());
					// With a proxy address from NetworkUtil, the connection goes through it as
					// HTTP; otherwise NO_PROXY bypasses any system proxy.
					InetSocketAddress proxy = NetworkUtil.getMobileTypeNetworkProxy(context);
					if (proxy == null)
					{
						uc = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
					}
					else
					{
						uc = (HttpURLConnection)url.openConnection(
								new Proxy(Proxy.Type.HTTP, proxy));
					}
					// 20000 ms, a 20 second limit on waiting for data.
					uc.setReadTimeout(20000);
					uc.setDoInput(true);
					uc.setUseCaches(false);
					uc.setRequestMethod("GET");
	
					resourceCache.store(request.hash, uc.getInputStream());
					// notify local cacher to fetch file
					notifyObservers(request.uri.toString());
				}
				catch (Exception e)
				{
					// In this variant a failure is only logged, and observers hear nothing.
					logger.e(e.getMessage(),e);
				}
				finally
				{
					if(uc != null) 
					{
						uc.disconnect();
					}
					activeRequestsMap.remove(request);
				}
				return request;
			}
		};
	}
	
	private Callable<Request> newRequestCallWithProgress(final Request request, final boolean onlyNeedException)
	{
		return new Callable<Request>()
		{

			@Override
			public Request call()
			{
				HttpURLConnection uc = null;
				try
				{
					URL url = new URL(request.uri.toString());
					InetSocketAddress proxy = NetworkUtil.getMobileTypeNetworkProxy(context);
					if (proxy == null)
					{
						uc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
					}
					else
					{
						uc = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
								proxy));
					}
					uc.setReadTimeout(20000);
					uc.setDoInput(true);
					uc.setUseCaches(false);
					uc.setRequestMethod("GET");
					resourceCache.store(request, uc.getInputStream(),
							RemoteResourceFetcher.this, uc.getContentLength(), onlyNeedException);
					activeRequestsMap.remove(request);
					notifyObservers(request.uri.toString());
				}
				catch (Exception e)
				{
					// The entry is removed before observers hear of the outcome, so an observer
					// that retries on failure can submit the same hash again instead of having it
					// dropped as a duplicate.
					activeRequestsMap.remove(request);
					// RemoteIconManager's observer reads a progress of -1 as a failed download.
					notifyObservers(new DataPhotoProgress(-1, request.uri.toString()));
					logger.e(e.getMessage(), e);
				}
				finally
				{
					if (uc != null)
					{
						uc.disconnect();
					}
				}
				return request;
			}
		};
	}
}
