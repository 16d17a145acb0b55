/*
 * Decodes the picture into one bitmap, which both the screen and its CropView use, and writes out
 * the part inside the frame. CropView works in view coordinates: onSizeChanged fits the bitmap
 * into imageRect and places the largest centred frame, touches move or resize that frame inside
 * imageRect, and getCropRect maps it back to bitmap pixels for saveAndGoOn. The bitmap lives until
 * onDestroy recycles it, where the exit receiver registered in onCreate is also unregistered.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picked or captured picture. The picture comes as "sourceUri" or as a file path in
 * "source"; the crop frame keeps the aspectX:aspectY shape and can be moved and, from its lower
 * right corner, resized. Saving writes the cropped part, scaled to outputX x outputY, to
 * EXTRA_OUTPUT in outputFormat, and hands it on to ImageEffectActivity with the caller's
 * "from_activity" and "IS_FROM_MAIN".
 */
public class CropImageActivity extends Activity {
	private Logger logger = Logger.getInstance(getClass());

	/** Longest side a picture is decoded at; larger ones are sampled down. */
	private static final int MAX_SIDE = 1200;

	private Bitmap bitmap;
	private CropView cropView;
	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		// A null result, from an unreadable source or a decoding error, closes the screen with a
		// toast before any view uses the bitmap.
		bitmap = loadBitmap();
		if (bitmap == null) {
			Toast.makeText(this, R.string.message_operation_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cropView = new CropView(this, bitmap, getIntent().getIntExtra("aspectX", 1),
				getIntent().getIntExtra("aspectY", 1));
		((ViewGroup) findViewById(R.id.crop_image_holder)).addView(cropView);

		Button discardButton = (Button) findViewById(R.id.crop_discard);
		discardButton.setText(R.string.text_cancel);
		discardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button saveButton = (Button) findViewById(R.id.crop_save);
		saveButton.setText(R.string.text_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndGoOn();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Decodes in two passes so a large picture is never loaded at full size: the first reads only
	 * the bounds, the second decodes at a power-of-two sample size. For 4000x3000, 4000/1 and
	 * 4000/2=2000 are over 1200 but 4000/4=1000 is not, so it decodes at about 1000x750.
	 */
	private Bitmap loadBitmap() {
		try {
			Uri sourceUri = getIntent().getParcelableExtra("sourceUri");
			String source = getIntent().getStringExtra("source");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(sourceUri, source, options);
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			// Fresh options, so the second pass decodes pixels and not just bounds.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return decode(sourceUri, source, options);
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * sourceUri is used when both are given; the stream is closed even when decoding throws.
	 */
	private Bitmap decode(Uri sourceUri, String source, BitmapFactory.Options options) throws Exception {
		if (sourceUri != null) {
			InputStream is = getContentResolver().openInputStream(sourceUri);
			try {
				return BitmapFactory.decodeStream(is, null, options);
			} finally {
				is.close();
			}
		}
		return BitmapFactory.decodeFile(source, options);
	}

	private void saveAndGoOn() {
		Intent intent = getIntent();
		Rect crop = cropView.getCropRect();
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		// The output is exactly outputX x outputY; the crop is stretched into it with bitmap
		// filtering, so a 750x750 crop into 300x300 is scaled down by 2.5.
		Bitmap output = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		new Canvas(output).drawBitmap(bitmap, crop, new Rect(0, 0, outputX, outputY), new Paint(
				Paint.FILTER_BITMAP_FLAG));
		Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			FileOutputStream out = new FileOutputStream(outputUri.getPath());
			// The format is looked up by enum name such as JPEG or PNG; a missing or unknown name
			// throws and ends in the catch, which shows a toast and keeps the screen open.
			output.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra("outputFormat")), 100, out);
			out.close();
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
			Toast.makeText(this, R.string.message_operation_failed, Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// The output bitmap is freed whether writing worked or not.
			output.recycle();
		}

		Intent effectIntent = new Intent(this, ImageEffectActivity.class);
		effectIntent.putExtra(ActivityUtil.KEY_IMAGE_PROCESS, outputUri.getPath());
		effectIntent.putExtra(ActivityUtil.KEY_FROM_ACTIVITY, intent.getStringExtra("from_activity"));
		effectIntent.putExtra("IS_FROM_MAIN", intent.getBooleanExtra("IS_FROM_MAIN", false));
		startActivity(effectIntent);
		// Finishing after the start takes the crop screen off the back stack.
		finish();
	}

	/**
	 * Shows the picture fitted in the view, with the crop frame over it and the rest dimmed.
	 */
	private static class CropView extends View {
		/** Touches this close to the lower right corner resize the frame, in pixels. */
		private static final int CORNER = 48;

		private Bitmap bitmap;
		private int aspectX, aspectY;
		private RectF imageRect = new RectF();
		/** The frame in view coordinates; set on the first layout. */
		private RectF frame;
		private Paint framePaint = new Paint();
		private Paint dimPaint = new Paint();
		private float lastX, lastY;
		/**
		 * Decided on ACTION_DOWN and kept for the whole gesture.
		 */
		private boolean resizing;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
			framePaint.setColor(Color.WHITE);
			dimPaint.setColor(0x88000000);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the bitmap uniformly and centres it: a 1000x750 bitmap in a 1080x1500 view gets
			// s=min(1.08, 2.0)=1.08, so imageRect is (0,345,1080,1155); with 1:1 the frame would
			// be 1080 high, over 810, so it becomes 810x810 at (135,345,945,1155).
			float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * s, ih = bitmap.getHeight() * s;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// The largest frame of the asked shape that fits, centred.
			float fw = imageRect.width(), fh = fw * aspectY / aspectX;
			if (fh > imageRect.height()) {
				fh = imageRect.height();
				fw = fh * aspectX / aspectY;
			}
			frame = new RectF(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
					imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, null);
			// frame is null until the first onSizeChanged, so before that only the picture is
			// drawn.
			if (frame == null) {
				return;
			}
			// Full-width bands above and below the frame, side bands only between its top and
			// bottom, so no area is dimmed twice.
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
			canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
			canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
			canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch within 48 px of the lower right corner on both axes resizes; any other
				// touch moves the frame.
				resizing = Math.abs(x - frame.right) < CORNER && Math.abs(y - frame.bottom) < CORNER;
				break;
			case MotionEvent.ACTION_MOVE:
				if (resizing) {
					// Keeps the shape: the width follows the finger, the height follows the width.
					float w = Math.max(CORNER * 2, Math.min(x - frame.left, imageRect.right - frame.left));
					float h = w * aspectY / aspectX;
					// With 1:1 and the frame at (135,345), a finger at x=1000 gives w=min(865,
					// 945)=865; 345+865 passes 1155, so h and w become 810.
					if (frame.top + h > imageRect.bottom) {
						h = imageRect.bottom - frame.top;
						w = h * aspectX / aspectY;
					}
					frame.right = frame.left + w;
					frame.bottom = frame.top + h;
				} else {
					// Each step is clamped so no edge leaves imageRect: a 200 px drag right of a
					// frame ending at 945 gives min(200, 1080-945)=135, stopping it at the right
					// edge.
					float dx = Math.max(imageRect.left - frame.left, Math.min(x - lastX, imageRect.right - frame.right));
					float dy = Math.max(imageRect.top - frame.top, Math.min(y - lastY, imageRect.bottom - frame.bottom));
					frame.offset(dx, dy);
				}
				invalidate();
				break;
			}
			// Stored on every event, ACTION_DOWN included, so the first move measures from the
			// touch-down point.
			lastX = x;
			lastY = y;
			return true;
		}

		/**
		 * The frame in the picture's pixels.
		 */
		Rect getCropRect() {
			// One scale serves both axes because the bitmap was fitted uniformly; in the example
			// s=1000/1080 and the frame maps to (125,0,875,750).
			float s = bitmap.getWidth() / imageRect.width();
			Rect r = new Rect((int) ((frame.left - imageRect.left) * s), (int) ((frame.top - imageRect.top) * s),
					(int) ((frame.right - imageRect.left) * s), (int) ((frame.bottom - imageRect.top) * s));
			// Keeps float rounding from reaching past the bitmap's edges.
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return r;
		}
	}
}
