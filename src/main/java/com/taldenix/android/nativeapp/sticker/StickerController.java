/*
 * Turns touches on a parent layout into sticker actions: adding, focusing, dragging, one-finger
 * transforms from a corner handle, hiding, and saving or restoring instance state. onTouch records
 * the current and previous points. It sends ACTION_UP to the listener's onUp and moves after a
 * long press to onMoveAfterLongDown, then passes the event to a GestureDetector whose
 * StickerGestureListener handles down, scroll, long press and tap. stickerList keeps the focused
 * or most recently hit sticker at index 0, and drawCombineBitmap paints from the end so index 0
 * lands on top. prevStickerInfo is captured at a gesture's first move and cleared in
 * onTransformEnd.
 */
package com.taldenix.android.nativeapp.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.StickerInfo;
import com.taldenix.android.nativeapp.model.StickerObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class StickerController implements View.OnTouchListener {
	public static final int CALIBRATE_YPOS = -10;
	private static final String PARAM_CURRENT_STICKER = "paramCurrentSticker";
	/**
	 * Reference width in pixels that initScreenSizeRatio divides the display width by.
	 */
	private static final float DEFAULT_SCREEN_WIDTH = 480;
	
	/**
	 * A long press sets LONGDOWN, the first scroll sets MOVE and a release sets UP; onUp ends a
	 * transform only after MOVE or LONGDOWN.
	 */
	private TouchMode currentPhase = TouchMode.NONE;
	private OneFingerStickerTransfomer oneFingerTransformer;
	private StickerObject focusedSticker;
	private StickerObject lastCreatedSticker;
	
	private Point deleteAnimCoord = new Point();
	private float screenSizeRatio;
	public ArrayList<StickerObject> stickerList = new ArrayList<StickerObject>();
	/**
	 * currCoord holds the latest touch point; prevCoord is copied from it in onTouch before the
	 * detector runs, so only onMoveAfterLongDown sees the previous event's point there.
	 */
	private Point currCoord = new Point();
	private Point prevCoord = new Point();
	
	private float animPrevXDistance = 0;
	private float animPrevYDistance = 0;
	private float animPrevScale = 1;
	
	private ViewGroup parentLayout;

	private Point prevMidCoord = new Point();
	private float prevDist = 1;
	private float prevZoomLevel = 1;
	private float animPrevDegrees = 0;
	
	/**
	 * Stickers here are skipped by setFocusRemainSticker and subtracted from the visible count in
	 * getDeletableCount.
	 */
	private Vector<StickerObject> deleteReservedList = new Vector<StickerObject>();
	private boolean stickerMode;
	private boolean delBtnActivated;
	private boolean prevManualEditSticker = false;
	
	private final Logger logger = Logger.getInstance(this.getClass());
	private float prevRotateAngle;

	private enum TouchMode {
		NONE("NONE", 0), LONGDOWN("LONGDOWN", 1), MOVE("MOVE", 2), POINTERDOWN("POINTERDOWN", 3), UP("UP",4);
		private String mode;
		private int num;

		private TouchMode(String mode, int num) {
			this.mode = mode;
			this.num = num;
		}
	}

	private ArrayList<Integer> prevUndoStack = new ArrayList<Integer>();
	
	private StickerGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private String prevImgUrl;
	private Activity owner;
	
	public StickerController(Activity owner) {
		this.owner = owner;
		oneFingerTransformer = new OneFingerStickerTransfomer(owner);
		initViews();
		initScreenSizeRatio();
		gestureListener = new StickerGestureListener();
		gestureDetector = new GestureDetector(owner, gestureListener);
		parentLayout.setOnTouchListener(this);
	}


	/**
	 * Example: a 1080 px wide display gives 1080 / 480 = 2.25, while any width up to 480 gives 1.
	 */
	private void initScreenSizeRatio() {
		screenSizeRatio = owner.getWindowManager().getDefaultDisplay().getWidth();
		if (screenSizeRatio <= DEFAULT_SCREEN_WIDTH)
			screenSizeRatio = 1;
		else
			screenSizeRatio = screenSizeRatio / DEFAULT_SCREEN_WIDTH;
	}


	private void initViews() {
		parentLayout = (ViewGroup) owner.findViewById(R.id.image_sticker_parent1);
	}


	/**
	 * Needs at least two pointers; the sums are truncated before halving, so pointers at (101,200)
	 * and (300,401) give (200,300).
	 */
	private Point midPoint(MotionEvent event) {
		int xSum = (int) (event.getX(0) + event.getX(1));
		int ySum = (int) (event.getY(0) + event.getY(1));
		return new Point(xSum / 2, ySum / 2);
	}

	public void resetScale() {
		prevZoomLevel = 1f;
		oneFingerTransformer.resetScale();
		for (StickerObject obj : stickerList)
			obj.resetScale();
	}

	public void applyScale(Matrix transmat) {
		oneFingerTransformer.applyScale(transmat);
		for (StickerObject obj : stickerList) {
			obj.applyScale(transmat);
		}
	}

	private void setPrvAnimationValues(float xDistance, float yDistance, float p, float degrees) {
		animPrevXDistance = xDistance;
		animPrevYDistance = yDistance;
		animPrevScale = p;
		animPrevDegrees = degrees;
	}

	private boolean isDeleteArea(Point point) {
		return false;
	}

	private void bringToFrontBottomLayout() {
	}

	private void clearDeleteReservation() {
		deleteReservedList.clear();
	}

	/**
	 * Gets its events from gestureDetector in onTouch, and from onTouch directly for onUp, which
	 * the detector does not define.
	 */
	private class StickerGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean ignoreOnScroll;

		@Override
		public void onLongPress(MotionEvent e) {
			// Searches from the end of stickerList, which is painted first, and only when no
			// corner transform is active; prevCoord is the point of the last event onTouch saw.
			currentPhase = TouchMode.LONGDOWN;
			if (!oneFingerTransformer.isActivate()) {
				setFocusSticker(findBackwordSticker(prevCoord));
			}
			super.onLongPress(e);
		}
		
		public void onUp(MotionEvent e) {
			// Runs on ACTION_UP before the detector sees the event, so the transform is closed
			// before any tap handling.
			if (currentPhase == TouchMode.MOVE || currentPhase == TouchMode.LONGDOWN) {
				onTransformEnd();
			}
			currentPhase = TouchMode.UP;
			if (oneFingerTransformer.isActivate()) {
				oneFingerTransformer.deactivate();
				bringToFrontBottomLayout();
			}
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			currCoord.set((int) ev.getX(), (int) ev.getY());

			// Touching the top-right corner of the focused sticker starts a one-finger transform
			if (focusedSticker != null && focusedSticker.isInRightTopPoint(currCoord)) {
				// The sticker is not refocused here; the corner transform applies to the sticker
				// that already has focus.
				oneFingerTransformer.activate();
				focusedSticker.bringToFront();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// savePrevStickerInfo keeps only the first snapshot of a gesture, so later scrolls
			// leave it unchanged.
			if (focusedSticker != null)
				savePrevStickerInfo(focusedSticker);
			// Only the first scroll of a gesture picks a sticker, searching from index 0 at the
			// gesture's start point e1, unless onDown began a corner transform.
			if (currentPhase != TouchMode.MOVE) {
				currentPhase = TouchMode.MOVE;
				if (!oneFingerTransformer.isActivate()) {
					Point start = new Point((int) e1.getX(), (int) e1.getY());
					setFocusSticker(findSticker(start));
					if (focusedSticker != null)
						focusedSticker.bringToFront();
				}
			}

			if (oneFingerTransformer.isActivate()) {
				Point dest = new Point((int) e2.getX(), (int) e2.getY());
				oneFingerTransformer.oneFingerTransform(focusedSticker, dest);
			} else {
				// GestureDetector distances are previous minus current, so negating gives the
				// movement; the int casts drop fractions, so a 2.7 px step becomes 2.
				PointF scrollDistance = new PointF((int) (-distanceX), (int) (-distanceY));
				moveSticker(focusedSticker, scrollDistance);
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Tapping the bottom-right corner of the focused sticker removes it
			if (focusedSticker != null && focusedSticker.isInRightBottomPoint(currCoord)) {
				focusedSticker.setFocus(false);
				// setFocusRemainSticker then hands focus to the next visible sticker from the
				// front, or clears it.
				if(!stickerList.isEmpty())
					focusedSticker.hide(true);
				setFocusRemainSticker();
			} else if (!oneFingerTransformer.isActivate()) {
				// prevCoord equals this event's point here; findSticker moves a hit sticker to
				// index 0 without focusing it, and only a miss clears focus.
				Point pos = new Point(prevCoord.x, prevCoord.y);
				StickerObject find = findSticker(pos);
				if (find == null) {
					setFocusSticker(null);
				}
			}
			return super.onSingleTapUp(e);
		}
	}

	private void moveSticker(StickerObject sticker, PointF distance) {
		if (sticker != null) {
			sticker.move(distance, false);
			// After each move, delBtnActivated is flipped whenever the scaled center crosses the
			// isDeleteArea boundary.
			if (delBtnActivated && !isDeleteArea(sticker.getScaledCenter())) {
				delBtnActivated = false;
			} else if (!delBtnActivated && isDeleteArea(sticker.getScaledCenter())) {
				delBtnActivated = true;
			}
		}
	}

	public void onClickStickerDeleteBtn(StickerObject sticker) {
		if (focusedSticker != null) {
			focusedSticker.bringToFront();
			setFocusRemainSticker();
		}
	}

	private void savePrevStickerInfo(StickerObject sticker) {
		// The null test is on focusedSticker while the snapshot comes from the argument; every
		// caller passes focusedSticker.
		if(focusedSticker != null) {			
			if(prevStickerInfo == null) 
				prevStickerInfo = sticker.getCurrentInfo();
		}
	}
	
	private StickerInfo prevStickerInfo;

	public void zoom(float dist, int displayWidth, int displayHeight) {
		for (StickerObject obj : stickerList) {
			if (obj.isVisible) {
				obj.zoom(dist, displayWidth, displayHeight);
			}
		}
	}

	public void addSticker(Point focusPos, String imgUrl) {
		if (!isDeleteArea(focusPos)) {
			final StickerObject sticker = new StickerObject.Builder(this.parentLayout, this.oneFingerTransformer.stickerHandler, focusPos)
				.imagePath(imgUrl)
				.zoomLevel(1)
				.rotateAngle(0)
				.screenSizeRatio(1)
				.scaleMatrix(new Matrix())
				.build();
			// Both x and y of the center are set from half the effective height.
			sticker.center.x = sticker.center.y = sticker.getEffectiveHeight()/2;
			// getInitPoint gives half the parent's size minus half the sticker's, e.g. a 1000x800
			// parent and a 200x100 sticker give (400, 350).
			sticker.move(getInitPoint(sticker), false);
			onAddSticker(sticker);
		}
	}

	public void addSticker(Point point, int imageId) {
		// A null point skips the isDeleteArea check through short-circuiting.
		if (point == null || !isDeleteArea(point)) {
			final StickerObject sticker = new StickerObject.Builder(this.parentLayout, this.oneFingerTransformer.stickerHandler, point)
				.imageId(imageId)
				.zoomLevel(1)
				.rotateAngle(0)
				.screenSizeRatio(1)
				.scaleMatrix(new Matrix())
				.build();
			sticker.center.x = sticker.center.y = sticker.getEffectiveHeight()/2;
			sticker.move(getInitPoint(sticker), false);
			onAddSticker(sticker);
		}
	}
	
	private PointF getInitPoint(StickerObject stickObj){
		int displayWidth = owner.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = owner.getResources().getDisplayMetrics().heightPixels;
		int baseHeight;
		if (displayWidth >= displayHeight)
			baseHeight = displayHeight
			- ViewUtil.dipToPx(owner, (float) 12);
		// Uses the parent's current size, which is 0 before layout, giving negative offsets.
		return new PointF(parentLayout.getWidth() / 2f - stickObj.getEffectiveWidth() / 2f, parentLayout.getHeight() / 2f - stickObj.getEffectiveHeight() / 2f);
	}

	private void onAddSticker(StickerObject sticker) {
		// setFocusSticker inserts a new sticker at index 0 of stickerList, which is how stickers
		// enter the list.
		setFocusSticker(sticker);
		lastCreatedSticker = sticker;
		bringToFrontBottomLayout();
	}
	
	private StickerObject findSticker(Point actualPos) {
		ListIterator<StickerObject> it = stickerList.listIterator();
		while (it.hasNext()) {
			StickerObject object = it.next();
			if (object.isContains(actualPos)) {
				// Returning right after changing the list means the iterator is never advanced
				// past the change.
				stickerList.remove(object);
				stickerList.add(0, object);
				return object;
			}
		}
		return null;
	}

	private StickerObject findBackwordSticker(Point actualPos) {
		// Starts past the last index, so the back-most containing sticker wins.
		ListIterator<StickerObject> it = stickerList.listIterator(stickerList.size());
		while (it.hasPrevious()) {
			StickerObject object = it.previous();
			if (object.isContains(actualPos)) {
				stickerList.remove(object);
				stickerList.add(0, object);
				return object;
			}
		}
		return null;
	}

	public void setFocusSticker(StickerObject sticker) {
		// Passing the focused sticker again does nothing; null only clears focus.
		if (sticker != focusedSticker) {
			if (focusedSticker != null) {
				focusedSticker.setFocus(false);
				focusedSticker = null;
			}
			if (sticker != null) {
				focusedSticker = sticker;
				focusedSticker.setFocus(true);
				// The remove-then-insert also adds a sticker that was not yet in the list.
				stickerList.remove(focusedSticker);
				stickerList.add(0, focusedSticker);
			}
		}
	}
	
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1; (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public void onRestoreInstanceState(Bundle state) {
		@SuppressWarnings("unchecked")
		ArrayList<StickerSaveInstance> currentStickerList = (ArrayList<StickerSaveInstance>) state.getSerializable(PARAM_CURRENT_STICKER);
		// A Bundle without the key yields null here, and iterator() then throws.
		Iterator<StickerSaveInstance> it = currentStickerList.iterator();
		while (it.hasNext()) {
			StickerSaveInstance stick = it.next();
			StickerObject sticker = new StickerObject.Builder(parentLayout, oneFingerTransformer.stickerHandler, new Point(stick.centerX, stick.centerY))
				.imagePath(stick.imgUrl)
				.imageId(stick.imgId)
				.zoomLevel(stick.multiplier)
				.rotateAngle(stick.degree)
				.screenSizeRatio(1)
				.scaleMatrix(new Matrix())
				.build();
			// Each sticker goes to index 0, and the saved list is reversed, so the original
			// front-to-back order returns; focus is cleared after.
			onAddSticker(sticker);
		}
		setFocusSticker(null);
	}
	
	private void setFocusRemainSticker() {
		// Scans from the front for a visible sticker that is neither focused nor reserved.
		ListIterator<StickerObject> it = stickerList.listIterator();
		while (it.hasNext()) {
			StickerObject object = it.next();
			if (object.isVisible && object != focusedSticker && !deleteReservedList.contains(object)) {
				setFocusSticker(object);
				return;
			}
		}
		setFocusSticker(null);
	}

	public void onSaveInstanceState(Bundle outState) {
		ArrayList<StickerSaveInstance> currentStickerList = new ArrayList<StickerSaveInstance>();
		Iterator<StickerObject> it = stickerList.iterator();
		while (it.hasNext()) {
			StickerObject object = it.next();
			// Only visible stickers are saved; each is inserted at index 0, reversing the order,
			// and centers are truncated to int.
			if (object.isVisible) {
				StickerInfo info = object.getCurrentInfo();
				currentStickerList.add(0, new StickerSaveInstance((int) object.center.x, (int) object.center.y, info.multiplier, info.degree, object.imgUrl, object.imgId));
			}
		}			
		outState.putSerializable(PARAM_CURRENT_STICKER, currentStickerList);
	}
	
	public boolean isAllStickerHidden(){
		for (StickerObject obj : stickerList) {
			if(obj.isVisible)
				return false;
		}
		return true;
	}

	public void drawCombineBitmap(Canvas canvas, float scale, int xGap, int yGap) {
		// Drawing from the last index means index 0, the focused sticker, is painted last and so
		// on top.
		for(int i = stickerList.size() - 1 ; i >= 0 ;i--){
			StickerObject obj = stickerList.get(i);
			if (obj.isVisible) {
				obj.drawSticker(canvas, scale, xGap, yGap);
			}
		}
	}
	
	public void clearAllSticker() {
		setFocusSticker(null);
		ArrayList<StickerObject> animationStickers = new ArrayList<StickerObject>();
		ListIterator<StickerObject> it = stickerList.listIterator();
		while (it.hasNext()) {
			StickerObject object = it.next();
			if (object.isVisible) {
				object.bringToFront();
				animationStickers.add(object);
			}
		}
	}

	public void onDestory() {
		hideStickerItem(true);
	}
	
	public void onPause(boolean saveState) {
		// Stickers hidden here are marked isPause so onResume shows only these, not ones hidden
		// before.
		setFocusSticker(null);
		hideStickerItem(saveState);
	}
	
	private void showStickerItem() {
		Iterator<StickerObject> it = stickerList.iterator();
		while (it.hasNext()) {
			StickerObject stick = it.next();
			if (stick.isPause) {
				stick.show();
				stick.isPause = false;
			}
		}
	}
	
	private void hideStickerItem(boolean saveState) {
		Iterator<StickerObject> it = stickerList.iterator();
		while (it.hasNext()) {
			StickerObject stick = it.next();
			if (stick.isVisible) {
				stick.hide(saveState);
				stick.isPause = true;
			}
		}
	}
	
	public void onResume() {
		showStickerItem();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Point bookkeeping comes before the detector call because the move branch compares
		// against the previous event's point.
		currCoord.set((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			gestureListener.onUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a long press fires, GestureDetector stops reporting scrolls, so raw moves drive
			// the drag instead.
			if (currentPhase == TouchMode.LONGDOWN)
				onMoveAfterLongDown();
			break;
		}
		prevCoord.set(currCoord.x, currCoord.y);
		return gestureDetector.onTouchEvent(event);
	}

	private void onMoveAfterLongDown() {
		savePrevStickerInfo(focusedSticker); 
		if(oneFingerTransformer.isActivate())
			oneFingerTransformer.oneFingerTransform(focusedSticker, currCoord);
		else{
			// Delta from the previous event; prev (100,100) and curr (104,97) move the sticker by
			// (4,-3).
			PointF scrollDistance = new PointF(currCoord.x - prevCoord.x, currCoord.y - prevCoord.y);
			moveSticker(focusedSticker, scrollDistance);
		}
	}
	
	private void onTransformEnd(){
		// Runs only if a snapshot was taken; clearing it lets the next gesture take a fresh one,
		// and the rotation accumulators restart at 0.
		if(prevStickerInfo != null && focusedSticker != null){
			prevStickerInfo.degree = focusedSticker.accumulatedRotateAngle;
			prevStickerInfo = null;
			focusedSticker.accumulatedRotateAngle = 0;
			focusedSticker.prevRotateAngle = 0;
			onMoveEnd();
		}
	}
	
	private void onMoveEnd() {
		// onTransformEnd calls this only when focusedSticker is non-null.
		if (isDeleteArea(focusedSticker.getScaledCenter())) {
			focusedSticker.setFocus(false);
			if(!stickerList.isEmpty())
				focusedSticker.hide(true);
			setFocusRemainSticker();
		} else {
			bringToFrontBottomLayout();
		}
		
	}
	
	public void setStickerMode(boolean stickerMode) {
		this.stickerMode = stickerMode;
	}

	public boolean isStickerMode() {
		return stickerMode;
	}

	public int getDeletableCount() {
		int count = 0;
		for(StickerObject obj : stickerList) {
			if(obj.isVisible)
				count++;
		}
		// Example: 5 visible stickers with 2 reserved give 3.
		return count - deleteReservedList.size();
	}
	
	public Bitmap getBitmapFromFocusedSticker() {
		// Null when no sticker has focus.
		if (focusedSticker == null) {
			return null;
		} else {
			return focusedSticker.getStickerBitmap();
 		}
	}
}
