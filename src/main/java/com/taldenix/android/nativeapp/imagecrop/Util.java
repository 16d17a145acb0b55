package com.taldenix.android.nativeapp.imagecrop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the crop flow.
 */
public class Util {

	/**
	 * Scales the source so that it covers targetWidth x targetHeight and cuts the centre of that
	 * size out of it. Without scaleUp a smaller source is not enlarged, and the result is then at
	 * most the source's size. The source itself is returned when it already has the target size,
	 * so callers recycle it only when a new bitmap came back.
	 * 
	 * @param scaler
	 *            the matrix the scale is set on
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		if (sourceWidth == targetWidth && sourceHeight == targetHeight) {
			return source;
		}
		// Taking the larger ratio makes both sides reach the target. For example, 400x300 into
		// 200x200 gives max(0.5, 0.667) = 0.667, which is about 267x200.
		float scale = Math.max((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight);
		if (!scaleUp && scale > 1f) {
			scale = 1f;
		}
		Bitmap scaled = source;
		// At scale 1 no copy is made, so scaled may still be the caller's source.
		if (scale != 1f) {
			scaler.setScale(scale, scale);
			scaled = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, scaler, true);
		}
		int width = Math.min(targetWidth, scaled.getWidth());
		int height = Math.min(targetHeight, scaled.getHeight());
		// Halving the leftover centres the cut. With 267 - 200 = 67 the x offset is 33, so the odd
		// pixel falls on the right edge.
		Bitmap result = Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2,
				width, height);
		// The scaled copy is only an intermediate; the source stays the caller's.
		if (scaled != source && scaled != result) {
			scaled.recycle();
		}
		return result;
	}
}
