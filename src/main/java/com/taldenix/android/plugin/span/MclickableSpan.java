/*
 * Base for link spans: paints span text in one resolved color; skipping super drops
 * ClickableSpan's default underline.
 */
package com.taldenix.android.plugin.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class MclickableSpan extends  ClickableSpan {

    private int color;

    public MclickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
    }

}
