/*
 * Shows each EmotionFace in the list as one image cell, reusing recycled cells.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.nativeapp.model.EmotionFace;

/**
 * Adapter of one page of the sticker window: each cell shows the face's image.
 */
public class EmotionGridAdapter extends BaseListAdapter<EmotionFace> {

	private Context context;

	public EmotionGridAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is an ImageView this adapter made; only new ones need adjustViewBounds
		// set.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setAdjustViewBounds(true);
		}
		// getImageUri holds a drawable resource id.
		image.setImageResource(list.get(position).getImageUri());
		return image;
	}

}
