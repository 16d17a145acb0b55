/*
 * Turns a captured photo file into a 600 by 600 PNG: the file is read at a limited size, the
 * centre square is cropped and scaled, camera rotation and mirroring are applied, and the same
 * file is overwritten. The constructor reads the path, orientation and mirror flag from the camera
 * step's result intent. A loading dialog spans the task, and onPostExecute opens the target
 * activity with the path only when a bitmap was produced.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.imagecrop.Util;

import java.io.File;
import java.io.FileOutputStream;

public class ResizeTask extends AsyncTask<Void, Void, Bitmap> {
	private Logger logger = Logger.getInstance(getClass());
	
	private Activity activity;
	private boolean mirrored;
	private int orientation;
	private File file;
	private boolean isFromMain;
	private String fromActivity;
	private boolean finish = false;
	private Class<?> clazz;
	
	public ResizeTask(Activity context, Intent data, boolean isFromMain, Class<?> clazz, boolean finish) {
		this.activity = context;
		mirrored = data.getBooleanExtra("camera_mirrored", false);
		orientation = data.getIntExtra("camera_orientation", 0);
		file = new File(data.getStringExtra(MediaStore.EXTRA_OUTPUT));
		this.isFromMain = isFromMain;
		this.clazz = clazz;
		this.finish = finish;
	}
	
	public ResizeTask(Activity context, Intent data, boolean isFromMain, Class<?> clazz) {
		this(context, data, isFromMain, clazz, false);
	}
	
	/**
	 * Returns this so it can be chained before execute; if left empty, the launching activity's
	 * class name is sent instead.
	 */
	public ResizeTask setFromActivity(String str) {
		this.fromActivity = str;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showDialog(DialogId.LOADING);
	}

	@Override
	protected Bitmap doInBackground(Void... arg0) {		
		Bitmap resultBitmap = null;
		try {
			
			Bitmap temp = ViewUtil.getAcceptableBitmapFromFile(600, file.getAbsolutePath());
	    	logger.d("original.width=" + temp.getWidth() + " original.height=" + temp.getHeight());
	    	// 600 * 600
	    	int len = (temp.getWidth()<temp.getHeight())?temp.getWidth():temp.getHeight();
			Bitmap t = Bitmap.createBitmap(temp, (temp.getWidth()-len)/2, (temp.getHeight()-len)/2, len, len);
			// createBitmap can return the source itself when the crop covers all of it, so the
			// source is recycled only when a new bitmap was made.
			if (t != temp) temp.recycle();
			temp = t;
			resultBitmap = Util.transform(new Matrix(),
								    temp, 
								    600,
								    600,
								    true);
			if (temp != null && temp != resultBitmap) {
				if (!temp.isRecycled()) {
					temp.recycle();
					System.gc();
				}
			}
			Matrix matrix = new Matrix();
        
	        if (orientation != 0) {
	            // Rotation and mirroring pivot on the centre of the 600 by 600 output so the image
	            // stays in frame.
	            matrix.setRotate(orientation, (float) 600/2, (float) 600/2);
	        }
	
	        if (mirrored) {
	            matrix.postScale(-1F, 1.0F, (float) 600/2, (float) 600/2);
	        }
	        
	        if (!matrix.isIdentity()) {
	        	t = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(t);
	            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	            canvas.drawBitmap(resultBitmap, matrix, paint);
	            resultBitmap.recycle(); 
	            resultBitmap = t;
	        }
			
			logger.d("result.width:" + resultBitmap.getWidth() + 
					" result.height" + resultBitmap.getHeight());
			FileOutputStream fos = new FileOutputStream(file);
			resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} 
	    catch (Exception e) {
        	// An exception before a result is made leaves resultBitmap null, so onPostExecute
        	// starts nothing but still removes the dialog.
        	logger.e("error in resizeImageTask", e);
        }
		
		return resultBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if (result!=null) {
			Intent intent = new Intent(activity, clazz);
			intent.putExtra("image_process", file.getAbsolutePath());
			intent.putExtra("from_activity", TextUtils.isEmpty(fromActivity)?activity.getComponentName().getClassName():fromActivity);
			intent.putExtra("IS_FROM_MAIN", isFromMain);
			activity.startActivity(intent);
			if (finish)
				activity.finish();
		}
		activity.removeDialog(DialogId.LOADING);
	}
}
