/*
 * Applies image effects and blend modes to Android bitmaps by handing their pixels to native
 * routines in the nativeeffectjni library. Each public effect method follows the same path. It
 * checks its inputs and returns null if they fail, then copies each bitmap into an int array of
 * packed ARGB pixels with getPixels. It then calls one private native method with those arrays and
 * the pixel count, and wraps the returned array in a new ARGB_8888 bitmap the size of the first
 * input. The only instance state is a logger used to time some effects.
 */
package com.taldenix.android.nativeapp.commons;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

public class NativeEffect {
	static {
        // Runs once when the class is first initialised, and every native method below depends on
        // it. If the library cannot be loaded, class initialisation fails before any method can
        // run.
        System.loadLibrary("nativeeffectjni");
    }

	private Logger logger = Logger.getInstance(getClass());

	/**
	 * Blurs by calling the native pass time times, each call feeding the previous result back in
	 * with its own count of 1. A time of 0 or less returns an unblurred copy, and a null or
	 * recycled source returns null.
	 */
	public Bitmap doGaussianInC(Bitmap src, int time) {

		if (src == null || src.isRecycled()) {
			return null;
		}
		// Holds one int per pixel in row-major order with a stride equal to the width. A 100x50
		// bitmap gives 5000 entries, and that count is also the length passed to native code.
		int[] data = new int[src.getWidth() * src.getHeight()];
		src.getPixels(data, 0, src.getWidth(), 0, 0, src.getWidth(),
				src.getHeight());

		for (int i = 0; i < time; i++) {
			data = doGaussianEffect(data, src.getWidth(), data.length, 1);
		}

		return Bitmap.createBitmap(data, src.getWidth(), src.getHeight(),
				Config.ARGB_8888);
	}
	
	/**
	 * Uses the same repeated single-pass scheme as doGaussianInC, but with the native sharpen
	 * routine.
	 */
	public Bitmap doSharpenInC(Bitmap src, int time) {

		if (src == null || src.isRecycled()) {
			return null;
		}
		int[] data = new int[src.getWidth() * src.getHeight()];
		src.getPixels(data, 0, src.getWidth(), 0, 0, src.getWidth(),
				src.getHeight());

		for (int i = 0; i < time; i++) {
			data = doSharpenEffect(data, src.getWidth(), data.length, 1);
		}

		return Bitmap.createBitmap(data, src.getWidth(), src.getHeight(),
				Config.ARGB_8888);
	}

	/**
	 * Callers must pass three non-null bitmaps of the same size. No input is checked here, and all
	 * three arrays are sized and strided from blurBitmap, so getPixels on the other two only fits
	 * when they share blurBitmap's width and height.
	 */
	public Bitmap doGuassianSrcOverOverlayInC(Bitmap blurBitmap,
			Bitmap overlayBitmap, Bitmap backgroundBitmap) {
		int len = blurBitmap.getWidth() * blurBitmap.getHeight();
		int w = blurBitmap.getWidth();
		int[] blurData = new int[len];
		int[] overlayData = new int[len];
		int[] backgroundData = new int[len];
		blurBitmap.getPixels(blurData, 0, w, 0, 0, w, blurBitmap.getHeight());
		overlayBitmap.getPixels(overlayData, 0, w, 0, 0, w,
				overlayBitmap.getHeight());
		backgroundBitmap.getPixels(backgroundData, 0, w, 0, 0, w,
				backgroundBitmap.getHeight());
		int[] retData = doGaussianDstOverOverlay(blurData, overlayData,
				backgroundData, len, w);
		// Requests a collection once the native call has returned and before the output bitmap is
		// allocated.
		System.gc();
		return Bitmap.createBitmap(retData, w, blurBitmap.getHeight(),
				Config.ARGB_8888);

	}

	/**
	 * Maps every pixel through a 256-entry lookup table read from sourceTable's pixels. Returns
	 * null if either bitmap is null or recycled.
	 */
	public Bitmap doTableInC(Bitmap bitmap, Bitmap sourceTable) {
		if (bitmap == null 
				|| bitmap.isRecycled()
				|| sourceTable == null
				|| sourceTable.isRecycled()) {
			return null;
		}

		int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		// The table array is fixed at 256 entries and getPixels copies all of sourceTable into it,
		// so sourceTable may hold at most 256 pixels, for example 256x1.
		int[] table = new int[256];
		sourceTable.getPixels(table, 0, sourceTable.getWidth(), 0, 0,
				sourceTable.getWidth(), sourceTable.getHeight());

		int[] ret = doTable(data, data.length, table);
		System.gc();

		return Bitmap.createBitmap(ret, bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);

	}

	/**
	 * Blends bitmap with filter in native code and passes opct through as the alpha argument.
	 * filter's array is sized from its own dimensions, but only bitmap's pixel count goes to
	 * native code as the length.
	 */
	public Bitmap doMultiplyInC(Bitmap bitmap, Bitmap filter, int opct) {

		if (bitmap == null 
				|| bitmap.isRecycled()
				|| filter == null
				|| filter.isRecycled()) {
			return null;
		}
		int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		int[] filterData = new int[filter.getWidth() * filter.getHeight()];
		filter.getPixels(filterData, 0, filter.getWidth(), 0, 0,
				filter.getWidth(), filter.getHeight());
		int[] ret = doMultiply(data, filterData, data.length, opct);
		System.gc();
		return Bitmap.createBitmap(ret, bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);
	}

	/**
	 * Applies a soft-light blend driven by a 256-entry table. Unlike doTableInC, it requires the
	 * table to be exactly 256x1 and the overlay and background to match in size, and returns null
	 * otherwise. The elapsed milliseconds are logged at debug level.
	 */
	public Bitmap doTableSoftLightInC(Bitmap overlayBitmap,
			Bitmap foregroundTable, Bitmap backgroundBitmap) {
		long time = System.currentTimeMillis();

		if (overlayBitmap == null
				|| foregroundTable == null
				|| backgroundBitmap == null
				|| overlayBitmap.getWidth() != backgroundBitmap.getWidth()
				|| overlayBitmap.getHeight() != backgroundBitmap.getHeight()
				|| foregroundTable.getHeight() != 1 // 看看这个表长度对不对？256
				|| foregroundTable.getWidth() != 256) {
			return null;
		}

		// 取出三个bitmap的相关数据
		int length = overlayBitmap.getWidth() * overlayBitmap.getHeight();
		int[] mOverlayBitmapData = new int[length];
		int[] mForegroundTableData = new int[256];
		int[] mBackgroundBitmapData = new int[backgroundBitmap.getWidth()
				* backgroundBitmap.getHeight()];

		overlayBitmap.getPixels(mOverlayBitmapData, 0,
				overlayBitmap.getWidth(), 0, 0, overlayBitmap.getWidth(),
				overlayBitmap.getHeight());
		// Reads the single table row with a stride of 256, which matches the 256x1 size checked
		// above.
		foregroundTable.getPixels(mForegroundTableData, 0, 256, 0, 0, 256, 1);
		backgroundBitmap.getPixels(mBackgroundBitmapData, 0,
				backgroundBitmap.getWidth(), 0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());

		// The native argument order here is overlay pixels, then table, then background.
		int[] ret = doTableSoftLight(mOverlayBitmapData, mForegroundTableData,
				mBackgroundBitmapData, overlayBitmap.getWidth()
						* overlayBitmap.getHeight());

		System.gc();
		Bitmap b = Bitmap.createBitmap(ret, overlayBitmap.getWidth(),
				overlayBitmap.getHeight(), Config.ARGB_8888);

		logger.d("new table soft light:" + Long.toString(System.currentTimeMillis() - time));
		return b;
	}

	/**
	 * Uses the same checks, array setup and timing as doTableSoftLightInC, but a different native
	 * blend.
	 */
	public Bitmap doBlackWhiteOverlayTableInC(Bitmap overlayBitmap,
			Bitmap foregroundTable, Bitmap backgroundBitmap) {
		long time = System.currentTimeMillis();
		if (overlayBitmap == null
				|| foregroundTable == null
				|| backgroundBitmap == null
				|| overlayBitmap.getWidth() != backgroundBitmap.getWidth()
				|| overlayBitmap.getHeight() != backgroundBitmap.getHeight()
				|| foregroundTable.getHeight() != 1 // 看看这个表长度对不对？256
				|| foregroundTable.getWidth() != 256) {
			return null;
		}

		// 取出三个bitmap的相关数据
		int length = overlayBitmap.getWidth() * overlayBitmap.getHeight();
		int[] mOverlayBitmapData = new int[length];
		int[] mForegroundTableData = new int[256];
		int[] mBackgroundBitmapData = new int[backgroundBitmap.getWidth()
				* backgroundBitmap.getHeight()];

		overlayBitmap.getPixels(mOverlayBitmapData, 0,
				overlayBitmap.getWidth(), 0, 0, overlayBitmap.getWidth(),
				overlayBitmap.getHeight());
		foregroundTable.getPixels(mForegroundTableData, 0, 256, 0, 0, 256, 1);
		backgroundBitmap.getPixels(mBackgroundBitmapData, 0,
				backgroundBitmap.getWidth(), 0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());

		// The order differs from doTableSoftLight: background pixels come before the table.
		int[] ret = doBlackWhiteOverlayFindTable(mOverlayBitmapData,
				mBackgroundBitmapData, mForegroundTableData,
				overlayBitmap.getWidth() * overlayBitmap.getHeight());

		System.gc();
		Bitmap b = Bitmap.createBitmap(ret, overlayBitmap.getWidth(),
				overlayBitmap.getHeight(), Config.ARGB_8888);
		logger.d("black-white overlay table:" + Long.toString(System.currentTimeMillis()
				- time));

		return b;
	}

	/**
	 * Four-input variant: the overlay and both backgrounds must share one size and the table must
	 * be 256x1, otherwise it returns null. Unlike the three-input methods, it is neither timed nor
	 * logged.
	 */
	public Bitmap doOverlayTableMultiplyInC(Bitmap overlayBitmap,
			Bitmap foregroundTable, Bitmap overlayBackgroundBitmap,
			Bitmap multiplyBackgroundBitmap) {
		if (overlayBitmap == null
				|| foregroundTable == null
				|| overlayBackgroundBitmap == null
				|| overlayBitmap.getWidth() != overlayBackgroundBitmap
						.getWidth()
				|| overlayBitmap.getHeight() != overlayBackgroundBitmap
						.getHeight() || multiplyBackgroundBitmap == null
				|| overlayBitmap.getWidth() != multiplyBackgroundBitmap
						.getWidth()
				|| overlayBitmap.getHeight() != multiplyBackgroundBitmap
						.getHeight() || foregroundTable.getHeight() != 1 // 看看这个表长度对不对？256
				|| foregroundTable.getWidth() != 256) {
			return null;
		}

		// 取出四个bitmap的相关数据
		int length = overlayBitmap.getWidth() * overlayBitmap.getHeight();
		int[] mOverlayBitmapData = new int[length];
		int[] mForegroundTableData = new int[256];
		int[] mOverlayBackgroundBitmapData = new int[overlayBackgroundBitmap
				.getWidth() * overlayBackgroundBitmap.getHeight()];
		int[] mMultiplyBackgroundBitmapData = new int[multiplyBackgroundBitmap
				.getWidth() * multiplyBackgroundBitmap.getHeight()];

		overlayBitmap.getPixels(mOverlayBitmapData, 0,
				overlayBitmap.getWidth(), 0, 0, overlayBitmap.getWidth(),
				overlayBitmap.getHeight());
		foregroundTable.getPixels(mForegroundTableData, 0, 256, 0, 0, 256, 1);
		overlayBackgroundBitmap.getPixels(mOverlayBackgroundBitmapData, 0,
				overlayBackgroundBitmap.getWidth(), 0, 0,
				overlayBackgroundBitmap.getWidth(),
				overlayBackgroundBitmap.getHeight());
		multiplyBackgroundBitmap.getPixels(mMultiplyBackgroundBitmapData, 0,
				multiplyBackgroundBitmap.getWidth(), 0, 0,
				multiplyBackgroundBitmap.getWidth(),
				multiplyBackgroundBitmap.getHeight());

		// The native order is overlay, overlay background, table, then multiply background, which
		// is not this method's parameter order, so keep it when editing either side.
		int[] ret = doOverlayFindTableMultiply(mOverlayBitmapData,
				mOverlayBackgroundBitmapData, mForegroundTableData,
				mMultiplyBackgroundBitmapData, overlayBitmap.getWidth()
						* overlayBitmap.getHeight());

		System.gc();
		return Bitmap.createBitmap(ret, overlayBitmap.getWidth(),
				overlayBitmap.getHeight(), Config.ARGB_8888);
	}

	/**
	 * Uses the same checks and data path as doTableSoftLightInC, passing arrays to the native
	 * overlay-table routine in overlay, table, background order.
	 */
	public Bitmap doOverlayTableInC(Bitmap overlayBitmap,
			Bitmap foregroundTable, Bitmap backgroundBitmap) {
		long time = System.currentTimeMillis();

		if (overlayBitmap == null
				|| foregroundTable == null
				|| backgroundBitmap == null
				|| overlayBitmap.getWidth() != backgroundBitmap.getWidth()
				|| overlayBitmap.getHeight() != backgroundBitmap.getHeight()
				|| foregroundTable.getHeight() != 1 // 看看这个表长度对不对？256
				|| foregroundTable.getWidth() != 256) {
			return null;
		}

		// 取出三个bitmap的相关数据
		int length = overlayBitmap.getWidth() * overlayBitmap.getHeight();
		int[] mOverlayBitmapData = new int[length];
		int[] mForegroundTableData = new int[256];
		int[] mBackgroundBitmapData = new int[backgroundBitmap.getWidth()
				* backgroundBitmap.getHeight()];

		overlayBitmap.getPixels(mOverlayBitmapData, 0,
				overlayBitmap.getWidth(), 0, 0, overlayBitmap.getWidth(),
				overlayBitmap.getHeight());
		foregroundTable.getPixels(mForegroundTableData, 0, 256, 0, 0, 256, 1);
		backgroundBitmap.getPixels(mBackgroundBitmapData, 0,
				backgroundBitmap.getWidth(), 0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());

		int[] ret = doOverlayTable(mOverlayBitmapData, mForegroundTableData,
				mBackgroundBitmapData, overlayBitmap.getWidth()
						* overlayBitmap.getHeight());

		System.gc();
		Bitmap b = Bitmap.createBitmap(ret, overlayBitmap.getWidth(),
				overlayBitmap.getHeight(), Config.ARGB_8888);
		logger.d("overlay table:" + (System.currentTimeMillis() - time));
		return b;
	}

	/**
	 * Blends two bitmaps of equal size with no table. Returns null if either is null or their
	 * sizes differ; recycled state is not checked.
	 */
	public Bitmap doOverlayInC(Bitmap overlayBitmap, Bitmap backgroundBitmap) {
		long time = System.currentTimeMillis();
		if (overlayBitmap == null
				|| backgroundBitmap == null
				|| overlayBitmap.getWidth() != backgroundBitmap.getWidth()
				|| overlayBitmap.getHeight() != backgroundBitmap.getHeight()) {
			return null;
		}
		// 取出两个bitmap的相关数据
		int[] mOverlayBitmapData = new int[overlayBitmap.getWidth()
				* overlayBitmap.getHeight()];
		int[] mBackgroundBitmapData = new int[backgroundBitmap.getWidth()
				* backgroundBitmap.getHeight()];

		overlayBitmap.getPixels(mOverlayBitmapData, 0,
				overlayBitmap.getWidth(), 0, 0, overlayBitmap.getWidth(),
				overlayBitmap.getHeight());
		backgroundBitmap.getPixels(mBackgroundBitmapData, 0,
				backgroundBitmap.getWidth(), 0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());

		int[] ret = doOverlay(mOverlayBitmapData, mBackgroundBitmapData,
				overlayBitmap.getWidth() * overlayBitmap.getHeight());

		System.gc();
		Bitmap b = Bitmap.createBitmap(ret, overlayBitmap.getWidth(),
				overlayBitmap.getHeight(), Config.ARGB_8888);
		logger.d("overlay:" + (System.currentTimeMillis() - time));
		return b;
	}

	/**
	 * Computes one colour channel as Base + Overlay - Base*Overlay/255 using integer division,
	 * clamped to 0..255. For example, 128 and 128 give 256 - 16384/255 = 256 - 64 = 192, and 255
	 * and 255 give 510 - 255 = 255. For inputs already in 0..255 the clamp never changes the
	 * result.
	 */
	int computeScreenChannel(int Base, int Overlay) {
		int value = Base + Overlay - Base * Overlay / 255;
		if (value < 0)
			value = 0;
		else if (value > 255)
			value = 255;
		return value;
	}

	/**
	 * 提供调用JNI的方法
	 */

    public Bitmap doSunshineMask(Bitmap originalBitmap, Bitmap sunShineBitmap) {
		
		//确保两个bitmap的长宽一致
		if(originalBitmap == null || sunShineBitmap == null || originalBitmap.getWidth() != sunShineBitmap.getWidth() || originalBitmap.getHeight() != sunShineBitmap.getHeight())
		{
			return null;
		}
		// The original image is the base array and sunShineBitmap the overlay of the native
		// doScreen call. Width, height and length come from the original, which the check above
		// has shown to equal the sunshine bitmap's size.
		int w = originalBitmap.getWidth();
		int h = originalBitmap.getHeight();
		int length = w * h;
		
		int[] b_pixels = new int[w * h];
		int[] a_pixels = new int[w * h];
		
		originalBitmap.getPixels(b_pixels, 0, w, 0, 0, w, h);     //bitmap 转数组, b_pixels是存放bitmap数据的数组  底图
		sunShineBitmap.getPixels(a_pixels, 0, w, 0, 0, w, h);
		// 调用C方法
	
		int[] pixels = doScreen(b_pixels, a_pixels, length);
		
		System.gc();
		
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Each native method takes packed ARGB arrays plus a pixel count and returns an array that the
	 * wrappers pass to createBitmap. That array must hold at least width*height ints, since that
	 * many are read. The callers above always pass 1 as time.
	 */
	private native int[] doSharpenEffect(int[] data, int width, int length, int time);

	private native int[] doGaussianEffect(int[] data, int width, int length,
			int time);

	private native int[] doGaussianDstOverOverlay(int[] blur, int[] overlay,
			int[] background, int len, int w);

	private native int[] doBlackWhite(int[] data, int len);

	private native int[] doTable(int[] data, int len, int[] table);

	private native int[] doMultiply(int[] data, int[] filter, int len, int alpha);

	private native int[] doScreen(int[] base_pixels, int[] overlay_pixels,
			int length);

	private native int[] doTableSoftLight(int[] base_pixels, int[] table_pixels,
			int[] overlay_pixels, int length);

	private native int[] doBlackWhiteOverlayFindTable(int[] base_pixels,
			int[] overlay_pixels, int[] table_pixels, int length);

	private native int[] doOverlayFindTableMultiply(int[] base_pixels,
			int[] overlay1_pixels, int[] table_pixels, int[] overlay2_pixels,
			int length);

	private native int[] doOverlayTable(int[] base_pixels, int[] table_pixels,
			int[] overlay_pixels, int length);

	private native int[] doOverlay(int[] base_pixels, int[] overlay_pixels,
			int length);

	public native int test(int d);

	@Deprecated
	public native void init();

	@Deprecated
	public native void clean();

}
