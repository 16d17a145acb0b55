/*
 * Represents a line segment between two points with a stroke width in pixels, drawn onto a Canvas;
 * instances are built through generate, which sets all five fields.
 */
package com.taldenix.android.nativeapp.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public class RichTouchEventDrawable implements SurfaceDrawable, Serializable {

	private static final long serialVersionUID = -5726830581522946671L;
	float x1, x2, y1, y2;
	private int widthPx;

	public static RichTouchEventDrawable generate(float x1, float y1, float x2,
			float y2, int widthPx) {
		RichTouchEventDrawable result = new RichTouchEventDrawable();
		result.x1 = x1;
		result.x2 = x2;
		result.y1 = y1;
		result.y2 = y2;
		result.widthPx = widthPx;
		return result;
	}

	@Override
	public void drawSelf(Canvas canvas, Paint paint) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public void drawSelf(Canvas canvas, Paint paint, float scale) {

		// Each end circle gets radius widthPx / scale / 2, so its diameter equals the stroke width
		// at that scale: widthPx 20 at scale 2 gives radius 5, and an endpoint at (40, 60) is
		// drawn at (20, 30).
		float width = widthPx / scale / 2;

		// 画两个圆表示起点和终点
		canvas.drawCircle(x1 / scale, y1 / scale, width, paint);
		canvas.drawCircle(x2 / scale, y2 / scale, width, paint);
		canvas.drawLine(x1 / scale, y1 / scale, x2 / scale, y2 / scale, paint);
	}

	@Override
	public void getPoint(float[] holder) {
		holder[0] = x2;
		holder[1] = y2;
	}
}
