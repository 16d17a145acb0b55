/*
 * Crops, scales, rotates and mirrors a camera picture stored in a file, then writes it back over
 * the same file as PNG. The bitmap goes to an FBCameraRefreshable together with imgPosition.
 * resizeStyle and rate decide which part of the image survives the crop, while orientation and
 * mirrored build the final matrix. Devices whose Build.MODEL is M030 follow separate crop and
 * transform branches. FBSaveImageTask starts this task after it writes raw bytes to the file. When
 * no bitmap comes back, the hosting activity is finished instead.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;

import com.taldenix.android.nativeapp.action.FBCameraRefreshable;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.imagecrop.Util;

import java.io.File;
import java.io.FileOutputStream;

public class FBImgResizeTask extends AsyncTask<Void, Void, Bitmap> {

  private Logger logger = Logger.getInstance(getClass());
  private Activity activity;
  private boolean mirrored;
  private int orientation;
  private File file;
  private FBCameraRefreshable refreshable;
  private int resizeStyle;
  /**
   * Fraction of the longer side kept by the crop; in the non-M030 branches the shorter side is
   * kept whole.
   */
  private float rate;
  private int imgPosition;

  public FBImgResizeTask(Activity context, FBCameraRefreshable refreshable, boolean mirrored,
      int orientation, String fileName, int resizeStyle, float rate, int imgPosition) {
    this.activity = context;
    this.mirrored = mirrored;
    this.orientation = orientation;
    this.file = new File(fileName);
    this.refreshable = refreshable;
    this.resizeStyle = resizeStyle;
    this.rate = rate;
    this.imgPosition = imgPosition;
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
      Bitmap temp = ViewUtil.getFBAcceptableBitmapFromFile(600,
          file.getAbsolutePath());
      logger.d("original.width=" + temp.getWidth() + " original.height=" + temp.getHeight());
      // Length of the shorter side, which becomes the crop's extent along the axis that is not
      // scaled by rate.
      int width;
      if (temp.getWidth() < temp.getHeight()) {
        width = temp.getWidth();
      } else {
        width = temp.getHeight();
      }
      // 0 keeps the leading part of the image, 1 keeps the trailing part
      Bitmap cropped = null;
      // Example with an 800x600 image and rate 0.5: style 0 keeps x 0..399 at full 600 height, and
      // style 1 starts at x 800-400=400. For a 600x800 image, style 0 keeps 600x400 from the top
      // and style 1 keeps it from y 400. Any other style leaves cropped null, so the size
      // computation below throws and the catch logs it.
      switch (resizeStyle) {
      case 0:
        // On M030 with imgPosition 1, style 0 instead takes the trailing rate*width columns, with
        // a height equal to the shorter side.
        if(Build.MODEL.equals("M030") && imgPosition==1) {
          cropped = Bitmap.createBitmap(temp, (temp.getWidth() - (int) (rate * temp.getWidth())), 0, (int) (rate * temp.getWidth()), width);
        } else {
          if(temp.getWidth() < temp.getHeight()) {
            cropped = Bitmap.createBitmap(temp, 0, 0, width, (int) (rate * temp.getHeight()));
          } else {
            cropped = Bitmap.createBitmap(temp, 0, 0, (int) (rate * temp.getWidth()), width);
          }
        }
        break;
      case 1:
        // On M030 with imgPosition 0, style 1 takes the leading rate*width columns.
        if(Build.MODEL.equals("M030") && imgPosition==0) {
          cropped = Bitmap.createBitmap(temp, 0, 0, (int) (rate * temp.getWidth()), width);
        } else {
          if (temp.getWidth() < temp.getHeight()) {
            cropped = Bitmap.createBitmap(temp, 0,
                (temp.getHeight() - (int) (rate * temp.getHeight())), width,
                (int) (rate * temp.getHeight()));
          } else {
            cropped = Bitmap.createBitmap(temp, (temp.getWidth() - (int) (rate * temp.getWidth())), 0,
                (int) (rate * temp.getWidth()), width);
          }
        }
        break;
      default:
        break;
      }
      
      temp.recycle(); // Release the bitmap that came originally from the file. 
      temp = cropped;
      // A nonzero orientation fixes the height at 600 and derives the width; otherwise the width
      // is 600. For example, a 300x450 crop with orientation 90 asks for 600*300/450 = 400 by 600,
      // using integer division.
      if(orientation != 0) {
        result = Util.transform(new Matrix(), temp,
            600 * temp.getWidth() / temp.getHeight(),
            600, true);
      } else {
        result = Util.transform(new Matrix(), temp,
            600,
            600 * temp.getHeight() / temp.getWidth(), true);
      }
      // The pre-scale crop is released only if Util.transform returned a different bitmap.
      if(temp != null && temp != result && !temp.isRecycled()) {
        temp.recycle();
        System.gc();
      }

      final Matrix m = new Matrix();
      if(orientation != 0) {
        if(Build.MODEL.equals("M030")) {
          // M030 always gets a fixed 90 degree rotation
          m.setRotate(90, result.getWidth() / 2, result.getHeight() / 2);
        } else {
          m.setRotate(orientation, result.getWidth() / 2, result.getHeight() / 2);
        }
      }
      if (mirrored && !Build.MODEL.equals("M030")) {
        // no mirroring on M030
        m.postScale(-1, 1, result.getWidth() / 2, result.getHeight() / 2);
      }
      temp = result;
      // With no rotation and no mirroring the matrix stays identity, and no extra copy is made.
      if (!m.isIdentity()) {
        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true); 
      }
      
      logger.d("result.width:" + result.getWidth() + " result.height:" + result.getHeight());

      // temp holds the pre-rotation bitmap, which is freed only if a rotated copy replaced it.
      if (temp != result) {
        temp.recycle();
      }
      
      // 回写
      FileOutputStream fos = new FileOutputStream(file);
      // PNG is lossless, so the quality value has no effect; the source file is overwritten in
      // place.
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
      refreshable.refresh(result, imgPosition);
    } else {
      activity.finish();
    }
    activity.removeDialog(DialogId.LOADING);
  }

}
