/*
 * Shows emotions as icons with localized names, drawing the checked variant of the icon for the
 * emotion at currentChoose and the plain one for all others.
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

public class EmotionsAdapter extends BaseListAdapter<ImageEffectActivity.Emotion>{
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The constructor always replaces this -1, and a value such as -1 that matches no position
	 * leaves every icon unchecked.
	 */
	private int currentChoose = -1;
	public EmotionsAdapter(Context context, int currentChoose) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.currentChoose = currentChoose;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_emotion, null);
		}
		ImageEffectActivity.Emotion effect = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image_emotion);
		TextView effectName = (TextView) convertView.findViewById(R.id.emotion_name);
		effectName.setText(context.getString(effect.getStringId()));
		
		// The image is chosen on every call, so a recycled row never shows another emotion's
		// checked icon.
		if(position == currentChoose){
			image.setImageResource(effect.getImageIdChecked());
		}else{
			image.setImageResource(effect.getImageId());
		}
		
		return convertView;
	}
	/**
	 * Only stores the new position; rows already on screen change only when getView runs for them
	 * again.
	 */
	public void setCurrentChoose(int currentChoose) {
		this.currentChoose = currentChoose;
	}
	
}
