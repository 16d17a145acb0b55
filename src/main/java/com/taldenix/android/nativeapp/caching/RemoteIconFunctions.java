/*
 * Binds one list adapter to the application's shared RemoteIconManager. setIcon shows a bitmap
 * from the memory or disk cache right away, and on a miss it starts a download. A download
 * listener registered at construction turns each successful download into a handler message that
 * makes the adapter redraw, so the next setIcon finds the image. recycle detaches the listener
 * when the adapter is discarded.
 */
package com.taldenix.android.nativeapp.caching;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.widget.ImageView;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.adapter.BaseListAdapter;

/**
 * RemoteIconManager封装使用, 为ListAdapter及PagerAdapter提供简便的API.
 *
 * 方法:
 * {@link #from(android.content.Context, com.taldenix.android.adapter.BaseListAdapter)} :
 * 返回一个对应Adapter的RemoteIconFuntions
 *
 * {@link #setIcon(android.widget.ImageView, String)}
 * 在对应的Adapter中使用, 传入ImageView和URL字符串, 成功则设置ImageView的图像, 失败则保持原样.
 *
 * {@link #recycle()}
 * 在对应的Adapter recycle时调用
 *
 */
public class RemoteIconFunctions<T>
{
	protected BaseListAdapter<T> adapter;
	protected RemoteIconManager iconManager;
	/**
	 * Holds the only strong reference to the wrapper that the manager registers weakly; if this
	 * field is dropped, the registration can vanish at the next garbage collection.
	 */
	protected RemoteIconManager.Removeable removeable;
	private Handler handler;
	private PagerAdapter parentAdapter;

	public static <T> RemoteIconFunctions<T> from(Context context,
			BaseListAdapter<T> adapter)
	{
		return new RemoteIconFunctions<T>(context, adapter);
	}

	public void setIcon(ImageView iv, String url)
	{
		setIcon(iv, url, 0);
	}

	/**
	 * A failedId of 0 leaves the ImageView unchanged when no bitmap is available; any other id is
	 * shown as a placeholder until a later redraw finds the downloaded bitmap.
	 */
	public void setIcon(ImageView iv, String url, int failedId)
	{
		Bitmap bitmap = iconManager.getIcon(url, true);
		if(bitmap != null)
		{
			iv.setImageBitmap(bitmap);
		}
		else if (failedId != 0)
		{
			iv.setImageResource(failedId);
		}
	}

	/**
	 * 回收所有资源.
	 */
	public void recycle()
	{
		// removeSelf empties the wrapper, so later states reach nothing and the manager prunes it
		// at its next notification.
		if(removeable != null) removeable.removeSelf();
		iconManager = null;
		removeable = null;
		adapter = null;
	}

	private RemoteIconFunctions(Context context, BaseListAdapter<T> adapter)
	{
		this.adapter = adapter;
		// The context must be an Activity whose Application is a TaldeNixApplication; anything else
		// throws ClassCastException.
		this.iconManager = ((TaldeNixApplication) ((Activity) context).getApplication()).getRemoteIconManager();
		this.removeable = iconManager.registerDownloadListener(new MDownloadListener());

		//构造一个Handler, 下载成功时通知Adapter刷新.
		this.handler = new notifyDataHandler(adapter);		
	}

	public PagerAdapter getParentAdapter()
	{
		return parentAdapter;
	}

	public void setParentAdapter(PagerAdapter parentAdapter)
	{
		this.parentAdapter = parentAdapter;
	}
	
	class notifyDataHandler extends Handler
	{
		private BaseListAdapter<T> adapter;
		public notifyDataHandler(BaseListAdapter<T> adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}		
	}
	
	private class MDownloadListener implements RemoteIconManager.DownloadListener
	{
		/**
		 * Returning false keeps this global listener registered for every URL until recycle.
		 */
		@Override public boolean shouldRemoveSelf(String url, RemoteIconManager.DOWNLOAD_STATE state)
		{
			return false;
		}

		@Override public void onDownloadState(String url, RemoteIconManager.DOWNLOAD_STATE state)
		{
			if(state == RemoteIconManager.DOWNLOAD_STATE.SUCCEED)
			{
				// Arrives on the thread that finished the download; posting what=0 moves the
				// refresh onto the handler's thread.
				handler.sendEmptyMessage(0);
			}
		}
	}
}
