/*
 * Writes the raw image bytes passed to execute into a file in the background. It then returns the
 * file path, orientation and mirror flag to the calling activity as a RESULT_OK intent and
 * finishes that activity. The extras use the keys ResizeTask reads in its constructor.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.taldenix.android.nativeapp.commons.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<byte[], Void, Void> {
	private Logger logger = Logger.getInstance(getClass());
	
	private Activity context;
	private boolean mirrored;
	private int orientation;
	private File file;
	
	public SaveImageTask(Activity context, boolean mirrored, int orientation, File file) {
		this.context = context;
		this.file = file;
		this.mirrored = mirrored;
		this.orientation = orientation;
	}
        
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}

	@Override
	protected Void doInBackground(byte[]... arg0) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Only the first byte array argument is written.
            bos.write(arg0[0]);
			bos.close();
		}
		catch (Exception e) {
			logger.e("error", e);
		}
		finally {
			try {
				if (fos!=null) {
					fos.close();
				}
			}
			catch (IOException e) {;}
        }
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Intent intent = new Intent();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, file.getAbsolutePath());
		intent.putExtra("camera_orientation", orientation);
		intent.putExtra("camera_mirrored", mirrored);
		context.setResult(Activity.RESULT_OK, intent);
		// This runs even when writing failed, since write errors are only logged.
		context.finish();
	}
}
