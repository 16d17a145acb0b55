/*
 * Draws centred text onto a copy of a drawable resource image. drawStr keeps both the decoded
 * source and its result in static fields, so clean also recycles the bitmap that drawStr last
 * returned. Callers must be finished with that bitmap before calling clean.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtil {
    private static Bitmap bmOriginal = null;
    private static Bitmap bmDest = null;

    public static Bitmap drawStr(Paint pt, String str, int color,
            int textSize, float xOffset, float yOffset, Bitmap.Config config, int dstWidth, Resources res, int imgResId) {
        bmOriginal = BitmapFactory.decodeResource(res, imgResId);
        if (bmOriginal == null) {
            return null;
        }

        // CENTER alignment makes the x passed to drawText the horizontal middle of the text, while
        // y is its baseline.
        pt.setTextAlign(Paint.Align.CENTER);
        pt.setTextSize(textSize);
        pt.setAntiAlias(true);
        pt.setDither(true);
        pt.setColor(color);

        int width = bmOriginal.getWidth();
        int height = bmOriginal.getHeight();

        bmDest = Bitmap.createBitmap(width, height, config);
        Canvas con = new Canvas(bmDest);
        con.drawBitmap(bmOriginal, 0, 0, pt);
        // Halving by shift gives the image centre; for example, a 101 by 60 image gives 50, 30,
        // and the offsets move the text from that point.
        int baseX = (width >> 1);
        int baseY = (height >> 1);
        con.drawText(str, baseX + xOffset, baseY + yOffset, pt);

        return bmDest;
    }

    public static void clean() {
        if (bmOriginal != null && !bmOriginal.isRecycled()) {
            bmOriginal.recycle();
        }
        if (bmDest != null && !bmDest.isRecycled()) {
            bmDest.recycle();
        }
    }
}
