package com.taldenix.android.nativeapp.model;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 对于先面类型的可画对象接口
 *
 */
public interface SurfaceDrawable {
	/**
	 * 按给定的旋转角度绘制自身
	 * 
	 * @param canvas
	 * @param paint
	 * @param rotateAngle
	 */
	public void drawSelf(Canvas canvas,Paint paint,float rotateAngle);
	/**
	 * 绘制自身
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void drawSelf(Canvas canvas,Paint paint);
	/**
	 * 返回一个画图对象的中点
	 * @param point
	 */
	public void getPoint(float[] point);
}
