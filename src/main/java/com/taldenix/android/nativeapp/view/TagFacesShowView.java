/*
 * Draws a photo scaled to fit a square of side realWidth, centred on a light grey background, and
 * overlays face boxes stored as fractions of the scaled bitmap's size. setmBitmap must run before
 * the first draw, because onDraw and both coordinate helpers read faceBitmap and realWidth. For
 * each FaceRect with a friend attached, onDraw draws a double outline plus a translucent label
 * holding the friend's name; a box without a friend gets only the outline. releaseBitmap frees the
 * scaled copy once the view is no longer shown.
 */
package com.taldenix.android.nativeapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.FaceRect;

import java.util.ArrayList;
import java.util.List;

public class TagFacesShowView extends View {
	private Bitmap faceBitmap ;
	private float mScale = 1f;
	/**
	 * Each FaceRect.rect holds left, top, right and bottom as fractions of faceBitmap's width or
	 * height; setRects keeps the given list by reference, and a null list draws no boxes.
	 */
	private List<FaceRect> rects = new ArrayList<FaceRect>();
	private Activity activity;
	/**
	 * Side in pixels of the square drawing area, read from a dimension resource; the bitmap's
	 * longer side is scaled to exactly this length.
	 */
	private float realWidth;

	public TagFacesShowView(Context context) {
		super(context);
		// The context must be an Activity or the cast throws; it is used for dip-to-pixel
		// conversion.
		activity = (Activity) context;
	}

	public TagFacesShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
	}

	public TagFacesShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
	}
	
	public List<FaceRect> getRects() {
		return rects;
	}

	public void setRects(List<FaceRect> rects) {
		this.rects = rects;
	}

	/**
	 * Maps a fraction to a view x by scaling it to the bitmap width and adding half the side
	 * margin; with realWidth 300 and a 300x200 bitmap, x(0.5) is 150 and y(0.5) is 100 + 50 = 150.
	 */
	private float getDrawFaceX(float lengthPercent) {
		return faceBitmap.getWidth() * lengthPercent + (realWidth - faceBitmap.getWidth()) / 2;
	}

	private float getDrawFaceY(float lengthPercent) {
		return faceBitmap.getHeight() * lengthPercent + (realWidth - faceBitmap.getHeight()) / 2;
	}
	

	@Override
	public void onDraw(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setColor(0xffebebeb);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, realWidth, realWidth, mPaint);
		canvas.drawBitmap(faceBitmap, getDrawFaceX(0), getDrawFaceY(0), null);
		Paint strokePaint = new Paint();
		strokePaint.setColor(0xffffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		
		Paint strokePaint1 = new Paint();
		strokePaint1.setColor(0xff9a9a9a);
		strokePaint1.setStyle(Paint.Style.STROKE);
		strokePaint1.setStrokeWidth(1);
		
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffffff);
		int textLength = ViewUtil.dipToPx(activity, 9);
		textPaint.setTextSize(textLength);
		Paint mTextPaint = new Paint();
		mTextPaint.setColor(0xff000000);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setAlpha(120);
		mTextPaint.setAntiAlias(true);
		if(rects!=null){
			for (FaceRect faceRect: rects) {
				if(faceRect.getFriendSearch()!=null){
					String name = "";
					if(faceRect.getFriendSearch().getTaldenixFriend()!=null){
						name = faceRect.getFriendSearch().getTaldenixFriend().getName();
					}else if(faceRect.getFriendSearch().getSnsFriend()!=null){
						name = faceRect.getFriendSearch().getSnsFriend().getName();
					}
					
					RectF mRectF =null;
					float x =getDrawFaceX(faceRect.rect[0]);
					// Names longer than 12 units by DataUtil's measure are cut to 11 and given
					// "...", and their label spans the box width plus 5 px on each side.
					if(DataUtil.calculateUnameLength(name)>12){
						name=DataUtil.cutUnameByLength(name, 11)+"...";
						// If a label 16 dip below the box would pass the image's bottom edge
						// (bitmap height plus top margin), it is moved up inside the box, ending
						// at the box bottom; otherwise it starts 3 dip below.
						if(getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16)>faceBitmap.getHeight()+(realWidth-faceBitmap.getHeight())/2){
							mRectF = new RectF(x-5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 3)-ViewUtil.dipToPx(activity, 16), getDrawFaceX(faceRect.rect[2])+5, getDrawFaceY(faceRect.rect[3]));
						}else{
							mRectF = new RectF(x-5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 3), getDrawFaceX(faceRect.rect[2])+5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16));
						}
					}else{
						// Centres a short label under the box, using the box width scaled to
						// the bitmap without the margin term.
						x+=(faceBitmap.getWidth()*(faceRect.rect[2]-faceRect.rect[0])-ViewUtil.dipToPx(activity, 9)
								*DataUtil.calculateUnameLength(name)/2)/2;
						
						if(getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16)>faceBitmap.getHeight()+(realWidth-faceBitmap.getHeight())/2){
							mRectF = new RectF(x-5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 3)-ViewUtil.dipToPx(activity, 16), 
									ViewUtil.dipToPx(activity, 9)
									*DataUtil.calculateUnameLength(name)/2+x+5,
									getDrawFaceY(faceRect.rect[3]) );
						}else{
							mRectF = new RectF(x-5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 3), 
									ViewUtil.dipToPx(activity, 9)
									*DataUtil.calculateUnameLength(name)/2+x+5,
									getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16) );
						}
					}
					
				
					// A 2 px white outline sits on the box, and a 1 px grey outline lies 2 px
					// outside at top and left and 1 px outside at right and bottom.
					canvas.drawRect((int) getDrawFaceX(faceRect.rect[0]), (int) getDrawFaceY(faceRect.rect[1]),
							(int) getDrawFaceX(faceRect.rect[2]), (int) getDrawFaceY(faceRect.rect[3]), strokePaint);
					canvas.drawRect((int) getDrawFaceX(faceRect.rect[0])-2, (int) getDrawFaceY(faceRect.rect[1])-2,
							(int) getDrawFaceX(faceRect.rect[2])+1, (int) getDrawFaceY(faceRect.rect[3])+1, strokePaint1);
					
					canvas.drawRoundRect(mRectF, 5, 5, mTextPaint);
					
					// The baseline is 13 dip below the box bottom, shifted up by 16 dip in the
					// same overflow case that moved the label background.
					if(getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16)>faceBitmap.getHeight()+(realWidth-faceBitmap.getHeight())/2){
						canvas.drawText(name, x, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 13)-ViewUtil.dipToPx(activity, 16), textPaint);
					}else{
						canvas.drawText(name, x, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 13), textPaint);
					}
				}else{
					canvas.drawRect((int) getDrawFaceX(faceRect.rect[0]), (int) getDrawFaceY(faceRect.rect[1]),
							(int) getDrawFaceX(faceRect.rect[2]), (int) getDrawFaceY(faceRect.rect[3]), strokePaint);
					canvas.drawRect((int) getDrawFaceX(faceRect.rect[0])-2, (int) getDrawFaceY(faceRect.rect[1])-2,
							(int) getDrawFaceX(faceRect.rect[2])+1, (int) getDrawFaceY(faceRect.rect[3])+1, strokePaint1);
				}
				
			}
		}

	}
	
	public void setmBitmap(Bitmap mBitmap) {
		final float mWidth;
		final float mHeight;
		float max;
		mWidth = mBitmap.getWidth(); // 原图片宽度;
		mHeight = mBitmap.getHeight(); // 原图片高度;
		max = mWidth > mHeight ? mWidth : mHeight;// 获取最大边
		Matrix matrix = new Matrix(); // matrix(矩阵)对象，将与图片有关的转换作用于图片，跟转换有关
		realWidth = getResources().getDimension(R.dimen.width_dimen);
		// The longer side fits realWidth exactly; a 1000x500 photo with realWidth 300 gives mScale
		// 0.3 and a 300x150 faceBitmap.
		mScale = realWidth * 1.0f / max;
		matrix.setScale(mScale, mScale); // 设置缩放
		faceBitmap = Bitmap
				.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Recycles only the scaled copy, and only if it exists and is not already recycled; the bitmap
	 * passed to setmBitmap is left to its owner.
	 */
	public void releaseBitmap(){
		if(faceBitmap!=null&&!faceBitmap.isRecycled())
			faceBitmap.recycle();
	}
}
