package com.taldenix.android.nativeapp.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent.PRIVACY_SETTING;
import com.taldenix.android.nativeapp.model.RecentWithFriends.RecentWithFriend;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.privacy.SynCheckButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sizes, images and the sync-target controls that the screens share. The cached-image setters
 * show what RemoteResourceManager holds for a URL, and otherwise a placeholder while the
 * download is requested; the download's notification makes the caller set the image again.
 */
public class ViewUtil {

    public static int dipToPx(Context context, float dip) {
        // The +0.5f rounds to the nearest pixel before the cast truncates: 3dp at density 1.5 is
        // 4.5, which gives 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getDisplayMetrics(context)) + 0.5f);
    }

    public static int dipResourceToPx(Context context, int dimenResId) {
        // Rounded to whole pixels; a non-zero size gives at least 1 px.
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The size asked of the server for full-width photos: the screen width in pixels.
     */
    public static int getBigImageSize(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * The size asked of the server for the feed's small photos, which are shown 180dp square.
     */
    public static int getSmallImageSize(Context context) {
        // At density 2.0 this asks for 360 px.
        return dipToPx(context, 180);
    }

    /**
     * A rounded background in fillColor with a strokeColor border.
     */
    public static Drawable getAIconBcakground(int fillColor, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        // The border is 2 pixels, not dp, so it gets thinner on denser screens; the radius is in
        // pixels too.
        drawable.setStroke(2, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Bitmap setCacheImage(RemoteResourceManager manager, ImageView imageView,
            String url, int defaultResId) {
        // Without force a missing image only shows the placeholder and is never requested.
        return setCacheImage(manager, imageView, url, defaultResId, false);
    }

    /**
     * Shows the cached image of url, or defaultResId; with force a missing image is requested.
     * Returns the bitmap shown, or null.
     */
    public static Bitmap setCacheImage(RemoteResourceManager manager, ImageView imageView,
            String url, int defaultResId, boolean force) {
        Bitmap bitmap = getCachedBitmap(manager, url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return bitmap;
        }
        // The placeholder is set before any request, so a view recycled from another URL never
        // keeps the old picture.
        imageView.setImageResource(defaultResId);
        if (force && !TextUtils.isEmpty(url)) {
            manager.request(Uri.parse(url));
        }
        return null;
    }

    public static Bitmap setRoundCacheImage(RemoteResourceManager manager, ImageView imageView,
            String url, int defaultResId, boolean force) {
        Bitmap bitmap = getCachedBitmap(manager, url);
        if (bitmap != null) {
            // The round copy, not the cached bitmap, is what is shown and returned.
            bitmap = toRoundBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
            return bitmap;
        }
        imageView.setImageResource(defaultResId);
        if (force && !TextUtils.isEmpty(url)) {
            manager.request(Uri.parse(url));
        }
        return null;
    }

    /**
     * For photos that report progress: progress -1 marks a failed download, which shows
     * failedResId and makes the view clickable for a retry; otherwise defaultResId is shown and,
     * if the photo is required, its download is requested.
     */
    public static Bitmap setCacheImage(RemoteResourceManager manager, ImageView imageView,
            String url, int defaultResId, int failedResId, boolean required, int progress) {
        return setCacheImage(manager, imageView, url, defaultResId, failedResId, required, null,
                progress, false);
    }

    public static Bitmap setCacheImage(RemoteResourceManager manager, ImageView imageView,
            String url, int defaultResId, int failedResId, boolean required,
            ProgressBar progressBar, int progress) {
        return setCacheImage(manager, imageView, url, defaultResId, failedResId, required,
                progressBar, progress, false);
    }

    public static Bitmap setCacheImage(RemoteResourceManager manager, ImageView imageView,
            String url, int defaultResId, int failedResId, boolean required,
            ProgressBar progressBar, int progress, boolean onlyNeedException) {
        Bitmap bitmap = getCachedBitmap(manager, url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // Clickable only while the failed image is shown, so a tap means a retry.
            imageView.setClickable(false);
            setProgress(progressBar, View.GONE, 0);
            return bitmap;
        }
        // A failed photo is not requested again here; the retry starts from the click.
        if (progress == -1) {
            imageView.setImageResource(failedResId);
            imageView.setClickable(true);
            setProgress(progressBar, View.GONE, 0);
        } else {
            imageView.setImageResource(defaultResId);
            imageView.setClickable(false);
            // A photo that is not required, or has no URL, shows the placeholder with no progress
            // bar.
            if (required && !TextUtils.isEmpty(url)) {
                setProgress(progressBar, View.VISIBLE, progress);
                manager.requestProgress(Uri.parse(url), onlyNeedException);
            } else {
                setProgress(progressBar, View.GONE, 0);
            }
        }
        return null;
    }

    /**
     * As setCacheImage with a progress bar, the image then drawn width pixels wide.
     */
    public static Bitmap setBigViewCacheImage(RemoteResourceManager manager,
            ImageView imageView, String url, int defaultResId, int failedResId,
            boolean required, ProgressBar progressBar, int progress, Activity activity,
            int width) {
        // Resized only once the image is cached; a placeholder keeps the view's current size.
        Bitmap bitmap = setCacheImage(manager, imageView, url, defaultResId, failedResId,
                required, progressBar, progress);
        if (bitmap != null) {
            setResizedImageBitmap(bitmap, imageView, activity, width);
        }
        return bitmap;
    }

    /**
     * Shows bitmap width pixels wide, with the height that keeps its proportions.
     */
    public static void setResizedImageBitmap(Bitmap bitmap, ImageView imageView,
            Context context, int width) {
        // Multiplying first keeps integer precision: a 400x300 bitmap at width 720 gets height 720
        // * 300 / 400 = 540.
        resizeImageView(imageView, width, width * bitmap.getHeight() / bitmap.getWidth());
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Shows the centre square of bitmap at size pixels.
     */
    public static void setSquareImageBitmap(Bitmap bitmap, ImageView imageView,
            Context context, int size) {
        // An 800x600 bitmap gives side 600, left 100 and top 0, so its middle 600x600 is scaled to
        // size.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A new bitmap each time; the source bitmap is left as it is.
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        new Canvas(square).drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
        imageView.setImageBitmap(square);
    }

    public static void resizeImageView(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A view not yet in a layout has no params, so plain ViewGroup params are created for it.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        imageView.setLayoutParams(params);
    }

    /**
     * Back to the feed photo's square of the screen width less 80 pixels, for a placeholder.
     */
    public static void resetFeedImageView(ImageView imageView, Context context) {
        // 80 is in pixels, not dp: a 720 px wide screen gives a 640x640 view.
        int side = getDisplayMetrics(context).widthPixels - 80;
        resizeImageView(imageView, side, side);
    }

    /**
     * A new bitmap of the given size, never the same instance.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Scaled with filtering into exactly width x height; the aspect ratio is not kept.
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(
                Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Decodes the image file at the smallest power-of-two reduction that keeps its shorter side
     * at least minSide pixels; null if it cannot be decoded.
     */
    public static Bitmap getAcceptableBitmapFromFile(int minSide, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Shorter side 3000 with minSide 640: 1500 and 750 pass, 375 fails, so sampleSize is 4 and
        // the decoded side is 750.
        while (shorter / (sampleSize * 2) >= minSide) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        // The decoder works in powers of two, hence the doubling above.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getFBAcceptableBitmapFromFile(int minSide, String path) {
        return getAcceptableBitmapFromFile(minSide, path);
    }

    /**
     * Joins the two halves of a front-back photo: the front part first, the back part after it,
     * one above the other when they are as wide, side by side otherwise.
     */
    public static Bitmap combineFrontBackBitmap(Bitmap back, Bitmap front) {
        // Only equal widths stack the halves; any other widths put them side by side. Front
        // 600x400 with back 600x300 gives 600x700; front 400x300 with back 500x200 gives 900x300.
        boolean vertical = back.getWidth() == front.getWidth();
        int width = vertical ? back.getWidth() : front.getWidth() + back.getWidth();
        int height = vertical ? front.getHeight() + back.getHeight() : Math.max(
                front.getHeight(), back.getHeight());
        // Parts the two halves do not cover stay transparent.
        Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(front, 0, 0, null);
        // The back half always goes after the front one, below it or to its right.
        canvas.drawBitmap(back, vertical ? 0 : front.getWidth(), vertical ? front.getHeight()
                : 0, null);
        return combined;
    }

    /**
     * One button per sync target in layout. A private post shares nowhere, so its buttons are
     * unchecked and locked.
     */
    public static List<SynCheckButton> setSynCheckButtons(Activity activity,
            List<SyncSetting> settings, LinearLayout layout, PRIVACY_SETTING privacy) {
        List<SynCheckButton> buttons = new ArrayList<SynCheckButton>();
        // Old buttons are removed first, so calling again does not add duplicates.
        layout.removeAllViews();
        for (SyncSetting setting : settings) {
            SynCheckButton button = new SynCheckButton(activity, setting);
            if (privacy == PRIVACY_SETTING.PRIVATE) {
                // Unchecked, so getSynList returns no target of a private post.
                button.setClickable(false);
                button.setChecked(false);
            }
            layout.addView(button);
            buttons.add(button);
        }
        return buttons;
    }

    /**
     * The targets of the checked buttons.
     */
    public static List<String> getSynList(List<SynCheckButton> buttons) {
        List<String> targets = new ArrayList<String>();
        for (SynCheckButton button : buttons) {
            if (button.isChecked()) {
                targets.add(button.getNowType());
            }
        }
        return targets;
    }

    /**
     * The targets of the checked buttons, comma separated, as the "syncs" field takes them.
     */
    public static String getSynString(List<SynCheckButton> buttons) {
        // With no button checked this is an empty string.
        return TextUtils.join(",", getSynList(buttons));
    }

    /**
     * One checkbox (checkBoxId in layoutId) per target that is set up, checked; the share button
     * is enabled while any of them is checked.
     */
    public static List<CheckBox> setSyncCheckBox(Activity activity, TableLayout layout,
            final Button shareButton, int layoutId, int checkBoxId, List<SyncSetting> settings) {
        final List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (SyncSetting setting : settings) {
            // A target that is not set up gets no checkbox and can never be picked.
            if (!setting.getIsSet()) {
                continue;
            }
            // Inflated with the table as parent for its layout params, but not attached; addView
            // attaches it.
            View view = inflater.inflate(layoutId, layout, false);
            CheckBox checkBox = (CheckBox) view.findViewById(checkBoxId);
            checkBox.setText(setting.getName());
            checkBox.setTag(setting.getTarget());
            // Checked before the listener is set, so this leaves the share button as the caller
            // set it.
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looks at every box, so unchecking the last one disables sharing and checking
                    // any one enables it again.
                    shareButton.setEnabled(!getSyncList(checkBoxes).isEmpty());
                }
            });
            layout.addView(view);
            checkBoxes.add(checkBox);
        }
        return checkBoxes;
    }

    public static List<String> getSyncList(List<CheckBox> checkBoxes) {
        List<String> targets = new ArrayList<String>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                // The tag holds the target set when the box was created.
                targets.add((String) checkBox.getTag());
            }
        }
        return targets;
    }

    public static String getSyncString(List<CheckBox> checkBoxes) {
        return TextUtils.join(",", getSyncList(checkBoxes));
    }

    /**
     * Where each chosen friend came from, in order.
     */
    public static List<String> getUserTargetList(List<RecentWithFriend> friends) {
        List<String> sources = new ArrayList<String>();
        for (RecentWithFriend friend : friends) {
            // One entry per friend in the given order; repeated sources are kept.
            sources.add(friend.getSource());
        }
        return sources;
    }

    private static Bitmap getCachedBitmap(RemoteResourceManager manager, String url) {
        // An empty or null URL counts as not cached, without asking the manager.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Checked before opening, so a missing entry is not an exception.
        if (!manager.exists(uri)) {
            return null;
        }
        try {
            InputStream in = manager.getInputStream(uri);
            try {
                // decodeStream returns null for data that is not an image, which then reads as not
                // cached.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closed even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            // An unreadable cache entry counts as not cached.
            return null;
        }
    }

    private static Bitmap toRoundBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A square of the shorter side. The shader starts at the top-left, so a non-square bitmap
        // shows its top-left square, not its centre.
        Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return round;
    }

    private static void setProgress(ProgressBar progressBar, int visibility, int progress) {
        // Callers without a progress bar pass null.
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
            progressBar.setProgress(progress);
        }
    }
}
