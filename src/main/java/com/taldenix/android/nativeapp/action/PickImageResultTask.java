/*
 * Turns an image-pick result into input for a follow-up screen while a loading dialog is shown. A
 * gallery pick, or a camera result carrying a URI, is passed on as that URI. Otherwise the
 * camera's temp file is decoded and saved as a PNG temp file whose path is passed on. On success
 * the clazz activity is started with square 600 by 600 PNG settings, an output file and the
 * caller's name, and the caller can be finished. setFromMain and setFromActivity return the task
 * so they chain before execute.
 */
package com.taldenix.android.nativeapp.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldenix.android.FeedActivityNew;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;

import java.io.FileOutputStream;

public class PickImageResultTask extends AsyncTask<Void, Void, Boolean> {
	private final Logger logger = Logger.getInstance(getClass());

	private Activity activity;
	private int requestCode;
	private Intent data;
	private Class<?> clazz;
	/**
	 * Used only when no fileUri was found.
	 */
	private String filePath = null;
	private Uri fileUri = null;
	/**
	 * When true, the calling activity finishes after the next screen starts.
	 */
	private boolean finish = false;
	/**
	 * Combined by OR with whether the caller is a FeedActivityNew.
	 */
	private boolean isFromMain = false;
	/**
	 * When empty, the calling activity's class name is sent instead.
	 */
	private String fromActivity;
	
	public PickImageResultTask(final int requestCode, final Intent data, final Activity activity, final Class<?> clazz,
			final boolean finish) {
		this.requestCode = requestCode;
		this.data = data;
		this.activity = activity;
		this.clazz = clazz;
		this.finish = finish;
	}
	
	public PickImageResultTask(final int requestCode, final Intent data, final Activity activity, final Class<?> clazz) {
		this(requestCode, data, activity, clazz, false);
	}

	public PickImageResultTask setFromMain(final boolean isFromMain) {
		this.isFromMain = isFromMain;
		return this;
	}
	
	/**
	 * @param fromActivity the fromActivity to set
	 * @return the PickImageResultTask
	 */
	public PickImageResultTask setFromActivity(String fromActivity) {
		this.fromActivity = fromActivity;
		return this;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(DialogId.LOADING);
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		boolean success = false;
		// Any other request code leaves success false, so nothing is launched.
		if (requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY) {
			if (data != null) {
				fileUri = data.getData();
				success = true;
			}
		} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA) {
			// A camera result that carries a URI takes the else branch and succeeds with that URI.
			if (data == null || (fileUri = data.getData()) == null) {
				Bitmap tempImage = null;
				try {
					String compressFile = ActivityUtil.getTempFile("VENUE_IMAGE_COMPRESS").getAbsolutePath();
					// 读取拍照返回的图片
					tempImage = ViewUtil.getAcceptableBitmapFromFile(600, ActivityUtil.getTempFile(
							"VENUE_IMAGE").getAbsolutePath());
					// A null bitmap from ViewUtil is reported to the user as an image that is too
					// big.
					if (tempImage == null) {
						// This runs on the background thread, so the Toast is shown on the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, activity.getString(R.string.img_too_big),
										Toast.LENGTH_LONG).show();
							}
						});
						success = false;
					} else {
						// 创建并将其写入到固定位置
						tempImage.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(compressFile));
						// The path is recorded only after the PNG has been written.
						filePath = compressFile;
						success = true;
					}
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				} finally {
					// The bitmap is released in every outcome once written or abandoned, freeing
					// its pixel memory.
					if (tempImage != null) {
						tempImage.recycle();
						tempImage = null;
						System.gc();
					}
				}
			} else {
				success = true;
			}
		}
		return success;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		// On failure only the dialog is removed.
		if (result) {
			if (clazz != null) {
				Intent intent = new Intent(activity, clazz);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 600);
				intent.putExtra("outputY", 600);
				intent.putExtra("scale", true);
				if (fileUri != null) {
					intent.putExtra("sourceUri", fileUri);
				} else {
					intent.putExtra("source", filePath);
				}
				intent.putExtra("from_activity",
						TextUtils.isEmpty(fromActivity) ? activity
								.getComponentName().getClassName()
								: fromActivity);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(ActivityUtil.getTempFile("CROP_IMAGE")));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
				// The flag is true when set by the caller or when the caller is a FeedActivityNew.
				intent.putExtra("IS_FROM_MAIN", isFromMain || activity instanceof FeedActivityNew);
				activity.startActivity(intent);
				if (finish) {
					activity.finish();
				}
			}
		}
		// Runs whatever the result, so the dialog shown in onPreExecute is always dismissed.
		activity.removeDialog(DialogId.LOADING);
	}

}
