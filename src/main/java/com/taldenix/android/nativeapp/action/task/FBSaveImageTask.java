/*
 * First step of the capture pipeline. It writes the raw bytes passed to execute as params[0] to
 * the given file, then starts an FBImgResizeTask that processes that file with the same crop,
 * orientation and mirror settings. Every field except file and logger is only carried forward to
 * that task.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.taldenix.android.nativeapp.action.FBCameraRefreshable;
import com.taldenix.android.nativeapp.commons.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FBSaveImageTask extends AsyncTask<byte[], Void, Void> {

  private Logger logger = Logger.getInstance(getClass());
  private Activity context;
  private FBCameraRefreshable refreshable;
  private File file;
  private boolean mirrored;
  private int orientation;
  private int resizeStyle;
  private float rate;
  private int imgPosition;

  public FBSaveImageTask(Activity context, FBCameraRefreshable refreshable, boolean mirrored,
      int orientation, File file, int resizeStyle, float rate, int imgPosition) {
    super();
    this.context = context;
    this.refreshable = refreshable;
    this.file = file;
    this.mirrored = mirrored;
    this.orientation = orientation;
    this.resizeStyle = resizeStyle;
    this.rate = rate;
    this.imgPosition = imgPosition;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground(byte[]... params) {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      // Only the first array passed to execute is written; any extra arguments are ignored.
      bos.write(params[0]);
      bos.close();
    } catch (Exception e) {
      logger.e("error in FBSaveImageTask", e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }

  /**
   * Runs even when writing failed, because errors are only logged, so the resize task then works
   * on whatever the file holds.
   */
  @Override
  protected void onPostExecute(Void result) {
    // resize the saved picture
    new FBImgResizeTask(context, refreshable, mirrored, orientation, file.getAbsolutePath(),
        resizeStyle, rate, imgPosition).execute();
  }

}
