package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The "wipe the frost" effect: the frosted picture lies over the clear one, and the finger wipes
 * the frost away with the brush. The view shows both at the preview's scale; getBitmap gives the
 * result at the pictures' own size.
 */
public class XmasEffectSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** The kinds of cover. */
	public enum TYPE {
		ICE
	}

	/** Steps of the frost's alpha while it forms, one per frame. */
	private static final int FROST_STEP = 15;

	private Bitmap lower;
	private Bitmap upper;
	private Bitmap brush;
	private float scale = 1f;
	private boolean blockTouch;

	private Paint erasePaint;
	private Paint frostPaint;
	private int frostAlpha;

	private RenderThread renderThread;
	private volatile boolean dirty = true;

	/**
	 * @param lower the clear picture
	 * @param upper the frosted picture; a copy of it is wiped
	 * @param brush the shape one touch wipes away
	 * @param frostIn true to let the frost form over the clear picture, false to show it at once
	 */
	public XmasEffectSurfaceView(Context context, TYPE type, Bitmap lower, Bitmap upper, Bitmap brush,
			boolean frostIn) {
		super(context);
		this.lower = lower;
		// The copy is mutable ARGB_8888 so a Canvas can erase into it with alpha, and the caller's
		// bitmap is left untouched.
		this.upper = upper.copy(Bitmap.Config.ARGB_8888, true);
		this.brush = brush;
		erasePaint = new Paint();
		// DST_OUT clears the frost where the brush is opaque, so the clear picture shows through.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		frostPaint = new Paint();
		// Starting at 0 and rising by 15 a frame, the frost takes 17 frames to reach 255.
		frostAlpha = frostIn ? 0 : 255;
		getHolder().addCallback(this);
	}

	/**
	 * The ratio of the view to the pictures, e.g. 0.8 when the 600 px pictures are shown 480 px
	 * wide.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		dirty = true;
	}

	/**
	 * While blocked, touches pass through and wipe nothing.
	 */
	public void setBlockTouch(boolean blockTouch) {
		this.blockTouch = blockTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (blockTouch) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Points batched since the last event are wiped too, so a fast stroke leaves a line
			// rather than spaced dots.
			for (int i = 0; i < event.getHistorySize(); i++) {
				wipe(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			wipe(event.getX(), event.getY());
			break;
		}
		return true;
	}

	private void wipe(float x, float y) {
		// Shares the lock with drawPictures, so the render thread never draws the frost while it
		// is being erased.
		synchronized (this) {
			Canvas canvas = new Canvas(upper);
			// Touch points are in view pixels and are divided by scale to reach picture pixels. At
			// 0.8, x = 240 wipes around x = 300, with the brush centred there.
			canvas.drawBitmap(brush, x / scale - brush.getWidth() / 2, y / scale - brush.getHeight() / 2,
					erasePaint);
		}
		dirty = true;
	}

	/**
	 * The clear picture with what is left of the frost over it, at the pictures' size.
	 */
	public Bitmap getBitmap() {
		// Drawn at 1:1, so the result has the clear picture's size whatever the view's scale.
		Bitmap result = Bitmap.createBitmap(lower.getWidth(), lower.getHeight(), Bitmap.Config.ARGB_8888);
		drawPictures(new Canvas(result));
		return result;
	}

	private synchronized void drawPictures(Canvas canvas) {
		canvas.drawBitmap(lower, 0, 0, null);
		// One alpha covers the whole frost layer, so the wiped holes and the forming frost
		// combine.
		frostPaint.setAlpha(frostAlpha);
		canvas.drawBitmap(upper, 0, 0, frostPaint);
	}

	/**
	 * Stops drawing. The view is not used again afterwards.
	 */
	public void shutdown() {
		if (renderThread != null) {
			// Clearing running ends the loop, and the interrupt wakes the thread from its sleep,
			// after which it returns.
			renderThread.running = false;
			renderThread.interrupt();
			// A later surfaceCreated starts a fresh thread.
			renderThread = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new RenderThread();
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		dirty = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		shutdown();
	}

	private class RenderThread extends Thread {
		volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				if (frostAlpha < 255) {
					// Only the render thread changes frostAlpha after construction.
					frostAlpha = Math.min(255, frostAlpha + FROST_STEP);
					dirty = true;
				}
				if (dirty) {
					// Cleared before drawing, so a wipe that lands during this frame marks the
					// next one.
					dirty = false;
					Canvas canvas = getHolder().lockCanvas();
					// lockCanvas gives null while the surface is not available, and then nothing
					// is drawn.
					if (canvas != null) {
						try {
							// Clears the area outside the scaled pictures.
							canvas.drawColor(Color.BLACK);
							canvas.scale(scale, scale);
							drawPictures(canvas);
						} finally {
							// Posted in finally, so the surface is released even if drawing
							// throws.
							getHolder().unlockCanvasAndPost(canvas);
						}
					}
				}
				try {
					// At most one frame every 40 ms, about 25 per second.
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
