/*
 * Static helpers that build Android Paint objects and composite solid colors or bitmaps onto a
 * Canvas with Porter-Duff blend modes and color matrices, plus per-pixel routines for blur,
 * lookup-table mapping and soft-light blending. Overlay blending is built from two passes over a
 * base that must already be on the canvas: a darkened copy of the blend layer drawn with MULTIPLY,
 * then a lightened copy drawn with SCREEN, each rescaled by a color matrix. The per-pixel routines
 * read pixels into int arrays, rewrite each ARGB value, and build a new opaque bitmap. Three
 * methods recycle a bitmap passed in, so callers must not reuse it afterwards.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageEffectUtil {

	/**
	 * Used only for timing and validation messages at debug level.
	 */
	private static Logger logger = Logger.getInstance(ImageEffectUtil.class);

	/**
	 * The RGB rows are identity and the alpha row scales source alpha by alpha/255, so alpha 128
	 * turns a fully opaque pixel into one with alpha about 128.
	 */
	private static Paint getAlphaMatrixPaint(int alpha) {
		Paint dstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix dstColorMatrix = new ColorMatrix();
		dstColorMatrix.set(new float[] { 1, 0, 0, 0, 0,//
				0, 1, 0, 0, 0,//
				0, 0, 1, 0, 0,//
				0, 0, 0, alpha / 255f, 0 });
		dstPaint.setColorFilter(new ColorMatrixColorFilter(dstColorMatrix));
		return dstPaint;
	}

	public static void drawBitmapAlongPath(Canvas canvas, Bitmap bitmap,
			PathMeasure pathMeasure, float[] pos, float[] values, Paint paint) {
		// The step is 24% of the bitmap width, so stamps overlap heavily: a 50px bitmap on a 120px
		// path steps by 12 and stamps at 0, 12, ..., 108, ten times, and never at the exact end.
		float icon_width = bitmap.getWidth(), curStep = 0, stepInc = icon_width * .24f;
		for (; curStep < pathMeasure.getLength(); curStep += stepInc) {
			// pos and values are caller buffers of at least two floats, overwritten each step; the
			// tangent in values is not used here.
			pathMeasure.getPosTan(curStep, pos, values);
			// Subtracting half the size centers the bitmap on the path point; the halves use
			// integer division, so odd sizes round down.
			canvas.drawBitmap(bitmap, pos[0] - bitmap.getWidth() / 2, pos[1]
					- bitmap.getHeight() / 2, paint);
		}
	}

	public static Paint getDrawingPaintForIce() {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// MULTIPLY only darkens the destination by the drawn color; white leaves it unchanged.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		return mPaint;
	}

	public static Paint getDrawingPaintForWater(int width) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// The corner radius is half the stroke width by integer division, so width 9 gives radius
		// 4.
		mPaint.setPathEffect(new CornerPathEffect(width / 2));
		// Fully transparent white: under Android's MULTIPLY rule (alpha Sa*Da, color Sc*Dc) the
		// stroke turns the covered destination transparent rather than painting over it.
		mPaint.setColor(0x00FFFFFF);
		return mPaint;
	}

	private static Paint getColorMatrixPaint(float[] src) {
		Paint dstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix dstColorMatrix = new ColorMatrix();
		// A null array keeps the identity matrix, so the bitmap draws unchanged; otherwise it must
		// hold the 20 values of a row-major 4x5 color matrix.
		if (src != null) {
			dstColorMatrix.set(src);
		}
		dstPaint.setColorFilter(new ColorMatrixColorFilter(dstColorMatrix));
		return dstPaint;
	}

	// 设置饱和度
	public static Bitmap setSaturation(Bitmap bitmap, float saturationValue) {
		// A saturation of 0 gives grayscale and 1 keeps the colors; the result is a new ARGB_8888
		// bitmap the same size as the input.
		ColorMatrix cm = new ColorMatrix();// 生成矩阵对象
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建相关的 paint 对象
		cm.setSaturation(saturationValue);// 设置饱和度
		p.setColorFilter(new ColorMatrixColorFilter(cm));// 设置颜色矩阵过滤器
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(bitmap, 0, 0, p);// 画出经过处理后的 Bitmap
		return resultBitmap;// 返回目标资源的 Bitmap 对象
	}

	// 设置模糊效果
	@Deprecated
	public static Bitmap setBlur(Bitmap bmpSource, int Blur)
			throws InterruptedException {
		// Each pass replaces every channel value by the average of the same channel in the four
		// neighbours above, left, right and below; the raw arrays hold three ints (R, G, B) per
		// pixel.
		int[] pixels = new int[bmpSource.getWidth() * bmpSource.getHeight()];
		int[] pixelsRawSource = new int[bmpSource.getWidth()
				* bmpSource.getHeight() * 3];
		int[] pixelsRawNew = new int[bmpSource.getWidth()
				* bmpSource.getHeight() * 3];

		bmpSource.getPixels(pixels, 0, bmpSource.getWidth(), 0, 0,
				bmpSource.getWidth(), bmpSource.getHeight());

		// A Blur of zero or less skips all passes, so the result is just the source converted to
		// RGB_565. The interrupt check runs once per pass, letting a caller cancel a long blur
		// between passes.
		for (int k = 1; k <= Blur; k++) {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			int i;
			for (i = 0; i < pixels.length; i++) {
				pixelsRawSource[i * 3 + 0] = Color.red(pixels[i]);
				pixelsRawSource[i * 3 + 1] = Color.green(pixels[i]);
				pixelsRawSource[i * 3 + 2] = Color.blue(pixels[i]);
			}
			// Offset three channel values per pixel along one row plus one pixel, so the neighbour
			// reads at ±3 and ±width*3 stay inside the array; the row loop stops three rows early
			// for the same reason.
			int CurrentPixel = bmpSource.getWidth() * 3 + 3;

			for (i = 0; i < bmpSource.getHeight() - 3; i++) {
				for (int j = 0; j < bmpSource.getWidth() * 3; j++) {
					CurrentPixel += 1;
					int sumColor = pixelsRawSource[CurrentPixel
							- bmpSource.getWidth() * 3];
					sumColor += pixelsRawSource[CurrentPixel - 3];
					sumColor += pixelsRawSource[CurrentPixel + 3];
					sumColor += pixelsRawSource[CurrentPixel
							+ bmpSource.getWidth() * 3];

					// Integer division truncates before rounding, so 10+11+12+13 = 46 becomes 11.
					pixelsRawNew[CurrentPixel] = Math.round(sumColor / 4);
				}
			}
			// Pixels are rebuilt fully opaque, and the next pass reads these blurred values, so
			// passes compound.
			for (i = 0; i < pixels.length; i++) {
				pixels[i] = Color.rgb(pixelsRawNew[i * 3 + 0],
						pixelsRawNew[i * 3 + 1], pixelsRawNew[i * 3 + 2]);

			}
		}
		// RGB_565 drops alpha and reduces channel precision.
		Bitmap bmpReturn = Bitmap.createBitmap(bmpSource.getWidth(),
				bmpSource.getHeight(), Bitmap.Config.RGB_565);
		bmpReturn.setPixels(pixels, 0, bmpSource.getWidth(), 0, 0,
				bmpSource.getWidth(), bmpSource.getHeight());
		return bmpReturn;
	}

	public static Bitmap getBitmap(Resources resource, int drawableId) {
		return BitmapFactory.decodeResource(resource, drawableId);
	}

	public static Bitmap getRawBitmap(InputStream in) {
		// The stream is closed after decoding whatever the decode returns; a close failure is
		// rethrown unchecked.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public static void drawColor(Canvas canvas, String color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Color.parseColor throws IllegalArgumentException for an unrecognised string; the fill
		// covers only the canvas's current clip bounds with normal SRC_OVER drawing.
		paint.setColor(Color.parseColor(color));
		canvas.drawRect(canvas.getClipBounds(), paint);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap) {
		// The identity matrix draws the bitmap at the origin, unscaled.
		canvas.drawBitmap(bitmap, new Matrix(), new Paint());
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
		canvas.drawBitmap(bitmap, new Matrix(), getAlphaMatrixPaint(alpha));
	}

	public static void drawBitmap(Canvas canvas, Bitmap bitmap, float[] src) {
		canvas.drawBitmap(bitmap, new Matrix(), getColorMatrixPaint(src));
	}

	/**
	 * LIGHTEN keeps the larger value per channel, so "#ff808080" raises any channel below 128 to
	 * 128 and leaves brighter ones alone.
	 */
	public static void lightenColor(Canvas canvas, String color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(color));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		canvas.drawRect(canvas.getClipBounds(), paint);
	}

	public static void lightenBitmap(Canvas canvas, Bitmap bitmap) {
		lightenBitmap(canvas, bitmap, 255);
	}

	public static void lightenBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		// Paint alpha scales how strongly the bitmap takes part; the two-argument overloads pass
		// 255 for full strength.
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
	}

	public static void darkenColor(Canvas canvas, String color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(color));
		// DARKEN keeps the smaller value per channel, the mirror of lightenColor.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		canvas.drawRect(canvas.getClipBounds(), paint);
	}

	public static void darkenBitmap(Canvas canvas, Bitmap bitmap) {
		darkenBitmap(canvas, bitmap, 255);
	}

	public static void darkenBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
	}

	public static void screenColor(Canvas canvas, String color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(color));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		canvas.drawRect(canvas.getClipBounds(), paint);
	}

	public static void screenBitmap(Canvas canvas, Bitmap bitmap) {
		screenBitmap(canvas, bitmap, 255);
	}

	public static void screenBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
	}

	public static void srcOverBitmap(Canvas canvas, Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setAlpha(255);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
	}

	public static void srcOverBitmap2(Canvas canvas, Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setAlpha(255);
		// Only the top-left 600x600 region is copied, to the same position on the canvas.
		Rect rect = new Rect(0, 0, 600, 600);
		canvas.drawBitmap(bitmap, rect, rect, paint);
	}

	public static void dstOverBitmap(Canvas canvas, Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OVER puts the bitmap behind what is already drawn, so it shows only where the canvas
		// is transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		paint.setAlpha(255);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
	}

	public static void multiplyColor(Canvas canvas, String color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(color));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(canvas.getClipBounds(), paint);
	}

	public static void multiplyBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, new Matrix(), paint);
	}

	public static void overlayColor(Canvas canvas, Bitmap bitmap, String color) {
		// The base color must be drawn first, because both following passes blend with what is
		// already on the canvas.
		drawColor(canvas, color);
		canvas.drawBitmap(toOverlayMultiplyBitmap(bitmap), new Matrix(),
				getOverlayMultiplyMatrixPaint(255));
		canvas.drawBitmap(toOverlayScreenBitmap(bitmap), new Matrix(),
				getOverlayScreenMatrixPaint(255));
	}

	@Deprecated
	public static void overlayBitmap(Canvas canvas, Bitmap bitmap, Bitmap layer) {
		long start = System.currentTimeMillis();
		overlayBitmap(canvas, bitmap, layer, 255);
		logger.d("overlayTime:"
				+ Long.toString(System.currentTimeMillis() - start));
	}

	@Deprecated
	public static void overlayBitmap(Canvas canvas, Bitmap bitmap,
			Bitmap layer, int alpha) {
		
		// layer is the base; bitmap is the blend layer, and alpha scales both passes through the
		// color matrices.
		drawBitmap(canvas, layer);
		Bitmap temp = toOverlayMultiplyBitmap(bitmap);
		canvas.drawBitmap(temp, new Matrix(), getOverlayMultiplyMatrixPaint(alpha));
		// Each temporary is recycled as soon as it has been drawn, so only one is held at a time.
		temp.recycle();
		temp = toOverlayScreenBitmap(bitmap);
		canvas.drawBitmap(temp, new Matrix(), getOverlayScreenMatrixPaint(alpha));
		temp.recycle();
		System.gc();
	}

	private static Bitmap toOverlayMultiplyBitmap(Bitmap bitmap) {
		// Yields a copy of bitmap with every channel capped at 128. After
		// getOverlayMultiplyMatrixPaint doubles it, a channel of 64 multiplies the base by about
		// 0.5 and any channel of 128 or more becomes 255, which leaves the base unchanged.
		Bitmap temp = Bitmap.createBitmap(Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
		Canvas canvas = new Canvas(temp);
		drawBitmap(canvas, bitmap);
		darkenColor(canvas, "#ff808080");
		return temp;
	}

	/**
	 * Yields 0 where a channel is 128 or less and c-1 where it is above, so only the bright half
	 * takes part in the SCREEN pass. Example: 128 becomes 127, the lighten floor, and is zeroed;
	 * 200 becomes 199.
	 */
	private static Bitmap toOverlayScreenBitmap(Bitmap bitmap) {
		Bitmap temp = Bitmap.createBitmap(Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
		Canvas canvas = new Canvas(temp);
		// Subtracting 1 first moves 128 down onto the 127 floor set next, so mid-gray counts as
		// neutral.
		canvas.drawBitmap(bitmap, new Matrix(), getPreOverlayScreenMatrixPaint());
		lightenColor(canvas, "#ff7f7f7f");
		// The mask from a copy of temp is 0 wherever the channel sits at the 127 floor and 255
		// elsewhere; darkening by it zeroes the floor values and keeps the rest.
		darkenBitmap(canvas, toOverlayScreenDarkenBitmap(temp.copy(temp.getConfig(), true)), 255);
		return temp;
	}

	private static Bitmap toOverlayScreenDarkenBitmap(Bitmap bitmap) {
		Bitmap temp = Bitmap.createBitmap(Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
		Canvas canvas = new Canvas(temp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix colorMatrix = new ColorMatrix();
		// preConcat and then postConcat on an identity matrix applies the -127 offset before the
		// ×255 scale, so 127 maps to 0 and anything from 128 up is clamped to 255.
		colorMatrix.preConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, -127,
				0, 1, 0, 0, -127, 0, 0, 1, 0, -127, 0, 0, 0, 1, 0 }));
		colorMatrix.postConcat(new ColorMatrix(new float[] { 255, 0, 0, 0, 0,
				0, 255, 0, 0, 0, 0, 0, 255, 0, 0, 0, 0, 0, 1, 0 }));
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawBitmap(bitmap, new Matrix(), paint);
		return temp;
	}

	private static Paint getPreOverlayScreenMatrixPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix colorMatrix = new ColorMatrix(new float[] { 1, 0, 0, 0, -1,
				0, 1, 0, 0, -1, 0, 0, 1, 0, -1, 0, 0, 0, 1, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		return paint;
	}

	private static Paint getOverlayMultiplyMatrixPaint(int alpha) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Doubles the capped channels so the dark half spans the full range, and scales alpha by
		// alpha/255.
		ColorMatrix colorMatrix = new ColorMatrix(new float[] { 2, 0, 0, 0, 0,
				0, 2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, alpha / 255f, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		return paint;
	}

	private static Paint getOverlayScreenMatrixPaint(int alpha) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Maps the bright half v to 2v-255, so 199 becomes 143 and 0 stays clamped at 0, which
		// SCREEN treats as no change.
		ColorMatrix colorMatrix = new ColorMatrix(new float[] { 2, 0, 0, 0,
				-255, 0, 2, 0, 0, -255, 0, 0, 2, 0, -255, 0, 0, 0, alpha / 255f, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		return paint;
	}

	public static Bitmap toBlackWhiteBitmap(Bitmap bitmap) {
		Bitmap temp = Bitmap.createBitmap(Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
		Canvas canvas = new Canvas(temp);
		// The source is first overlaid onto a light gray base, then that result is overlaid onto a
		// dark gray base in overlayColor.
		overlayColor(canvas, toPreBlackWhiteBitmap(bitmap), "#ff313131");
		return temp;
	}

	private static Bitmap toPreBlackWhiteBitmap(Bitmap bitmap) {
		Bitmap temp = Bitmap.createBitmap(Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
		Canvas canvas = new Canvas(temp);

		// Same sequence as overlayColor, with a fixed light gray base.
		drawColor(canvas, "#ffe3e3e3");
		canvas.drawBitmap(toOverlayMultiplyBitmap(bitmap), new Matrix(),
				getOverlayMultiplyMatrixPaint(255));
		canvas.drawBitmap(toOverlayScreenBitmap(bitmap), new Matrix(),
				getOverlayScreenMatrixPaint(255));
		return temp;
	}

	public static Bitmap toGrayBitmap(Bitmap bitmap) {
		Bitmap temp = Bitmap.createBitmap(Bitmap.createBitmap(
				bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
		Canvas canvas = new Canvas(temp);
		canvas.drawBitmap(
				bitmap,
				new Matrix(),
				getColorMatrixPaint(new float[] { .4F, .4F, .4F, 0, 0, .4F, .4F,
						.4F, 0, 0, .4F, .4F, .4F, 0, 0, 0, 0, 0, 1f, 0 }));
		return temp;
	}

	@Deprecated
	public static Bitmap toFindTableBitmap(Bitmap src, Bitmap table) {

		long start = System.currentTimeMillis();
		// The table must be a 256x1 strip, one entry per possible channel value; invalid input
		// returns null and nothing is recycled.
		if (src == null || table == null || table.getWidth() != 256
				|| table.getHeight() != 1) {
			logger.d("table not valid");
			return null;
		}

		int[] tablePixels = new int[256];
		table.getPixels(tablePixels, 0, 256, 0, 0, 256, 1);
		int[] srcPixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(srcPixels, 0, src.getWidth(), 0, 0, src.getWidth(),
				src.getHeight());

		int temp;
		for (int i = 0; i < src.getHeight() * src.getWidth(); i++) {
			temp = 0xff000000;
			// Each channel indexes the table with its own value and takes the same channel from
			// that entry, so red 200 becomes the red part of entry 200; source alpha is replaced
			// by opaque.
			temp = temp | (tablePixels[(srcPixels[i] & 0x00ff0000) >> 16] & 0x00ff0000);
			temp = temp | (tablePixels[(srcPixels[i] & 0x0000ff00) >> 8] & 0x0000ff00);
			temp = temp | (tablePixels[(srcPixels[i] & 0x000000ff)] & 0x000000ff);
			srcPixels[i] = temp;
		}
		Bitmap bitmap = Bitmap.createBitmap(srcPixels, src.getWidth(),
				src.getHeight(), Bitmap.Config.ARGB_8888);
		logger.d("find table time:"
				+ Long.toString(System.currentTimeMillis() - start));
		// The table is recycled only on success, after its pixels were copied out.
		table.recycle();
		return bitmap;
	}

	@Deprecated
	public static Bitmap toFindTableSoftLightBitmap(Bitmap src, Bitmap table,
			Bitmap blur) {
		long start = System.currentTimeMillis();
		// blur must match src in size, because pixels are paired by array index.
		if (src == null || table == null || table.getWidth() != 256
				|| table.getHeight() != 1 || blur == null
				|| src.getWidth() != blur.getWidth()
				|| src.getHeight() != blur.getHeight()) {
			logger.d("not valid");
			return null;
		}

		int[] blurPixels = new int[blur.getWidth() * blur.getHeight()];
		blur.getPixels(blurPixels, 0, blur.getWidth(), 0, 0, blur.getWidth(),
				blur.getHeight());

		int[] tablePixels = new int[256];
		table.getPixels(tablePixels, 0, 256, 0, 0, 256, 1);

		int[] srcPixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(srcPixels, 0, src.getWidth(), 0, 0, src.getWidth(),
				src.getHeight());
		int temp;
		for (int i = 0; i < src.getHeight() * src.getWidth(); i++) {
			temp = 0xff000000;
			temp = temp | (tablePixels[(srcPixels[i] & 0x00ff0000) >> 16] & 0x00ff0000);
			temp = temp | (tablePixels[(srcPixels[i] & 0x0000ff00) >> 8] & 0x0000ff00);
			temp = temp | (tablePixels[(srcPixels[i] & 0x000000ff)] & 0x000000ff);
			
			// Same lookup as toFindTableBitmap, followed by an integer soft-light blend with the
			// matching blur pixel; neither input is recycled here.
			srcPixels[i] = computeSoftLightPixel2(temp, blurPixels[i]);

		}
		Bitmap bitmap = Bitmap.createBitmap(srcPixels, src.getWidth(),
				src.getHeight(), Bitmap.Config.ARGB_8888);
		logger.d("find table & soft light time:"
				+ Long.toString(System.currentTimeMillis() - start));
		return bitmap;
	}

	public static Bitmap toSoftLightBitmap(Bitmap src, Bitmap blur) {
		long start = System.currentTimeMillis();
		if (src == null || blur == null
				|| src.getWidth() != blur.getWidth()
				|| src.getHeight() != blur.getHeight()) {
			logger.d("blur not valid");
			return null;
		}
		int[] srcPixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(srcPixels, 0, src.getWidth(), 0, 0, src.getWidth(),
				src.getHeight());

		int[] blurPixels = new int[blur.getWidth() * blur.getHeight()];
		blur.getPixels(blurPixels, 0, blur.getWidth(), 0, 0, blur.getWidth(),
				blur.getHeight());

		int temp;
		for (int i = 0; i < src.getWidth() * src.getHeight(); i++) {
			temp = 0xff000000;
			// Dividing a masked channel by its full mask normalises it to 0..1, so red 0x80 gives
			// 0x800000/0xFF0000 ≈ 0.502. The float result is scaled back by 255 and truncated; the
			// shift binds tighter than |, so only the channel value is shifted into place.
			temp = temp
					| ((int) (computeSoftLightChannel(
							(srcPixels[i] & 0x00ff0000) / 16711680.0f,
							(blurPixels[i] & 0x00ff0000) / 16711680.0f) * 255.0f)) << 16;
			temp = temp
					| ((int) (computeSoftLightChannel(
							(srcPixels[i] & 0x0000ff00) / 65280.0f,
							(blurPixels[i] & 0x0000ff00) / 65280.0f) * 255.0f)) << 8;
			temp = temp
					| (int) (computeSoftLightChannel(
							(srcPixels[i] & 0x000000ff) / 255.0f,
							(blurPixels[i] & 0x000000ff) / 255.0f) * 255.0f);
			srcPixels[i] = temp;
		}
		Bitmap bitmap = Bitmap.createBitmap(srcPixels, src.getWidth(),
				src.getHeight(), Bitmap.Config.ARGB_8888);
		logger.d("softlight time:"
				+ Long.toString(System.currentTimeMillis() - start));
		// blur is recycled only on success; on invalid input it is left to the caller.
		blur.recycle();
		return bitmap;
	}

	private static float computeSoftLightChannel(float src, float blur) {
		// Below 0.5 the blend pulls src down by (1-2·blur)(src-src²); from 0.5 up it pushes src up
		// toward √src, and exactly 0.5 leaves src unchanged. Example: src 0.25, blur 1 gives
		// (0.5-0.25)+0.25 = 0.5. Results are clamped to 0..1.
		return (blur < 0.5f) ? Math.min(
				Math.max((2f * blur - 1) * (src - src * src) + src, 0), 1)
				: Math.min(Math.max((2f * blur - 1) * ((float) Math.sqrt(src) - src) + src, 0), 1);
	}

	private static int computeSoftLightChannel(int src, int blur) {
		// Integer form of the float blend on 0..255 values, where 2·blur-256 is zero at 128.
		// Example: blur 0, src 128 gives -256·(32768-16384)/65536+128 = 64, matching the float
		// result 0.25·255.
		return (blur <= 127) ? Math.min(
				Math.max((blur * 2 - 256) * (src * 256 - src * src) / 65536
						+ src, 0), 255)
				: Math.min(
						Math.max((blur * 2 - 256)
								* ((int) Math.sqrt(src) * 16 - src) / 256
								+ src, 0), 255);
	}

	private static int computeSoftLightPixel2(int src, int blur) {
		// Splits both pixels into channels, blends each pair, and reassembles an opaque pixel,
		// dropping both input alphas.
		int temp = 0xff000000;
		temp = temp
				| (computeSoftLightChannel((src & 0x00ff0000) >> 16,
						(blur & 0x00ff0000) >> 16) << 16);
		temp = temp
				| (computeSoftLightChannel((src & 0x0000ff00) >> 8,
						(blur & 0x0000ff00) >> 8) << 8);
		temp = temp
				| computeSoftLightChannel((src & 0x000000ff), (blur & 0x000000ff));
		return temp;
	}

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality argument has no effect. Compression finishes before the
    	// optional recycle, so recycling cannot affect the bytes already written.
    	bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    	if (needRecycle) {
    		bmp.recycle();
    	}
    	byte[] result = output.toByteArray();
    	  try
    	  {
    	     // Closing a ByteArrayOutputStream has no effect; a failure is only printed.
    	     output.close();
    	  }
    	  catch(Exception e)
    	  {
    	     e.printStackTrace();
    	  }
    	return result;
    }

}
