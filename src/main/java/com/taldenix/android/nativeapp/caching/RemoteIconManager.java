/*
 * Downloads, caches and hands out remote icon bitmaps. getIcon looks in a soft in-memory LRU
 * cache, then in the disk cache behind RemoteResourceManager, and on a miss starts a download.
 * Outcomes come back through CacherObserver as a URL string for success or a progress of -1 for
 * failure, and on failure the DownloadPolicy decides between retrying and giving up. Listeners are
 * kept as weak references to wrappers, per URL or global, and each outcome is passed to them.
 * requestUpdate runs FetchActivityIconsTask on one background thread, which fetches the icon list
 * and preloads every icon it names.
 */
package com.taldenix.android.nativeapp.caching;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.api.ActivityIconListApiRequest;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RemoteIconManager管理在运中心所有远程图标的下载与获取.
 * 通过requestUpdate()接口获取在运中心所有图标的url.
 *
 */
public class RemoteIconManager
{
	/**
	 * 专用Cache路径.
	 */
	private static final String CACHE_DIR = "icon_cache";
	/**
	 * 默认重试5次后放弃.
	 */
	public static final DownloadPolicy POLICY_TRY_FIVE_TIMES;
	/**
	 * 无间断重试直至成功.
	 */
	public static final DownloadPolicy POLICY_DEAD_LOOP;
	
	static
	{
		// Always asks for another attempt, so a URL that keeps failing is requested again after
		// each failure.
		POLICY_DEAD_LOOP = new DownloadPolicy()
		{

			@Override
			public boolean retry(String url)
			{
				return true;
			}

		};
		POLICY_TRY_FIVE_TIMES = new DownloadPolicy()
		{
			private AtomicInteger counter;
			{
				counter = new AtomicInteger(0);
			}

			@Override
			public boolean retry(String url)
			{
				// One counter serves every URL: the first five calls anywhere return true (counter
				// 0 to 4), and every later call returns false.
				return counter.getAndIncrement() < 5 ? true : false;
			}

		};
	}
	
	public interface DownloadListener
	{
		/**
		 * 收到该图标的下载状态
		 * 
		 * @param url
		 * @param state
		 *            若方法返回true则该监听器将被删除
		 * @return
		 */
		public boolean shouldRemoveSelf(String url, DOWNLOAD_STATE state);

		public void onDownloadState(String url, DOWNLOAD_STATE state);
	}
	
	public interface Removeable
	{
		public void removeSelf();
	}
	
	public interface DownloadPolicy
	{
		/**
		 * true if should retry, should not block.
		 * @param url failed url
		 * @return boolean
		 */
		boolean retry(String url);
	}
	
	public enum DOWNLOAD_STATE
	{
		STARTED, SUCCEED, FAILED
	}

	private final Logger logger;

	private LruCacher<Bitmap> lruCacher;

	private RemoteResourceManager manager;

	private ExecutorService executor;

	private ActivityIcons icons;
	/**
	 * 该Map的Key为URL. 该Map持有DownloadListener的弱引用.
	 */
	private Map<String, List<Reference<DownloadListener>>> listenerMap;

	/**
	 * 不针对特定图标的Listener, 接收所有图标的下载状态.
	 */
	private List<Reference<DownloadListener>> globalListeners;

	/**
	 * Starts as POLICY_TRY_FIVE_TIMES; setDownloadPolicy ignores null, so this field never becomes
	 * null.
	 */
	private DownloadPolicy policy;
	private Observer observer;

	private RemoteIconManager(Context context, File cacheRootFolder, String cacheFolderName)
	{
		logger = Logger.getInstance(getClass());
		policy = POLICY_TRY_FIVE_TIMES;
		listenerMap = new HashMap<String, List<Reference<DownloadListener>>>();
		globalListeners = new LinkedList<Reference<DownloadListener>>();
		// A single thread, so icon list fetches submitted by requestUpdate run one after another.
		executor = Executors.newSingleThreadExecutor();
			
		manager = new RemoteResourceManager(context, new FixedDiskCache(cacheRootFolder, cacheFolderName));
		lruCacher = LruCacher.newInstance(context, Bitmap.class, 0, "", LruCacher.CACHE_LEVEL.SOFT);
		observer = new CacherObserver();
		// Download results reach this class only through this observer, which the manager
		// re-broadcasts from the fetcher.
		manager.addObserver(observer);
	}

	public static RemoteIconManager newInstance(Context context)
	{
		return new RemoteIconManager(context, context.getFilesDir(), CACHE_DIR);
	}

	public Future<ActivityIcons> requestUpdate(Context context)
	{
		return executor.submit(new FetchActivityIconsTask(context));
	}

	public void updateAllIcons()
	{
		// Does nothing until a FetchActivityIconsTask has set icons.
		if (icons != null)
		{
			List<ActivityIcon> list = icons.getIcons();
			if (list != null && list.size() >= 1)
			{
				List<String> urls = new ArrayList<String>();
				for (ActivityIcon icon : list)
				{
					// Each icon is handed the same list to add its URLs to, so one preload pass
					// covers them all.
					icon.getUrls(urls);
				}
				preloadIcons(urls);
			}
		}

	}

	public ActivityIcons getIcons()
	{
		return icons;
	}

	public Future<ActivityIcons> getOrFetchIcons(Context context)
	{
		return requestUpdate(context);
	}

	public void shutdown()
	{
		lruCacher.clean();
		// Detaching the observer before stopping the manager keeps downloads that finish during
		// shutdown from reaching listeners.
		manager.deleteObserver(observer);
		manager.shutdown();
		synchronized (listenerMap)
		{
			listenerMap.clear();
		}
		synchronized (globalListeners)
		{
			globalListeners.clear();
		}
		// shutdownNow also tries to interrupt a FetchActivityIconsTask that is still running.
		executor.shutdownNow();
	}

	public void setDownloadPolicy(DownloadPolicy policy)
	{
		if (policy != null)
		{
			this.policy = policy;
		}
	}

	public Removeable registerDownloadListener(DownloadListener listener)
	{
		return registerDownloadListener(null, listener);
	}

	/**
	 * An empty or null url registers a global listener that sees the states of every URL. The
	 * caller's listener is wrapped, and only a weak reference to the wrapper is stored, so the
	 * registration lasts as long as the caller holds the returned Removeable. A null listener
	 * registers nothing and returns null.
	 */
	public Removeable registerDownloadListener(String url, DownloadListener listener)
	{
		CloseableDownloadListener closeableDownloadListener = null;
		if (listener != null)
		{
			closeableDownloadListener = new CloseableDownloadListener(listener);
			if (TextUtils.isEmpty(url))
			{
				WeakReference<DownloadListener> ref = new WeakReference<DownloadListener>(closeableDownloadListener);
				synchronized (globalListeners)
				{
					globalListeners.add(ref);
				}
			}
			else
			{
				WeakReference<DownloadListener> ref = new WeakReference<DownloadListener>(closeableDownloadListener);
				synchronized (listenerMap)
				{
					List<Reference<DownloadListener>> refList = listenerMap.get(url);
					if (refList == null)
					{
						refList = new LinkedList<Reference<DownloadListener>>();
						listenerMap.put(url, refList);
					}
					refList.add(ref);
				}
			}
		}
		return closeableDownloadListener;
	}

	public Bitmap getIcon(String url)
	{
		return getIcon(url, true);
	}

	public Bitmap getIcon(String url, boolean ifRequest)
	{
		return getIcon(url, ifRequest, null);
	}
	
	/**
	 * Lookup order is memory, then disk, then network. A recycled bitmap counts as a miss, and any
	 * failure to open or decode the disk copy is swallowed and also treated as a miss. A decoded
	 * bitmap is put back into memory. A download starts only when both caches miss and ifRequest
	 * is true, so the caller gets null now and the image on a later call after SUCCEED.
	 */
	private Bitmap getIcon(String url, boolean ifRequest, DownloadListener listener)
	{
		Bitmap bitmap = lruCacher.get(url);
		if (bitmap == null || bitmap.isRecycled())
		{
			InputStream ins = null;
			try
			{
				ins = manager.getInputStream(Uri.parse(url));
				bitmap = BitmapFactory.decodeStream(ins);
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (ins != null)
				{
					try
					{
						ins.close();
					}
					catch (IOException e)
					{
						logger.e("", e);
					}
				}
			}

			if (bitmap != null)
			{
				lruCacher.put(url, bitmap);
			}
			else if (ifRequest)
			{
				if (listener != null)
				{
					registerDownloadListener(url, listener);
				}
				request(url);
			}
		}

		return bitmap;
	}
	

	private void preloadIcons(List<String> urls)
	{
		for (String url : urls)
		{
			preloadIcon(url);
		}
	}

	private void preloadIcon(String url)
	{
		// Requests only URLs that have neither a memory entry nor a disk file, so preloading after
		// a list refresh downloads just the new icons.
		if ((lruCacher.get(url) == null) && !manager.getFile(Uri.parse(url)).exists())
		{
			request(url);
		}
	}

	private void notifyListeners(String url, DOWNLOAD_STATE state)
	{
		// Listeners are collected under the locks but called after the locks are released, so a
		// callback can register listeners without blocking on them.
		for (DownloadListener listener : getDownloadlisteners(url, state))
		{
			listener.onDownloadState(url, state);
		}
	}

	private void request(String url)
	{
		// STARTED is sent on every call, even when the fetcher drops the request because the same
		// URL is already being downloaded.
		manager.requestProgress(Uri.parse(url), true);
		notifyListeners(url, DOWNLOAD_STATE.STARTED);
	}

	/**
	 * URL-specific listeners come first, then global ones. Dead references are pruned as they are
	 * met. A listener whose shouldRemoveSelf returns true still receives this state once and is
	 * then unregistered.
	 */
	private List<DownloadListener> getDownloadlisteners(String url, DOWNLOAD_STATE state)
	{
		List<DownloadListener> listeners = new ArrayList<DownloadListener>();
		synchronized (listenerMap)
		{
			List<Reference<DownloadListener>> refList = listenerMap.get(url);
			if (refList != null)
			{
				ListIterator<Reference<DownloadListener>> iterator = refList.listIterator();
				while (iterator.hasNext())
				{
					Reference<DownloadListener> ref = iterator.next();
					DownloadListener listener = ref.get();
					if (listener == null)
					{
						iterator.remove();
						continue;
					}
					listeners.add(listener);
					if (listener.shouldRemoveSelf(url, state))
					{
						iterator.remove();
						ref.clear();
					}
				}
			}
		}
		
		synchronized (globalListeners)
		{
			ListIterator<Reference<DownloadListener>> iterator = globalListeners.listIterator();
			while (iterator.hasNext())
			{
				Reference<DownloadListener> ref = iterator.next();
				DownloadListener listener = ref.get();
				if (listener == null)
				{
					iterator.remove();
					continue;
				}
				listeners.add(listener);
				if (listener.shouldRemoveSelf(url, state))
				{
					iterator.remove();
					ref.clear();
				}
			}
		}
		return listeners;
	}

	private class FetchActivityIconsTask implements Callable<ActivityIcons>
	{
		private Context context;

		FetchActivityIconsTask(Context context)
		{
			this.context = context;
		}

		@Override
		public ActivityIcons call()
		{
			try
			{
				//先在没capture的情况下拉取icon, 若有有效的数据, 即进行处理, 若没有, 则再拉取有capture的icon.
				ApiAgentHelper apiAgentHelper = ActivityUtil.getAgentHelper(context);
				ActivityIconListApiRequest request = new ActivityIconListApiRequest(context, true, "1");
				ApiResponse<ActivityIcons> response = apiAgentHelper.requestApi(request);
				apiAgentHelper.call();
				// If the stored update time differs from the fetched one, or no icon JSON is
				// stored, the list is fetched again with the second flag false and its update time
				// is saved. Otherwise the stored JSON is parsed instead.
				icons = response.getResponse();
				//判断是否有效数据, 将数据分别存储进SharedPreference或取出
				if (icons.getUpdate_time() != PrefUtil.getAIconUpdateTimeV2(context)
						|| TextUtils.isEmpty(PrefUtil.getAIconJsonV2(context)))
				{
					// 藏版本有更新, 调用带截图地址的API
					apiAgentHelper = ActivityUtil.getAgentHelper(context);
					request = new ActivityIconListApiRequest(context, false, "1");
					response = apiAgentHelper.requestApi(request);
					apiAgentHelper.call();
					icons = response.getResponse();
					PrefUtil.setAIconUpdateTimeV2(context, icons.getUpdate_time());
				}
				else
				{
					if (TextUtils.isEmpty(PrefUtil.getAIconJsonV2(context)))
					{
						// 藏版本没有更新,不需要调用带截图地址API,数据存在SharedPreference里
						// 但是数据为空, 所以调用带截图地址的API
						apiAgentHelper = ActivityUtil.getAgentHelper(context);
						request = new ActivityIconListApiRequest(context, false, "1");
						response = apiAgentHelper.requestApi(request);
						apiAgentHelper.call();
						icons = response.getResponse();
						PrefUtil.setAIconUpdateTimeV2(context, icons.getUpdate_time());
					}
					else
					{
						// 藏版本没有更新,不需要调用带截图地址API,并且SharedPreference里取出有有效数据
						icons = JsonUtil.toActivityIcons(PrefUtil.getAIconJsonV2(context));
					}
				}
				// 将数据转化为map
				ActivityIconUtil.getInstance((Activity) context).updateAIconMap(icons);
				// Runs the preload on this background thread once icons is set.
				updateAllIcons();
				return icons;
			}
			catch (Exception e)
			{
				// Any failure, such as a context that is not an Activity or a null response, ends
				// here and the future yields null; icons may already hold the first response.
				logger.e("error in FetchActivityIconsTask", e);
				return null;
			}
		}
	}

	private abstract class DownloadListenerStrongRefWrapper implements DownloadListener
	{
		/**
		 * volatile, so a removeSelf on one thread is seen by notifications on another.
		 */
		volatile DownloadListener ref;

		DownloadListenerStrongRefWrapper(DownloadListener ref)
		{
			this.ref = ref;
		}

		private DownloadListener getListener()
		{
			return ref;
		}

		@Override
		public void onDownloadState(String url, DOWNLOAD_STATE state)
		{
			DownloadListener listener = getListener();
			if (listener != null)
			{
				listener.onDownloadState(url, state);
			}
		}

		@Override
		public boolean shouldRemoveSelf(String url, DOWNLOAD_STATE state)
		{
			DownloadListener listener = getListener();
			/*
			 * 若getListener()为null,则所持listener已被清理, 返回true.
			 */
			return (listener != null) ? listener.shouldRemoveSelf(url, state) : true;
		}
	}

	private class CloseableDownloadListener extends DownloadListenerStrongRefWrapper implements Removeable
	{
		CloseableDownloadListener(DownloadListener ref)
		{
			super(ref);
		}

		@Override
		public void removeSelf()
		{
			// Clearing the delegate makes the wrapper inert at once; the manager drops it the next
			// time it asks shouldRemoveSelf, which then returns true.
			this.ref = null;
		}
	}
	
	private class CacherObserver implements Observer
	{
		@Override
		public void update(Observable observable, Object data)
		{
			if (data instanceof String)
			{
				String url = (String) data;
				// A String from the fetcher means the file was stored.
				notifyListeners(url, DOWNLOAD_STATE.SUCCEED);
			}
			else if (data instanceof DataPhotoProgress)
			{
				DataPhotoProgress progress = (DataPhotoProgress) data;
				String url = progress.getImageUrl();
				// -1 marks a failed download: the policy decides whether to request it again or to
				// report FAILED to listeners.
				if (progress.getProgress() == -1)
				{
					if (policy.retry(url))
					{
						request(url);
					}
					else
					{
						notifyListeners(url, DOWNLOAD_STATE.FAILED);
					}
				}
			}
		}
	}
}
