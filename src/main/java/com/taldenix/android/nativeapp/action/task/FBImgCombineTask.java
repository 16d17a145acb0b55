/*
 * Merges two image files into one picture off the UI thread and hands it to PhotoActivity.
 * doInBackground decodes both paths and lets ViewUtil.combineFrontBackBitmap build the result. It
 * then recycles the sources and writes the combined bitmap as a JPEG to a temp file kept in the
 * file field. onPostExecute opens PhotoActivity with that path and the FRONT_BACK effect, then
 * finishes the current activity. A loading dialog covers the whole run.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.taldenix.android.PhotoActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;

import java.io.File;
import java.io.FileOutputStream;

public class FBImgCombineTask extends AsyncTask<Void, Void, Bitmap> {

  private Logger logger = Logger.getInstance(getClass());
  private Activity activity;
  private String bottomImgPath;
  private String topImgPath;
  /**
   * Written in doInBackground and read in onPostExecute, where it is used only when the combined
   * bitmap is non-null.
   */
  private File file;
  
  public FBImgCombineTask(Activity activity, String bottomImgPath, String topImgPath) {
    this.bottomImgPath = bottomImgPath;
    this.topImgPath = topImgPath;
    this.activity = activity;
  }

  @Override
  protected void onPreExecute() {
    activity.showDialog(DialogId.LOADING);
  }
  
  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap combined = null;
    try {
      Bitmap backBmp = BitmapFactory.decodeFile(bottomImgPath);
      Bitmap frontBmp = BitmapFactory.decodeFile(topImgPath);
      combined = ViewUtil.combineFrontBackBitmap(backBmp, frontBmp);
      backBmp.recycle();
      frontBmp.recycle();

      // 压缩
      file = ActivityUtil.getTempFile("FB_COMBINED_IMG");
      FileOutputStream fos = new FileOutputStream(file);
      combined.compress(Bitmap.CompressFormat.JPEG, 85, fos);
      fos.close();
    } catch (Exception e) {
      logger.e("error in FBImgCombineTask", e);
      // The result is reset even after the bitmap was built, so a failed decode or file write
      // opens nothing.
      combined = null;
    }
    return combined;
  }
  
  @Override
  protected void onPostExecute(Bitmap result) {
    // Runs even if combining failed; then the dialog is removed and nothing is opened.
    activity.removeDialog(DialogId.LOADING);
    if (result == null) {
      return;
    }
    Intent intent = new Intent(activity, PhotoActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a PhotoActivity already on the back stack instead of
    // stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("image_process", file.getAbsolutePath());
    intent.putExtra("image_process_effect", "FRONT_BACK");
    activity.startActivity(intent);
    activity.finish();
  }

}
