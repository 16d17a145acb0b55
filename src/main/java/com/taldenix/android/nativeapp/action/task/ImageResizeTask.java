/*
 * Turns a captured picture into a 600x600 square and writes it back over its file. The constructor
 * reads the file path, orientation and mirror flag from the launching intent. doInBackground crops
 * the centered square and scales it, then rotates and mirrors it about the center by drawing onto
 * a new bitmap, and saves it as PNG. onPostExecute calls Refreshable.refresh on success, or
 * finishes the activity when no bitmap came back.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.action.Refreshable;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.imagecrop.Util;

import java.io.File;
import java.io.FileOutputStream;

public class ImageResizeTask extends AsyncTask<Void, Void, Bitmap> {

  private Logger logger = Logger.getInstance(getClass());
  private Activity activity;
  private boolean mirrored;
  private int orientation;
  private File file;
  private Refreshable refreshable;

  public ImageResizeTask(Activity context, Refreshable refreshable, Intent intent) {
    this.activity = context;
    this.mirrored = intent.getBooleanExtra("camera_mirrored", false);
    this.orientation = intent.getIntExtra("camera_orientation", 0);
    // The image_process extra must be present, because a null path makes the File constructor
    // throw here.
    this.file = new File(intent.getStringExtra("image_process"));
    this.refreshable = refreshable;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    activity.showDialog(DialogId.LOADING);
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap result = null;
    try {
      Bitmap temp = ViewUtil.getAcceptableBitmapFromFile(600,
          file.getAbsolutePath());

      logger.d("original.width=" + temp.getWidth() + " original.height=" + temp.getHeight());

      // Side of the square crop, equal to the shorter dimension. For example, an 800x600 image
      // gives 600 with offsets (800-600)/2 = 100 and 0, so the crop keeps columns 100..699.
      int width;
      if (temp.getWidth() > temp.getHeight()) {
        width = temp.getHeight();
      } else {
        width = temp.getWidth();
      }

      // crop the centered square
      Bitmap cropped = Bitmap.createBitmap(temp, (temp.getWidth() - width) / 2,
          (temp.getHeight() - width) / 2, width, width);
      // createBitmap can return the source itself when the crop covers all of it, so recycling is
      // skipped in that case.
      if (cropped != temp) {
        temp.recycle();
      }
      temp = cropped;

      // 1:1
      result = Util.transform(new Matrix(), temp, 600,
          600, true);

      // gc => release source bitmap
      if (temp != null && temp != result && !temp.isRecycled()) {
        temp.recycle();
        System.gc();
      }

      final Matrix m = new Matrix();
      if (orientation != 0) {
        // 300,300 is the center of the 600x600 target, so rotating and mirroring about it keeps
        // the image in place.
        m.setRotate(orientation, 300f,
            300f);
      }
      if (mirrored) {
        m.postScale(-1, 1, 300f, 300f);
      }
      if (!m.isIdentity()) {
        // Drawing through the matrix onto a fresh 600x600 canvas keeps the output size fixed; the
        // unrotated bitmap is then recycled.
        temp = Bitmap.createBitmap(600, 600,
            Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(temp);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(result, m, paint);
        result.recycle();
        result = temp;
      }

      logger.d("result.width:" + result.getWidth() + " result.height" + result.getHeight());

      // 回写
      FileOutputStream fos = new FileOutputStream(file);
      result.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.close();
    } catch (Exception e) {
      logger.e("error in resizeImageTask", e);
    }
    return result;
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    if (result != null) {
      refreshable.refresh();
    } else {
      activity.finish();
    }
    activity.removeDialog(DialogId.LOADING);
  }

}
