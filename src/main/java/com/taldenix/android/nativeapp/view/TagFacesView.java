/*
 * Shows a photo scaled and centred in a square, finds faces in it with Android's FaceDetector, and
 * lets the user tap to pick or add a face box for tagging. setFilePath or setmBitmap fills both
 * the full-size mBitmap and the scaled faceBitmap. faceDetect then searches the full-size image
 * and replaces rects with boxes expressed as fractions of the scaled bitmap. A tap on an untagged
 * box or on a bare part of the image stores the box index in dealPosition and sets isNewRect. It
 * then starts AddTagFriendActivity for a result, so the host activity can find the box through
 * getDealPosition and isNewRect. Untagged boxes are drawn in yellow, and tagged boxes show a name
 * label.
 */
package com.taldenix.android.nativeapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldenix.android.AddTagFriendActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.FaceRect;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义View，用于检测图片中的人脸，绘制人脸框并可点击添加标记
 */
public class TagFacesView extends View {
	// 手动添加的人脸框半边长(dip)
	private static final int RectHalfDimen=30;
	/**
	 * Set to the raw count from findFaces, then overwritten with the number of faces kept above
	 * the confidence cutoff.
	 */
	private int numberOfFaceDetected;
	// 构造face实例的图片对象
	private Bitmap mBitmap;
	// 控制图片缩放尺寸,以便适合手机屏幕
	private float mScale = 1f;
	// 定义face最大数量
	private int maxFaces = 10;
	// 人脸框信息的列表
	private List<FaceRect> rects=new ArrayList<FaceRect>();
	/**
	 * True when the last tap created a new box, and false when it selected an existing untagged
	 * one.
	 */
	private boolean isNewRect=false;
	/**
	 * Index in rects of the box that the last handled tap selected or appended.
	 */
	private int dealPosition;
	private Activity activity;
	private Bitmap faceBitmap ;
	/**
	 * Side in pixels of the square view area; the longer side of the bitmap is scaled to match it.
	 */
	private float realWidth;
	public TagFacesView(Context context) {
		super(context);
		// The context must be an Activity, because the view uses it for dip conversion and for
		// startActivityForResult.
		activity = (Activity) context;
	}

	public TagFacesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
	}

	public TagFacesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
	}
	
	public int getNumberOfFaceDetected() {
		return numberOfFaceDetected;
	}
	public List<FaceRect> getRects() {
		return rects;
	}

	public void setRects(List<FaceRect> rects) {
		this.rects = rects;
	}

	/**
	 * Detection runs on mBitmap, a mutable RGB_565 copy at full size, because FaceDetector needs
	 * that format. Drawing uses the scaled faceBitmap.
	 */
	public void setFilePath(String filePath) {
		// 根据图片的filepath获取bitmap对象图片，以实例化FaceDetector
		mBitmap = BitmapFactory.decodeFile(filePath).copy(
				Bitmap.Config.RGB_565, true);
		final float mWidth;
		final float mHeight;
		float max;
		mWidth = mBitmap.getWidth(); // 原图片宽度;
		mHeight = mBitmap.getHeight(); // 原图片高度
		max = mWidth > mHeight ? mWidth : mHeight;// 获取最大边
		Matrix matrix = new Matrix(); // matrix(矩阵)对象，将与图片有关的转换作用于图片，跟转换有关
		realWidth = getResources().getDimension(R.dimen.width_dimen);
		// mScale is also used by getFaceRectsFromFaces to move detector coordinates from full-size
		// pixels onto faceBitmap.
		mScale = realWidth * 1.0f / max;
		matrix.setScale(mScale, mScale); // 设置缩放
		faceBitmap = Bitmap
				.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
	}
	/**
	 * FaceDetector needs an RGB_565 bitmap; setFilePath guarantees this format, but setmBitmap
	 * leaves it to the caller. The result replaces rects entirely, so any boxes added by hand are
	 * discarded.
	 */
	public void faceDetect() {
		// 初始化face的资源对象
		FaceDetector.Face[] myFace = new FaceDetector.Face[maxFaces];
		// 新建一个自定义的脸检测器
		FaceDetector myFaceDetect = new FaceDetector(mBitmap.getWidth(),
				mBitmap.getHeight(), maxFaces);
		// 根据图片资源,识别该图片里的脸，并将脸的特征点，放倒myFace这个脸的对象的数据中
		numberOfFaceDetected = myFaceDetect.findFaces(mBitmap, myFace);
		// 当检测到图片中存在人脸时，构造脸部矩形框，用于绘制用户框
		rects = getFaceRectsFromFaces(myFace);
		invalidate();
	}
	

	/**
	 * Adds half the margin on each axis, so a fraction of 0 lands on the image's top-left corner
	 * inside the square.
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
		mPaint.setColor(0xff222222);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, realWidth, realWidth, mPaint);
		canvas.drawBitmap(faceBitmap, getDrawFaceX(0), getDrawFaceY(0), null);
		Paint strokePaint = new Paint();
		strokePaint.setColor(0xffffff00);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);
		Paint mFacePaint = new Paint();
		mFacePaint.setColor(0xffffff00);
		mFacePaint.setStyle(Paint.Style.FILL);
		mFacePaint.setAlpha(128);
		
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
					if(DataUtil.calculateUnameLength(name)>12){
						name=DataUtil.cutUnameByLength(name, 11)+"...";
						if(getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16)>faceBitmap.getHeight()+(realWidth-faceBitmap.getHeight())/2){
							mRectF = new RectF(x-5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 3)-ViewUtil.dipToPx(activity, 16), getDrawFaceX(faceRect.rect[2])+5, getDrawFaceY(faceRect.rect[3]));
						}else{
							mRectF = new RectF(x-5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 3), getDrawFaceX(faceRect.rect[2])+5, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16));
						}
					}else{
						// Centres short labels under the box; a 60 px wide box, 9 dip = 18 px and
						// a name of length 6 give x += (60 - 54) / 2 = 3.
						x+=(faceBitmap.getWidth()*(faceRect.rect[2]-faceRect.rect[0])-ViewUtil.dipToPx(activity, 9)
								*DataUtil.calculateUnameLength(name)/2)/2;
						
						// If a label placed below the box would pass the image's bottom edge, it
						// is moved up inside the box.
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
					
					canvas.drawRoundRect(mRectF, 5, 5, mTextPaint);
					
					if(getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 16)>faceBitmap.getHeight()+(realWidth-faceBitmap.getHeight())/2){
						canvas.drawText(name, x, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 13)-ViewUtil.dipToPx(activity, 16), textPaint);
					}else{
						canvas.drawText(name, x, getDrawFaceY(faceRect.rect[3])+ViewUtil.dipToPx(activity, 13), textPaint);
					}
				}else{
					// An untagged box gets a 3 px yellow outline plus a half-transparent yellow
					// fill.
					canvas.drawRect(getDrawFaceX(faceRect.rect[0]), getDrawFaceY(faceRect.rect[1]),
							getDrawFaceX(faceRect.rect[2]), getDrawFaceY(faceRect.rect[3]), strokePaint);
					canvas.drawRect(getDrawFaceX(faceRect.rect[0]), getDrawFaceY(faceRect.rect[1]),
							getDrawFaceX(faceRect.rect[2]), getDrawFaceY(faceRect.rect[3]), mFacePaint);
				}
				
			}
		}

	}
	
	
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {     
	     switch(event.getAction())  
	     {  
	     case MotionEvent.ACTION_UP:  
	       float tempX=event.getX();
	       float tempY=event.getY();
	       // Only taps strictly inside the image count, not taps on the margins around it.
	       if(tempX>(realWidth-faceBitmap.getWidth())/2&&tempX<realWidth-(realWidth-faceBitmap.getWidth())/2
	    		   &&tempY>(realWidth-faceBitmap.getHeight())/2&&tempY<realWidth-(realWidth-faceBitmap.getHeight())/2){
	    	   boolean isInside=false;
	    	   // The first box that contains the tap is used; a tagged box swallows the tap and
	    	   // does nothing.
	    	   for (int j=0;j<rects.size();j++) {
					FaceRect tempRect=rects.get(j);
					if(tempX>getDrawFaceX(tempRect.rect[0])&&tempX<getDrawFaceX(tempRect.rect[2])
							&&tempY>getDrawFaceY(tempRect.rect[1])&&tempY<getDrawFaceY(tempRect.rect[3])){
						// 已标记好友的框不再响应点击
						if(tempRect.getFriendSearch()!=null){
							return true;
						}
						isInside=true;
						setDealPosition(j);
						break;
					}
				}
	    	   if(!isInside){
	    		   // The new box is appended, so its index is size - 1; dealPosition and isNewRect
	    		   // are set before the activity starts.
	    		   rects.add(toFaceRect(tempX, tempY));
	    		   setDealPosition(rects.size()-1);
	    		   setNewRect(true);
	    		   activity.startActivityForResult(new Intent(activity,AddTagFriendActivity.class), RequestCodeId.SEARCH_TAG_FRIEND);
	    		   invalidate();
	    	   }else{
	    		   setNewRect(false);
	    		   activity.startActivityForResult(new Intent(activity,AddTagFriendActivity.class), RequestCodeId.SEARCH_TAG_FRIEND);
	    	   }
	       }
	     }   
	     // Returning true for every action, including ACTION_DOWN, keeps the view receiving the
	     // gesture until ACTION_UP arrives.
	     return true;  
        }     
	
	
	private void setDealPosition(int i){
		dealPosition=i;
	}
	/**
	 * Only the first numberOfFaceDetected entries are filled, and only those with confidence above
	 * 0.3 are kept. Midpoint (500,400), eye distance 100 and mScale 0.3 give centre (150,120) and
	 * half-side 36. That yields left = 114/300 = 0.38 on a 300 px wide bitmap, and edges are
	 * clamped to 0..1.
	 */
	private List<FaceRect> getFaceRectsFromFaces(FaceDetector.Face[] faces) {
		List<FaceRect> rects = new ArrayList<FaceRect>();
		int realNumberOfFaceDetected=0;
		for (int i = 0; i < numberOfFaceDetected; i++) {
			if (faces[i].confidence() > 0.3) {
				FaceRect rect = new FaceRect();
				PointF mPointF = new PointF();
				faces[i].getMidPoint(mPointF);
				mPointF.x *= mScale; // 乘上缩放系数
				mPointF.y *= mScale;
				// we set the range of detected face box to 1.2 eyes distance
				float eyeDistance = faces[i].eyesDistance() * mScale * 1.2f;
				// 构造正方形脸部区域的四个点坐标
				rect.rect[0] = mPointF.x - eyeDistance > 0 ? (mPointF.x - eyeDistance)/faceBitmap.getWidth() : 0;
				rect.rect[1] = mPointF.y - eyeDistance > 0 ? (mPointF.y - eyeDistance)/faceBitmap.getHeight() : 0;
				rect.rect[2] = mPointF.x + eyeDistance < faceBitmap.getWidth() ? (mPointF.x + eyeDistance) /faceBitmap.getWidth(): 1;
				rect.rect[3] = mPointF.y + eyeDistance < faceBitmap.getHeight() ? (mPointF.y + eyeDistance) /faceBitmap.getHeight(): 1;
				rects.add(rect);
				realNumberOfFaceDetected++;
			}
		}
		
		// After this, getNumberOfFaceDetected reports the number of boxes kept rather than the
		// number found.
		numberOfFaceDetected=realNumberOfFaceDetected;
		return rects;
	}

	/**
	 * Builds a square of half-side RectHalfDimen dip around the tap, moving the centre so the
	 * square stays inside the image. With realWidth 300, a 300x200 bitmap (top margin 50), a 60 px
	 * half-side and a tap at y=60, y becomes 110, so top = 0 and bottom = 120/200 = 0.6.
	 */
	private FaceRect toFaceRect(float x,float y) {
		FaceRect rect = new FaceRect();
		int rectHalfLength=ViewUtil.dipToPx(activity, RectHalfDimen);
		// 构造正方形脸部区域的四个点坐标，并限制在图片范围内
		if(x-(realWidth-faceBitmap.getWidth())/2-rectHalfLength<0){
			x=rectHalfLength+(realWidth-faceBitmap.getWidth())/2;
		}else if(x+rectHalfLength>faceBitmap.getWidth()+(realWidth-faceBitmap.getWidth())/2){
			x=realWidth-(realWidth-faceBitmap.getWidth())/2-rectHalfLength;
		}
		if(y-(realWidth-faceBitmap.getHeight())/2-rectHalfLength<0){
			y=rectHalfLength+(realWidth-faceBitmap.getHeight())/2;
		}else if(y+rectHalfLength>faceBitmap.getHeight()+(realWidth-faceBitmap.getHeight())/2){
			y=realWidth-(realWidth-faceBitmap.getHeight())/2-rectHalfLength;
		}
		
		rect.rect[0] =(x-rectHalfLength-(realWidth-faceBitmap.getWidth())/2)/ faceBitmap.getWidth();
		rect.rect[1] = (y-rectHalfLength-(realWidth-faceBitmap.getHeight())/2) /faceBitmap.getHeight();
		rect.rect[2] =(rectHalfLength+x-(realWidth-faceBitmap.getWidth())/2) /faceBitmap.getWidth();
		rect.rect[3] = (rectHalfLength+y-(realWidth-faceBitmap.getHeight())/2) /faceBitmap.getHeight();
		return rect;
	}

	public int getDealPosition() {
		return dealPosition;
	}
	public void setNewRect(boolean isNewRect) {
		this.isNewRect = isNewRect;
	}
	public boolean isNewRect() {
		return isNewRect;
	}
	
	/**
	 * Keeps the caller's bitmap as mBitmap without copying it, so faceDetect and releaseBitmap act
	 * on that same object.
	 */
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap=mBitmap;
		final float mWidth;
		final float mHeight;
		float max;
		mWidth = mBitmap.getWidth(); // 原图片宽度;
		mHeight = mBitmap.getHeight(); // 原图片高度
		max = mWidth > mHeight ? mWidth : mHeight;// 获取最大边
		Matrix matrix = new Matrix(); // matrix(矩阵)对象，将与图片有关的转换作用于图片，跟转换有关
		realWidth = getResources().getDimension(R.dimen.width_dimen);
		mScale = realWidth * 1.0f / max;
		matrix.setScale(mScale, mScale); // 设置缩放
		faceBitmap = Bitmap
				.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
	}
	
	/**
	 * The scaled copy is recycled without a null check, so this needs a bitmap to have been set;
	 * the view should not draw afterwards.
	 */
	public void releaseBitmap(){
		faceBitmap.recycle();
		if(mBitmap!=null&&!mBitmap.isRecycled())
		mBitmap.recycle();
	}
}
