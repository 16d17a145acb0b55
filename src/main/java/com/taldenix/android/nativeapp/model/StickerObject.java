/*
 * Places one image sticker as an ImageView inside a parent ViewGroup and tracks its position,
 * rotation and zoom so it can be moved, rotated, scaled, hit-tested, hidden and removed. The
 * sticker's own transforms build up in stickerMatrix, while scaleMatrix holds the surrounding
 * canvas scale. updateDrawing combines them, sticker first and canvas scale after, and pushes the
 * result to the sticker view; while the sticker is focused it also updates a border overlay and
 * the shared StickerHandler controls. Instances can only come from Builder, because the
 * constructor is private. The center, zoomLevel and absRotateAngle fields track the matrix and
 * feed the corner and hit-test math.
 */
package com.taldenix.android.nativeapp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.sticker.OneFingerStickerTransfomer;
import com.taldenix.android.nativeapp.sticker.OneFingerStickerTransfomer.StickerHandler;

import java.io.InputStream;

public class StickerObject {

    /**
     * Side of the square touch area centred on each corner control; the hit tests use half of it,
     * 50 px in integer division, on every side of the corner.
     */
    private static final int TRANSLATE_BTN_SIZE = 100;

    @SuppressWarnings("unused")
    private final Logger logger = Logger.getInstance(getClass());
    /**
     * True while the sticker is selected; updateDrawing, bringToFront and setAnimation touch the
     * overlay only when this is set and the overlay exists.
     */
    private boolean hasFocus;
    /**
     * Product of every factor passed to zoom, starting from the builder's screen size ratio; it
     * sizes the sticker box for the corner, size and hit-test methods.
     */
    private float zoomLevel;
    public String imgUrl;
    /**
     * Raw resource id; when nonzero it is used instead of the name to load the bitmap.
     */
    public int imgId;
    // 原始图片的宽度
    private int imageWidth, imageHeight;
    /**
     * Sticker center in unscaled parent coordinates; move shifts it together with stickerMatrix,
     * and it is the pivot for rotate and the one-argument zoom.
     */
    public PointF center;
    private ImageView stickerImageView, focusImageView;
    /**
     * Distance from the scaled center to the top-right control, refreshed only by
     * isInRightTopPoint.
     */
    private float scaledRadius;
    public  String originalImgUrl;
    private ViewGroup parentLayout;
    private OneFingerStickerTransfomer.StickerHandler stickerHandler;
    // stickerImageView所在平面上的坐标系，经放大或缩小后所产生的变换，但尚未做旋转和平移
    private Matrix scaleMatrix;
    // 包含记录的角度和缩放
    private Matrix stickerMatrix;
    /**
     * prevRotateAngle is the last gesture angle seen, used to get the step between calls;
     * absRotateAngle is the total rotation applied to stickerMatrix; accumulatedRotateAngle adds
     * only gesture steps, not snapshot restores.
     */
    public float prevRotateAngle, absRotateAngle, accumulatedRotateAngle;
    /**
     * Reused by getRightTop and getRightBottom respectively, so those calls create no new Matrix.
     */
    private Matrix matrix = new Matrix(), matrix2 = new Matrix();
    private float[] pts = new float[2];
    /**
     * Transparent overlay of imageWidth by imageHeight holding the focus border; created in
     * setFocus and recycled by setFocus(false), hide and destroy.
     */
    private Bitmap focusBitmap;
    public boolean isVisible;
    public boolean isPause;
    /**
     * Both views fill the parent; where the sticker appears comes only from the image matrix, not
     * from layout.
     */
    private android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Output buffers for the scaled corner getters; the hit-test methods swap in fresh arrays.
     */
    private float[] scaledCoord = new float[2];
    private float[] scaledRightBottom = new float[2];

    /**
     * Both matrices start as identity; zoomLevel is set to the screen ratio without scaling the
     * matrix, so build still has to apply that scale.
     */
    private StickerObject(Builder builder) {
        this.scaleMatrix = new Matrix();
        this.stickerMatrix = new Matrix();

        this.init(builder.parentLayout, builder.stickerHandler, builder.coord, builder.imgUrl, builder.imgIdentifier);
        this.zoomLevel = builder.screenSizeRatio;
    }

    /**
     * Returns the horizontal scale entry (index 0) of scaleMatrix; build divides by it to cancel
     * the canvas scale.
     */
    private float getScaleRate() {
        float[] matrixValues = new float[9];
        scaleMatrix.getValues(matrixValues);
        return matrixValues[0];
    }

    /**
     * Uses the MATRIX scale type so only setImageMatrix positions the image; loads the bitmap,
     * adds the view to the parent, marks it visible and takes coord as the center.
     */
    private void init(ViewGroup parentLayout, StickerHandler stickerHandler,
                      Point coord, String imageUrl, int imageIdentifier) {

        stickerImageView = new ImageView(parentLayout.getContext());
        stickerImageView.setScaleType(ImageView.ScaleType.MATRIX);
        setBitmap2ImageView(stickerImageView, imageUrl, imageIdentifier, parentLayout.getContext());
        this.imgUrl = imageUrl;
        this.imgId = imageIdentifier;
        this.parentLayout = parentLayout;
        this.stickerHandler = stickerHandler;
        parentLayout.addView(stickerImageView, params);
        isVisible = true;
        center = new PointF();
        center.set(coord.x, coord.y);
    }

    /**
     * Loads by id when imageIdentifier is nonzero, otherwise by name; the bitmap is also kept as
     * the view tag so hide and destroy can recycle it.
     */
    private void setBitmap2ImageView(ImageView imageView, String imageUrl, int imageIdentifier, Context context) {

        Bitmap bitmap;
        if (imageIdentifier != 0) {
            bitmap = getBitmapFromLocal(imageIdentifier, context);
        } else {
            bitmap = getBitmapFromLocal(imageUrl, context);
        }

        imageView.setImageBitmap(bitmap);
        imageView.setTag(bitmap);
        imageWidth = imageHeight = bitmap.getHeight();
    }

    /**
     * Resolves imgName as a raw resource of the app package; a missing name or any read or decode
     * exception is rethrown unchecked.
     */
    private Bitmap getBitmapFromLocal(String imgName, Context context) {
        try {
            InputStream input = context.getResources().openRawResource(context.getResources().getIdentifier(
                    imgName, "raw", context.getPackageName()));
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the name overload, with the resource id already known.
     */
    private Bitmap getBitmapFromLocal(int imgIdentifier, Context context) {
        try {
            InputStream input = context.getResources().openRawResource(imgIdentifier);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks the sticker visible but only shows the view if it still has a bitmap, so one released
     * by hide(true) stays hidden.
     */
    private void show(String path) {
        if (stickerImageView != null) {
            this.isVisible = true;
            Drawable drawable = stickerImageView.getDrawable();
            if (drawable != null && ((BitmapDrawable) drawable).getBitmap() != null) {
                stickerImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Euclidean distance, e.g. (0,0) and (3,4) give 5.
     */
    private float spacing(Point point1, Point point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Works on a copy so stickerMatrix keeps only the sticker's own move, rotate and zoom, with
     * the canvas scale applied after them.
     */
    private void updateDrawing() {

        Matrix m = new Matrix(stickerMatrix);
        m.postConcat(scaleMatrix);
        stickerImageView.setImageMatrix(m);
        stickerImageView.invalidate();

        // When unfocused only the sticker view is redrawn; the controls and overlay stay where
        // they were.
        if (hasFocus && focusImageView != null) {
            stickerHandler.setHandlerPosition(getScaledRightTop());
            stickerHandler.setHandlerDeletePosition(getScaledRightBottom());
            focusImageView.setImageMatrix(m);
        }
    }

    /**
     * Copies the given canvas scale and redraws; the sticker's own transform is unchanged.
     */
    public void applyScale(Matrix matrix) {
        this.scaleMatrix.set(matrix);
        updateDrawing();
    }

    /**
     * Raises the sticker, then its overlay, then the handler, so the handler is raised last.
     */
    public void bringToFront() {
        if (stickerImageView != null) {
            stickerImageView.bringToFront();
            stickerImageView.invalidate();
            if (hasFocus && focusImageView != null) {
                focusImageView.bringToFront();
                focusImageView.invalidate();
            }
            stickerHandler.bringToFront();
        }
    }

    public void clearAnimation() {
        if (stickerImageView != null) {
            stickerImageView.clearAnimation();
        }
        if (focusImageView != null) {
            focusImageView.clearAnimation();
        }
    }

    /**
     * Recycles the tagged bitmap, detaches both views and recycles the focus bitmap; expects the
     * sticker view to still exist, since it reads the tag without a null check.
     */
    public void destroy() {
        if (stickerImageView.getTag() != null) {
            ((Bitmap) stickerImageView.getTag()).recycle();
        }
        isVisible = false;
        parentLayout.removeView(stickerImageView);
        parentLayout.removeView(focusImageView);
        stickerImageView = null;
        focusImageView = null;

        if (focusBitmap != null) {
            focusBitmap.recycle();
            focusBitmap = null;
        }
    }


    /**
     * Draws two nested outlines on focusBitmap, so focusBitmap must already exist as setFocus
     * ensures. The outer one is light grey, 3 px wide and inset 1.5 px so the whole stroke stays
     * inside the bitmap; the inner one is faint black, 2 px wide and inset 4 px. For a 200 px
     * image the outer rectangle runs from 1.5 to 198.5.
     */
    public void drawFocusRect(boolean externalBorder) {
        Canvas canvas = new Canvas(focusBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint1 = new Paint();
        paint1.setColor(0xFFDEDEDE);
        paint1.setStrokeWidth(3);
        paint1.setStyle(Style.STROKE);

        Paint paint2 = new Paint();
        paint2.setColor(0x1E000000);
        paint2.setStrokeWidth(2);
        paint2.setStyle(Style.STROKE);

        canvas.drawRect(new RectF(1.5f, 1.5f, imageWidth - 1.5f, imageHeight - 1.5f), paint1);
        canvas.drawRect(new RectF(4, 4, imageWidth - 4, imageHeight - 4), paint2);
    }

    /**
     * Post-scales and translates the matrix returned by getImageMatrix, draws the view into the
     * given canvas, then sets that matrix back from the copy taken first.
     */
    public void drawSticker(Canvas canvas, float scaleRate, int tx, int ty) {
        if (stickerImageView != null) {
            Matrix temp = stickerImageView.getImageMatrix();
            Matrix imgMatrix = new Matrix(temp);
            temp.postScale(scaleRate, scaleRate);
            temp.postTranslate(tx, ty);
            stickerImageView.draw(canvas);
            temp.set(imgMatrix);
        }
    }

    /**
     * Snapshot of center, zoom and total rotation, in the form translate accepts.
     */
    public StickerInfo getCurrentInfo() {
        return new StickerInfo(this, center.x, center.y, zoomLevel, absRotateAngle);
    }

    /**
     * Size at the current zoom, truncated to int; height 200 at zoom 1.5 gives 300.
     */
    public int getEffectiveHeight() {
        return (int) (imageHeight * zoomLevel);
    }

    public int getEffectiveWidth() {
        return (int) (imageWidth * zoomLevel);
    }

    public int getParentHeight() {
        return parentLayout.getHeight();
    }

    public int getParentWidth() {
        return parentLayout.getWidth();
    }

    /**
     * Top-right corner of the zoomed box, rotated by absRotateAngle about the center and ignoring
     * the canvas scale; each half size is truncated by integer division. Center (100,100), size
     * 200, zoom 1, angle 0 gives (200,0).
     */
    public Point getRightTop() {
        pts[0] = center.x + (int) (imageWidth * zoomLevel) / 2;
        pts[1] = center.y - (int) (imageHeight * zoomLevel) / 2;
        matrix.reset();
        matrix.setRotate(absRotateAngle, center.x, center.y);
        matrix.mapPoints(pts);
        return new Point((int) pts[0], (int) pts[1]);
    }

    /**
     * Same as getRightTop for the bottom-right corner, with its own matrix and a local array.
     */
    public Point getRightBottom() {
        float[] pts = new float[2];
        pts[0] = center.x + (int) (imageWidth * zoomLevel) / 2;
        pts[1] = center.y + (int) (imageHeight * zoomLevel) / 2;
        matrix2.reset();
        matrix2.setRotate(absRotateAngle, center.x, center.y);
        matrix2.mapPoints(pts);
        return new Point((int) pts[0], (int) pts[1]);
    }

    /**
     * Maps the center through the canvas scale only, then truncates to int.
     */
    public Point getScaledCenter() {
        float[] scaledCenter = new float[2];
        scaledCenter[0] = center.x;
        scaledCenter[1] = center.y;
        scaleMatrix.mapPoints(scaledCenter);
        Point retCenter = new Point();
        retCenter.x = (int) scaledCenter[0];
        retCenter.y = (int) scaledCenter[1];
        return retCenter;
    }

    public float getScaledRadius() {
        return scaledRadius;
    }

    /**
     * Uses untruncated half sizes, unlike getRightTop, and writes into the shared scaledCoord
     * buffer.
     */
    public Point getScaledRightTop() {
        scaledCoord[0] = center.x + imageWidth * zoomLevel / 2;
        scaledCoord[1] = center.y - imageHeight * zoomLevel / 2;
        Matrix m = new Matrix();
        m.postConcat(scaleMatrix);
        m.setRotate(absRotateAngle, center.x, center.y);
        m.mapPoints(scaledCoord);
        return new Point((int) scaledCoord[0], (int) scaledCoord[1]);
    }

    public Point getScaledRightBottom() {
        scaledRightBottom[0] = center.x + imageWidth * zoomLevel / 2;
        scaledRightBottom[1] = center.y + imageHeight * zoomLevel / 2;
        Matrix m = new Matrix();
        m.postConcat(scaleMatrix);
        m.setRotate(absRotateAngle, center.x, center.y);
        m.mapPoints(scaledRightBottom);
        return new Point((int) scaledRightBottom[0], (int) scaledRightBottom[1]);
    }

    /**
     * Returns the focus overlay bitmap, which is null while the sticker is not focused.
     */
    public Bitmap getStickerBitmap() {
        return focusBitmap;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Drops the overlay and its bitmap; false only sets the view GONE so show can bring it back,
     * while true recycles and clears the image so show leaves it hidden.
     */
    public void hide(boolean isReleaseSticker) {
        if (stickerImageView != null) {
            isVisible = false;
            parentLayout.removeView(focusImageView);
            focusImageView = null;
            if (focusBitmap != null) {
                focusBitmap.recycle();
                focusBitmap = null;
            }

            if (!isReleaseSticker) {
                stickerImageView.setVisibility(View.GONE);
            } else {
                releaseBitmapInImageView();
            }
        }
    }

    /**
     * Clears the tag after recycling, so destroy's tag check finds nothing to recycle a second
     * time.
     */
    private void releaseBitmapInImageView() {
        Bitmap bitmap = (Bitmap) stickerImageView.getTag();
        if (bitmap != null) {
            bitmap.recycle();
        }
        stickerImageView.setTag(null);
        stickerImageView.setImageBitmap(null);
    }

    /**
     * Hidden stickers never match. The box ignores rotation: with center (100,100), size 200, zoom
     * 0.5 and canvas scale 2 about the origin, the box 50..150 maps to 100..300.
     */
    public boolean isContains(Point point) {

        if (!isVisible) {
            return false;
        } else {
            float w = imageWidth * zoomLevel / 2;
            float h = imageHeight * zoomLevel / 2;
            RectF rect = new RectF(center.x - w, center.y - h, center.x + w, center.y + h);
            scaleMatrix.mapRect(rect);
            return rect.contains(point.x, point.y);
        }
    }

    /**
     * Besides the hit test, stores the distance from the scaled center to the control in
     * scaledRadius and replaces the scaledCoord buffer.
     */
    public boolean isInRightTopPoint(Point point) {
        if (isVisible) {
            if (stickerImageView == null)
                return false;
            Point p = getScaledRightTop();
            scaledCoord = new float[2];
            scaledCoord[0] = p.x;
            scaledCoord[1] = p.y;
            scaleMatrix.mapPoints(scaledCoord);
            setScaledRadius(spacing(getScaledCenter(),
                    new Point((int) scaledCoord[0], (int) scaledCoord[1])));
            RectF rect = new RectF(scaledCoord[0] - TRANSLATE_BTN_SIZE / 2, scaledCoord[1] - TRANSLATE_BTN_SIZE / 2,
                    scaledCoord[0] + TRANSLATE_BTN_SIZE / 2, scaledCoord[1] + TRANSLATE_BTN_SIZE / 2);
            return rect.contains(point.x, point.y);
        } else {
            return false;
        }
    }

    /**
     * Same test for the bottom-right control, without updating scaledRadius.
     */
    public boolean isInRightBottomPoint(Point point) {
        if (isVisible) {
            if (stickerImageView == null)
                return false;
            Point p = getScaledRightBottom();
            scaledRightBottom = new float[2];
            scaledRightBottom[0] = p.x;
            scaledRightBottom[1] = p.y;
            scaleMatrix.mapPoints(scaledRightBottom);
            RectF rect = new RectF(scaledRightBottom[0] - TRANSLATE_BTN_SIZE / 2,
                    scaledRightBottom[1] - TRANSLATE_BTN_SIZE / 2,
                    scaledRightBottom[0] + TRANSLATE_BTN_SIZE / 2,
                    scaledRightBottom[1] + TRANSLATE_BTN_SIZE / 2);
            return rect.contains(point.x, point.y);
        } else {
            return false;
        }
    }

    /**
     * 判断是否使用已经痤的贴纸
     */
    public boolean isRecycled() {
        // Checks only visible stickers with an image name; a sticker released by hide(true) has no
        // drawable bitmap and reports false.
        if (imgUrl != null && isVisible) {
            Drawable drawable = stickerImageView.getDrawable();
            if (drawable != null && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap().isRecycled();
            }
        }
        return false;
    }

    /**
     * Offsets stickerMatrix and center by the same amount, so later rotations and zooms pivot on
     * the new center.
     */
    public void move(PointF pointF, boolean isFromScreen) {
        if (stickerImageView != null) {
            float[] matrixValues = new float[9];
            scaleMatrix.getValues(matrixValues);
            float x = pointF.x;
            float y = pointF.y;
            // 未标记时偏移量需除以当前缩放比例
            if (!isFromScreen) {
                // E.g. a 40 px drag at canvas scale 2 moves the sticker 20 units.
                x /= matrixValues[0];
                y /= matrixValues[4];
            }
            stickerMatrix.postTranslate(x, y);
            center.offset(x, y);
            updateDrawing();
        }
    }

    public void resetScale() {
        scaleMatrix.reset();
        updateDrawing();
    }

    /**
     * The first gesture call, with prevRotateAngle 0, only records the angle; later calls rotate
     * by the change, so 30 then 45 rotates by 15. A snapshot call applies rotateAngle minus
     * prevRotateAngle at once, leaves accumulatedRotateAngle unchanged and resets prevRotateAngle
     * to 0.
     */
    public void rotate(float rotateAngle, boolean isRecoverFromSnapshot) {
        if (stickerImageView != null) {
            float deltaAngle = rotateAngle - prevRotateAngle;
            if (isRecoverFromSnapshot || prevRotateAngle != 0) {
                stickerMatrix.postRotate(deltaAngle, center.x, center.y);
                absRotateAngle += deltaAngle;
                updateDrawing();
                if (!isRecoverFromSnapshot) {
                    accumulatedRotateAngle += deltaAngle;
                }
            }
            if (isRecoverFromSnapshot) {
                prevRotateAngle = 0;
            } else {
                prevRotateAngle = rotateAngle;
            }
        }
    }

    /**
     * atan2 yields degrees in -180..180; (0,0) to (10,10) gives 45.
     */
    public void rotate(Point firstPoint, Point point) {
        // 取这两个点在含物件横向垂直方向上的水平夹角值
        float rotateAngle = (float) Math.toDegrees(Math.atan2(point.y - firstPoint.y, point.x - firstPoint.x));
        rotate(rotateAngle, false);
    }


    /**
     * Animates the sticker and overlay together, and only while focused.
     */
    public void setAnimation(Animation anima) {
        if (stickerImageView != null && (hasFocus && focusImageView != null)) {
            stickerImageView.startAnimation(anima);
            focusImageView.startAnimation(anima);
        }
    }

    /**
     * Removes any old overlay and recycles its bitmap, then allocates a new ARGB_4444 bitmap of
     * image size even when unfocusing. Focusing draws the border, adds the overlay last so it sits
     * above the sticker with the sticker's current matrix, and places and shows the handler at the
     * unscaled rotated corners; unfocusing hides the handler and frees the new bitmap again.
     */
    public void setFocus(boolean isFocus) {
        if (stickerImageView == null)
            return;
        parentLayout.removeView(focusImageView);
        if (focusBitmap != null) {
            focusBitmap.recycle();
        }
        focusBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_4444);
        this.hasFocus = isFocus;
        if (focusBitmap != null) {
            if (isFocus) {
                drawFocusRect(false);
                focusImageView = new ImageView(parentLayout.getContext());
                focusImageView.setImageBitmap(focusBitmap);
                focusImageView.setScaleType(ImageView.ScaleType.MATRIX);
                focusImageView.setImageMatrix(stickerImageView.getImageMatrix());
                stickerImageView.bringToFront();
                parentLayout.addView(focusImageView, params);
                stickerHandler.setHandlerPosition(getRightTop());
                stickerHandler.setHandlerDeletePosition(getRightBottom());
                stickerHandler.bringToFront();
                stickerHandler.setHandlerVisibility(true);
            } else {
                stickerHandler.setHandlerVisibility(false);
                parentLayout.removeView(focusImageView);
                focusImageView = null;
                focusBitmap.recycle();
                focusBitmap = null;
            }
        }
    }

    public void setScaledRadius(float radius) {
        scaledRadius = radius;
    }

    public void show() {
        show(imgUrl);
    }

    public void showOriginal() {
        show(originalImgUrl);
    }

    /**
     * 初始移动
     */
    public void translate(StickerInfo stickerInfo) {
        // Moves by the center difference in unscaled units, then zooms so zoomLevel ends equal to
        // the multiplier, then applies the negated degree as a snapshot rotation. With zoomLevel 2
        // and multiplier 3 it calls zoom(1.5), leaving zoomLevel 3.
        if (stickerInfo != null) {
            move(new PointF(stickerInfo.centerX - center.x, stickerInfo.centerY - center.y), true);
            zoom(1 / (zoomLevel / stickerInfo.multiplier));
            rotate(-1 * stickerInfo.degree, true);
        }
    }

    public void zoom(float scale) {
        zoom(scale, center.x, center.y);
    }

    /**
     * zoomLevel is updated after the redraw, so handler positions set during that updateDrawing
     * still use the old zoom.
     */
    public void zoom(float scale, float pivotX, float pivotY) {
        if (stickerImageView != null) {
            stickerMatrix.postScale(scale, scale, pivotX, pivotY);
            updateDrawing();
            zoomLevel *= scale;
        }
    }

    /**
     * Collects the parent, handler and center plus an optional image, angle, canvas scale and
     * zoom; build turns them into a placed sticker.
     */
    public static class Builder {

        private String imgUrl;
        private float rotateAngle = 0.0f;
        private float screenSizeRatio = 1.0F;
        /**
         * 0 means no explicit zoom, so build keeps only the screen ratio cancelled by the canvas
         * scale.
         */
        private float zoomLevel = 0.0f;
        private ViewGroup parentLayout;
        private StickerHandler stickerHandler;
        private Point coord;
        private Matrix scaleMatrix;
        /**
         * Left at 0 the image is loaded by name.
         */
        private int imgIdentifier;

        public Builder(ViewGroup parentLayout, StickerHandler stickerHandler, Point coord) {
            this.parentLayout = parentLayout;
            this.stickerHandler = stickerHandler;
            this.coord = coord;
        }

        /**
         * Zooms by ratio divided by canvas scale, times zoom divided by ratio when a zoom is set.
         * With ratio 2, canvas scale 4 and zoom 3, scale = 0.5 * 1.5 = 0.75 and zoomLevel ends 2 *
         * 0.75 = 1.5. This divides the builder's own zoomLevel field, so each builder should build
         * only once.
         */
        public StickerObject build() {

            StickerObject stickerObject = new StickerObject(this);
            // The angle is stored for the corner math; stickerMatrix gets no rotation here.
            stickerObject.absRotateAngle = rotateAngle;

            stickerObject.scaleMatrix.set(scaleMatrix);
            float scale = stickerObject.zoomLevel / stickerObject.getScaleRate();

            if (zoomLevel != 0) {
                zoomLevel /= stickerObject.zoomLevel;
                scale *= zoomLevel;
            }

            stickerObject.zoom(scale);
            stickerObject.updateDrawing();
            return stickerObject;

        }

        public Builder imagePath(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public Builder rotateAngle(float rotateAngle) {
            this.rotateAngle = rotateAngle;
            return this;
        }

        public Builder scaleMatrix(Matrix matrix) {
            this.scaleMatrix = matrix;
            return this;
        }

        /**
         * Default 1; becomes the starting zoomLevel.
         */
        public Builder screenSizeRatio(float screenSizeRatio) {
            this.screenSizeRatio = screenSizeRatio;
            return this;
        }

        public Builder zoomLevel(float zoomLevel) {
            this.zoomLevel = zoomLevel;
            return this;
        }

        /**
         * A nonzero id makes the image name unused for loading.
         */
        public Builder imageId(int imageId) {
            this.imgIdentifier = imageId;
            return this;
        }
    }

}
