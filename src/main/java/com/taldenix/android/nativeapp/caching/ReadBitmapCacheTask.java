/*
 * Loads a cached remote image into an ImageView in two passes and shows progress or failure on the
 * view. onPreExecute decodes a quarter-size preview on the UI thread and tags the view with the
 * URI. doInBackground decodes the full image, and onPostExecute shows it only if the view still
 * carries that tag. The success, exists, progress and bitmap fields carry results across the three
 * steps, and a failed decode deletes the cache entry.
 */
package com.taldenix.android.nativeapp.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;

import java.io.IOException;
import java.io.InputStream;

public class ReadBitmapCacheTask extends AsyncTask<Void, Void, Void> {
    Uri uri;
    int defaultResId;
    int failedResId;
    ImageView imageView;
    Bitmap bitmap;
    RemoteResourceManager remoteResourceManager;
    boolean required;
    ProgressBar progressBar;
    int progress;
    Logger logger = Logger.getInstance(getClass());
    /**
     * success starts true and is only ever cleared, so a failure in the preview pass still counts
     * when onPostExecute runs.
     */
    boolean success = true;
    boolean exists = true;

    public ReadBitmapCacheTask(ImageView imageView, Uri uri,
                                 RemoteResourceManager remoteResourceManager, int defaultResId,
                                 boolean required, int progress, ProgressBar progressBar,
                                 int failedResId) {
        this.uri = uri;
        this.remoteResourceManager = remoteResourceManager;
        this.defaultResId = defaultResId;
        this.failedResId = failedResId;
        this.imageView = imageView;
        this.required = required;

        this.progressBar = progressBar;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        doPreloadBitmap();
        // The preview is shown at once; if there is none and the view is empty, the default image
        // is used, while a view already showing something is left alone until the task ends.
        if (bitmap != null) {
            ViewUtil.setResizedImageBitmap(bitmap, imageView, imageView.getContext(),
                    ((ViewUtil.getDisplayMetrics(imageView.getContext()).widthPixels - 80)));
            imageView.setImageBitmap(bitmap);
        } else if (imageView.getDrawable() == null) {
            ViewUtil.resetFeedImageView(imageView, imageView.getContext());
            imageView.setImageResource(defaultResId);
        }
        // The tag lets onPostExecute detect whether the view was bound to another URI while the
        // background decode ran.
        imageView.setTag(uri);

    }

    @Override
    protected Void doInBackground(Void... params) {
        if (remoteResourceManager.exists(uri)) {
            InputStream in = null;
            try {
                in = remoteResourceManager.getInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                // An undecodable file is removed from the cache and progress is set to -1, which
                // later selects failedResId.
                if (bitmap == null) {
                    success = false;
                    remoteResourceManager.delete(uri);
                    this.progress = -1;
                }
            } catch (IOException e) {
                success = false;
                this.progress = -1;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            // A missing file marks exists false; when required is set, onPostExecute then asks the
            // manager for it.
            exists = false;
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
        if (success) {
            logger.d("success+" + uri.toString());
            if (uri.equals(imageView.getTag())) {
                ViewUtil.setResizedImageBitmap(bitmap, imageView, imageView.getContext(),
                        ((ViewUtil.getDisplayMetrics(imageView.getContext()).widthPixels - 80)));
            }
            this.bitmap = null;
            imageView.setClickable(false);
        } else {
            logger.d("failed+" + uri.toString());
            if (progressBar != null) {
                // Progress -1 (error) and 100 hide the bar; any other value, for example 40, shows
                // the bar at 40.
                if (progress == -1 || progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                } else {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }

            if (progress == -1) {
                ViewUtil.resetFeedImageView(imageView, imageView.getContext());
                imageView.setImageResource(failedResId);
            } else {
                ViewUtil.resetFeedImageView(imageView, imageView.getContext());
                imageView.setImageResource(defaultResId);
            }
            // Trace: when the preview decode fails, the entry is deleted, so doInBackground finds
            // it missing and sets exists false, and with required true a fetch is requested.
            if (required && !exists) {
                remoteResourceManager.requestProgress(uri, true);
            }
            imageView.setClickable(true);
        }
    }

    private void doPreloadBitmap() {
        if (remoteResourceManager.exists(uri)) {
            InputStream in = null;
            try {
                in = remoteResourceManager.getInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 keeps one pixel in four along each dimension, so an 800x600 image
                // decodes as a 200x150 preview.
                options.inSampleSize = 4;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap == null) {
                    success = false;
                    remoteResourceManager.delete(uri);
                    this.progress = -1;
                }
            } catch (IOException e) {
                success = false;
                this.progress = -1;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
