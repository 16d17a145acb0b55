/*
 * Records where a sticker sits: its centre, a scale multiplier and a rotation degree, plus the
 * sticker object itself.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

public class StickerInfo implements Serializable {

    /**
     * Marked transient, so serialization keeps only the four numbers and a deserialized copy has a
     * null stickerObj.
     */
    public transient StickerObject stickerObj;
    public float centerX, centerY;
    public float multiplier;
    public float degree;

    public StickerInfo(StickerObject stickerObj, float centerX, float centerY, float multiplier,
            float degree) {
        this.stickerObj = stickerObj;
        this.centerX = centerX;
        this.centerY = centerY;
        this.multiplier = multiplier;
        this.degree = degree;
    }

    public StickerInfo(StickerInfo info) {
        // Copies the numbers but shares the same StickerObject reference as the source.
        this.stickerObj = info.stickerObj;
        this.centerX = info.centerX;
        this.centerY = info.centerY;
        this.multiplier = info.multiplier;
        this.degree = info.degree;
    }

    private static final long serialVersionUID = 1L;

}
