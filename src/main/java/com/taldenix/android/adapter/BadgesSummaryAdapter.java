/*
 * Lists section headers and badge categories in one list of Object. String[] entries are headers
 * holding a title and a count, and BadgesSummaryChildren entries are category rows showing up to
 * three latest badge images. Headers arrive through addTitle and categories through addAll. addAll
 * also requests every latest-badge image that getPhotoUris returns. Header rows report themselves
 * as disabled, so they cannot be clicked.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.BadgeOrigin;
import com.taldenix.android.nativeapp.model.BadgesSummaryChildren;

import java.util.ArrayList;
import java.util.List;

public class BadgesSummaryAdapter extends BaseObservableListAdapter<Object>{
	private LayoutInflater layoutInflater;
	
	public BadgesSummaryAdapter(Context context){
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is chosen by the element's runtime type. An element of any other type
		// returns convertView unchanged, which may be null.
		if(list.get(position) instanceof String[]){
			String[] header = (String[])list.get(position);
			convertView = layoutInflater.inflate(R.layout.header_badges, null);
			TextView headerText=(TextView)convertView.findViewById(R.id.header_text);
			// Expects at least two elements: the title at index 0 and the count text at index 1.
			headerText.setText(header[0]);
			TextView headerTextNum=(TextView)convertView.findViewById(R.id.header_sum_text);
			headerTextNum.setText(header[1]);
		}else if(list.get(position) instanceof BadgesSummaryChildren){
			  BadgesSummaryChildren bs =(BadgesSummaryChildren)list.get(position);
			  convertView = layoutInflater.inflate(R.layout.badges_bar_with_num, null);
			  
			  TextView badgeSubCategoryTaldenix =(TextView)convertView.findViewById(R.id.badge_sub_category_taldenix);
			  TextView badgeSubNumCategoryTaldenix=(TextView)convertView.findViewById(R.id.badge_sub_num_category_taldenix);
			  badgeSubCategoryTaldenix.setText(bs.getName());
			  badgeSubNumCategoryTaldenix.setText(String.valueOf(bs.getNumBadgesGot()));//获得徽章数目
			 
			  ImageView[] images = new ImageView[]{(ImageView)convertView.findViewById(R.id.image1_badge_category),
				  	(ImageView)convertView.findViewById(R.id.image2_badge_category),
				  	(ImageView)convertView.findViewById(R.id.image3_badge_category),};
			  List<String> listImg = getPhotoUris(bs);
			 // Bounded by both the URL count and the three image views. Five latest badges fill
			 // only three slots, while one badge leaves the second and third views as the layout
			 // defines them.
			 for(int i=0;i<listImg.size()&&i<3;i++){
					 setCacheImage(images[i], listImg.get(i), R.drawable.img_badge_def, true);	
			 }
			
		}
		
		return convertView;
	}

	
	@Override
	public List<String> getPhotoUris(Object t) {
		// Headers yield null, which makes addAll request nothing for them.
		if(t instanceof BadgesSummaryChildren){
			BadgesSummaryChildren bs =(BadgesSummaryChildren)t;
			List<String> list = new ArrayList<String>();
			List<BadgeOrigin> listB = bs.getLatestBadges();
			for(int i=0;i<listB.size();i++){
				list.add(listB.get(i).getImg());
			}
			return list;
		}
		return null;
	}

	@Override
	public String getUri(Object t) {
		return null;
	}
	
	/**
	 * Appends straight to the list without going through addAll, so no image is requested for a
	 * header.
	 */
	public void addTitle(String[] title){
		list.add(title);
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions past the end fall back to the superclass. A header is always disabled, a
		// category row is always enabled, and any other element defers to the superclass.
		return list.size()<=position?super.isEnabled(position):list.get(position) instanceof String[] ? false : list.get(position) instanceof BadgesSummaryChildren ? true : super.isEnabled(position);
	}
	
	
}
