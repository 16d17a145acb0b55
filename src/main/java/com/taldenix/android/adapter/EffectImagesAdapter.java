/*
 * Shows the image effects as sample tiles, each with its sample image and localized name, and lays
 * a cover image over the tile at currentChoose to mark the chosen effect.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.ImageEffectActivity;
import com.taldenix.android.R;

public class EffectImagesAdapter extends BaseListAdapter<ImageEffectActivity.Effect>{
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Position of the chosen effect; a value that matches no position leaves every cover hidden.
	 */
	private int currentChoose;
	public EffectImagesAdapter(Context context, int currentChoose) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.currentChoose = currentChoose;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_sample_image, null);
		}
		ImageEffectActivity.Effect effect = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image_sample_effect);
		ImageView cover = (ImageView) convertView.findViewById(R.id.image_sample_effect_choose);
		TextView effectName = (TextView) convertView.findViewById(R.id.effect_name);
		effectName.setText(context.getString(effect.getStringId()));
		
		image.setImageResource(effect.getSampleImageId());
		
		// Both branches set the cover's visibility, so recycled tiles never keep a stale mark.
		if(position == currentChoose){
			cover.setVisibility(View.VISIBLE);
		}else{
			cover.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/**
	 * Only stores the new position; tiles already on screen change only when getView runs for them
	 * again.
	 */
	public void setCurrentChoose(int currentChoose) {
		this.currentChoose = currentChoose;
	}
	
}
