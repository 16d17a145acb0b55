/*
 * Fills a grid of minisite tiles, each showing its owner's nick and a small banner loaded through
 * setCacheImage, with a box-header drawable as the fallback resource. A fresh tile is inflated for
 * every position and tagged with its Minisite, so click handlers can read the item from the view.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.Minisite;

public class MinisiteGridAdapter extends BaseObservableListAdapter<Minisite>{

	private LayoutInflater layoutInflater;

	public MinisiteGridAdapter(Context context) {
		super(context);
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.grid_item_minisite,
				null);
		
		final Minisite minisite = (Minisite)list.get(position);
		
		ImageView bannerImage = (ImageView)convertView.findViewById(R.id.image_banner);
		TextView bannerNameText = (TextView)convertView.findViewById(R.id.name_text);
		bannerNameText.setText(minisite.getUser().getNick());
		setCacheImage(bannerImage, getUri(minisite), R.drawable.bg_box_header);
		
		convertView.setTag(minisite);
		
		return convertView;
	}

	@Override
	public String getUri(Minisite minisite) {
		// A null or empty banner path becomes null, so setCacheImage receives either null or a
		// non-empty path.
		String uri = (!TextUtils.isEmpty(minisite.getBannerSmall()))?minisite.getBannerSmall():null;
		return uri;
	}


}
