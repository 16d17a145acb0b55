/*
 * Drives the one-finger scale-and-rotate gesture for a selected sticker and places its two
 * controls, a scale handle and a delete button. The constructor takes both ImageViews from the
 * activity, hides them and binds each to its own translation matrix, so it must run after the
 * activity's layout contains both ids. oneFingerTransform resizes the sticker by the ratio of the
 * touch distance to its stored radius, rotates it, then stores that distance as the next base. The
 * inner handler places the controls by mapping points through the shared scaleMatrix.
 */
package com.taldenix.android.nativeapp.sticker;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.StickerObject;

public class OneFingerStickerTransfomer {
	
	private Matrix stickerHandleMatrix;
	private Matrix stickerDeleteMatrix;
	private ImageView stickerHandleView;
	private ImageView stickerDeleteView;
	private int stickerHandleSize;
	/**
	 * Only reported by isActivate; oneFingerTransform does not check it.
	 */
	private boolean oneFingerTransMode;
	/**
	 * Maps the points given to the handler before the controls are placed; it is identity until
	 * applyScale, and resetScale returns it to identity.
	 */
	private Matrix scaleMatrix;
	public StickerHandlerImpl stickerHandler;
	
	public OneFingerStickerTransfomer(Activity activity) {
		scaleMatrix = new Matrix();
		stickerHandleMatrix = new Matrix();
		stickerDeleteMatrix = new Matrix();
		stickerHandler = new StickerHandlerImpl();
		
		stickerHandleView = (ImageView) activity.findViewById(R.id.sticker_handle);
		stickerHandleView.setImageResource(R.drawable.ic_effect_sticker_scale_handle);
		stickerHandleView.setVisibility(View.GONE);
		stickerHandleView.setImageMatrix(stickerHandleMatrix);
		// Pixel size shared by both controls, used to center each image on its point.
		stickerHandleSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_handle_size);
		
		stickerDeleteView = (ImageView) activity.findViewById(R.id.sticker_handle_delete);
		stickerDeleteView.setImageResource(R.drawable.ic_effect_sticker_scale_handle_delete);
		stickerDeleteView.setVisibility(View.GONE);
		stickerDeleteView.setImageMatrix(stickerDeleteMatrix);
		
	}
	
	public void activate() {
		oneFingerTransMode = true;
		stickerHandleView.setImageResource(R.drawable.ic_effect_sticker_scale_handle);
	}
	
	public void deactivate() {
		oneFingerTransMode = false;
		stickerHandleView.setImageResource(R.drawable.ic_effect_sticker_scale_handle);
	}
	
	public void applyScale(Matrix scaleMatrix) {
		// Copies the values, so later edits to the caller's matrix do not move the controls.
		this.scaleMatrix.set(scaleMatrix);
	}
	
	public void resetScale() {
		this.scaleMatrix.reset();
	}
	
	public boolean isActivate() {
		return oneFingerTransMode;
	}
	
	public void oneFingerTransform(StickerObject selectedStickerObject, Point nextPoint) {
		if (selectedStickerObject != null) {
			Point sCenter = selectedStickerObject.getScaledCenter();
			float newDist = spacing(sCenter, nextPoint);
			// Example: a stored radius of 50 and a touch 75 px from the center give a ratio of 1.5
			// passed to zoom; the stored radius must be nonzero.
			float ratio = newDist / selectedStickerObject.getScaledRadius();
			selectedStickerObject.zoom(ratio);
			selectedStickerObject.rotate(sCenter, nextPoint);
			//记录新的半径，作为下次缩放的基准
			selectedStickerObject.setScaledRadius(newDist);
		}
	}
	
	/**
	 * Determine the distance between two points
	 */
	private float spacing(Point start, Point end) {
		float x = start.x - end.x;
		float y = start.y - end.y;
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public class StickerHandlerImpl implements StickerHandler {

		@Override
		public void bringToFront() {
			stickerHandleView.bringToFront();
			stickerDeleteView.bringToFront();
		}

		@Override
		public void setHandlerVisibility(boolean visibility) {
			ImageView handleView = stickerHandleView;
			ImageView handleDeleteView = stickerDeleteView;
			if (visibility) {
				handleView.setVisibility(View.VISIBLE);
				handleDeleteView.setVisibility(View.VISIBLE);
			} else {
				handleView.setVisibility(View.GONE);
				handleDeleteView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void setHandlerPosition(Point p) {
			float[] pts = {p.x, p.y};
			scaleMatrix.mapPoints(pts);
			// Integer halving centers the image: a size of 48 and a mapped point of (100, 200)
			// give a translation of (76, 176).
			stickerHandleMatrix.setTranslate(pts[0] - stickerHandleSize / 2, pts[1] - stickerHandleSize / 2);
			stickerHandleView.setImageMatrix(stickerHandleMatrix);
		}

		@Override
		public void setHandlerDeletePosition(Point p) {
			float[] pts = {p.x, p.y};
			scaleMatrix.mapPoints(pts);
			stickerDeleteMatrix.setTranslate(pts[0] - stickerHandleSize / 2, pts[1] - stickerHandleSize / 2);
			stickerDeleteView.setImageMatrix(stickerDeleteMatrix);
		}

		
	}
	
	public interface StickerHandler {
		
		public void bringToFront();
		
		public void setHandlerVisibility(boolean visibility);
		
		public void setHandlerPosition(Point p);
		
		public void setHandlerDeletePosition(Point p);
	}
}
