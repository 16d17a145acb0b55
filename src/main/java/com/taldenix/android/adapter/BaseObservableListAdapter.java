/*
 * Fetches and observes remote images for list rows through the application's
 * RemoteResourceManager, the same way as the LRU-cached variant. The difference is that bitmaps
 * are held in a HashMap of soft references keyed by URL. The garbage collector may drop a bitmap,
 * and that image is then reloaded through ViewUtil on the next draw. Subclasses give URLs through
 * getUri, getPhotoUri and getPhotoUris. They call removeObserver when the adapter is done, which
 * recycles the cached bitmaps and detaches the observer.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.Photo;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public abstract class BaseObservableListAdapter<T> extends BaseListAdapter<T> {

	private boolean onlyNeedException = true;
	
	/**
	 * Protected, so subclasses can query the manager directly.
	 */
	protected RemoteResourceManager remoteResourceManager;
	private Handler handler;
	
	private RemoteResourceManagerObserver resourcesObserver;
	
	/**
	 * Grows with every distinct URL drawn and shrinks only in clearCacheImage. A collected
	 * referent leaves its key behind, which is why each lookup checks both the key and the
	 * referent.
	 */
	protected Map<String, SoftReference<Bitmap>> imageCache;
	
	private Set<String> imageUriSet;
	
	public BaseObservableListAdapter(Context context) {
		super(context);
		// The context must be an Activity whose application is TaldeNixApplication, otherwise the
		// casts throw.
		remoteResourceManager = ((TaldeNixApplication)(((Activity)context).getApplication())).getRemoteResourceManager();
		handler = new Handler();
		resourcesObserver = new RemoteResourceManagerObserver();
		remoteResourceManager.addObserver(resourcesObserver);
		
		// Has no size bound; memory pressure is left to the soft references.
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		
		imageUriSet = new HashSet<String>();
	}
	
	
	
	
	public void setOnlyNeedException(boolean onlyNeedException) {
		this.onlyNeedException = onlyNeedException;
	}




	/**
	 * 设置图片路径，由子类实现
	 */
	public abstract String getUri(T t);
	/**
	 * 没有时默认返回空，有些ui需要获取大图，设置返回的图片
	 */
	public String getPhotoUri(T t){
		return null;
	}
	
	public List<String> getPhotoUris(T t){
		return null;
	}
	
	public void setPhotoProgress(DataPhotoProgress dpp){
	}

	public List<Photo> getPhotos(T t){
		return null;
	}
	
	@Override
	public boolean addAll(List<? extends T> list) {
		Set<String> uriSet = new HashSet<String>();
		for (T t : list) {
			Uri tempUri;
			if (!TextUtils.isEmpty(getUri(t))) {
				uriSet.add(getUri(t).trim());
				tempUri = Uri.parse(getUri(t).trim());
				// Resources already fetched are not requested again, but their URLs are still
				// watched so rows redraw on later notifications.
				if (!remoteResourceManager.exists(tempUri)) {
					remoteResourceManager.request(tempUri);
				}
			}
			if(!TextUtils.isEmpty(getPhotoUri(t))){
				uriSet.add(getPhotoUri(t).trim());
				tempUri = Uri.parse(getPhotoUri(t).trim());
				if (!remoteResourceManager.exists(tempUri)) {
					remoteResourceManager.requestProgress(tempUri,onlyNeedException);
				}
			}
			List<String> uris = getPhotoUris(t);
			if(uris!=null){
				for(String uri : uris){
					if(!TextUtils.isEmpty(uri)){
						// These URLs are stored and parsed untrimmed, unlike the getUri and
						// getPhotoUri values above.
						uriSet.add(uri);
						tempUri = Uri.parse(uri);
						if (!remoteResourceManager.exists(tempUri)) {
							remoteResourceManager.requestProgress(tempUri,onlyNeedException);
						}
					}
				}
			}
		}
		imageUriSet.addAll(uriSet);
		// The watched URLs are recorded before the list itself changes.
		return super.addAll(list);
	}

	@Override
	public void clear() {
		super.clear();
		imageUriSet.clear();
	}
	
	protected void setCacheImage(ImageView imageView,String imageUrl,int defaultResId){
		setCacheImage(imageView,imageUrl,defaultResId,false);
	}
	
	protected void setCacheImage(ImageView imageView,String imageUrl,int defaultResId,boolean force){
		// All three conditions are needed: a non-empty URL, a present key, and a referent not yet
		// collected. A collected entry falls through to ViewUtil, and its key then gets a new
		// reference.
		if(!TextUtils.isEmpty(imageUrl)&&imageCache.containsKey(imageUrl)&&imageCache.get(imageUrl).get()!=null)
			imageView.setImageBitmap(imageCache.get(imageUrl).get());
		else {
			// Forced loads join the watched set, so the row redraws when the download completes.
			if(force) imageUriSet.add(imageUrl);
			Bitmap bitmap = ViewUtil.setCacheImage(remoteResourceManager, imageView, imageUrl, defaultResId, force);
			if(bitmap != null)
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}
	}
	
	protected void setImageClickDownload(final ImageView imageView,final String imageUrl,final int defaultResourceId, final int failedResourceId,final Photo photo){
		imageView.setClickable(false);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(photo.getProgress()==-1){	
					photo.setRequired(true);
					photo.setProgress(0);
					setCacheImage(imageView,imageUrl, defaultResourceId, failedResourceId, true, 0);
				}
				
			}
		});
		
	}
	public void setImageClickDownload(final ImageView imageView,final String imageUrl,final int defaultResourceId, final int failedResourceId,final Photo photo,final ProgressBar progressBar){
		imageView.setClickable(false);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Acts only when the last attempt ended with progress -1. The photo is then
					// reset to required at 0 and the image is reloaded.
					if(photo.getProgress()==-1){	
						photo.setRequired(true);
						photo.setProgress(0);
						setCacheImage(imageView,imageUrl, defaultResourceId, failedResourceId, true, progressBar,0);
					}
			}
		});
		
	}
	
	protected void setCacheImage(ImageView imageView,String imageUrl,int defaultResId,int failedResId,boolean required,int progress){
		// A cached image disables clicking, so tapping a loaded picture does not start another
		// download.
		if(!TextUtils.isEmpty(imageUrl)&&imageCache.containsKey(imageUrl)&&imageCache.get(imageUrl).get()!=null){
			imageView.setImageBitmap(imageCache.get(imageUrl).get());
			imageView.setClickable(false);
			}
		else {
			Bitmap bitmap = ViewUtil.setCacheImage(remoteResourceManager, imageView, imageUrl, defaultResId, failedResId,required, progress);
			if(bitmap != null)
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}
	}
	
	protected void setCacheImage(ImageView imageView,String imageUrl,int defaultResId,int failedResId,boolean required,ProgressBar progressBar, int progress){
		if(!TextUtils.isEmpty(imageUrl)&&imageCache.containsKey(imageUrl)&&imageCache.get(imageUrl).get()!=null){
			imageView.setImageBitmap(imageCache.get(imageUrl).get());
			imageView.setClickable(false);
			// The progress bar is hidden because a cache hit needs no download.
			progressBar.setVisibility(View.GONE);
		}else {
			Bitmap bitmap = ViewUtil.setCacheImage(remoteResourceManager, imageView, imageUrl, defaultResId, failedResId,required,progressBar, progress);
			if(bitmap != null)
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}
	}
	
	private void clearCacheImage(){
		// Each live bitmap is recycled before the map is emptied. Android cannot draw a recycled
		// bitmap, so this should run only after no view shows these images.
		for (SoftReference<Bitmap> image : imageCache.values()) {
    		if(image.get() != null){
    			image.get().recycle();
    			image.clear();
    		}
    	}
    	imageCache.clear();
	}
	
	public void removeObserver(){
		clearCacheImage();
		remoteResourceManager.deleteObserver(resourcesObserver);
	}
	
	/**
	 * Yields null if the URL is not downloaded yet or any exception occurs. The caller must close
	 * a non-null stream.
	 */
	public InputStream getCacheImageIuputStream(String url){
		InputStream in = null;
		try {
			Uri uri = Uri.parse(url);
			if (remoteResourceManager.exists(uri)) {
				in = remoteResourceManager.getInputStream(uri);
			}
		} catch (Exception e) {
		}
		return in;
	}
	private class RemoteResourceManagerObserver implements Observer{
		@Override
		public void update(Observable observable, final Object data) {
			// Runs the update on the handler's thread, the one that built the adapter. Progress is
			// always passed to setPhotoProgress, while notifyDataSetChanged fires only for URLs in
			// the watched set.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(data instanceof String){
						if(imageUriSet.contains(data))
							notifyDataSetChanged();
					}else if (data instanceof DataPhotoProgress){
						DataPhotoProgress dpp = (DataPhotoProgress)data;
						setPhotoProgress(dpp);
						if(imageUriSet.contains(dpp.getImageUrl()))
							notifyDataSetChanged();
					}
					
				}
			});
			
		}
		
	}
}
