/*
 * Binds venue lists (photo, title, item count) to list rows and sets each row's trailing indicator
 * from the mode fixed at construction. ADD shows whether the venue can be added, is already added,
 * or the list is full at 50 items. SHOW shows the indicator image. SHOW_VENUE swaps the count for
 * a summary with the owner's nick. changeVenuelistName renames a list in place and redraws.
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
import com.taldenix.android.nativeapp.model.VenueList;

public class VenueListAdapter extends BaseObservableListAdapter<VenueList> {
	/**
	 * Used to inflate rows and to read strings and colours.
	 */
	private Context context;
	private MODE mode;

	public enum MODE {
		/**
		 * 添加地点到清单时使用，显示添加状态
		 */
		ADD,

		/**
		 * 显示清单列表
		 */
		SHOW,

		/**
		 * 显示地点所在的清单，附带摘要
		 */
		SHOW_VENUE
	}

	public VenueListAdapter(Context context, MODE mode) {
		super(context);
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Renames only the first list whose id matches. A null venuelistId throws, because equals is
	 * called on it. With no match the adapter still redraws.
	 */
	public void changeVenuelistName(String venuelistId, String venuelistName) {
		// An empty or null list returns before notifyDataSetChanged, so nothing is redrawn.
		if (list == null || list.size() < 1) {
			return;
		}

		for (VenueList venuelist : this.list) {
			if (venuelistId.equals(venuelist.getId())) {
				venuelist.setTitle(venuelistName);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public String getUri(VenueList t) {
		// Null when the list, its photo or the photo URL is missing or empty; getView then shows
		// bg_venuelist_photo.
		return t != null && t.getPhoto() != null && !TextUtils.isEmpty(t.getPhoto().getUrl())? t.getPhoto().getUrl() : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled, but one adapter always uses the same mode, so a reused row has been
		// through the same visibility changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_collection, null);
		}
		VenueList aVenueList = this.list.get(position);
		ImageView personal_fav_collection_img = (ImageView) convertView
				.findViewById(R.id.collection_img);
		TextView personal_fav_collection_tv = (TextView) convertView
				.findViewById(R.id.personal_fav_collection_tv);
		TextView collection_count_tv = (TextView) convertView
				.findViewById(R.id.collection_count_tv);

		TextView indicatorTv = (TextView) convertView
				.findViewById(R.id.addition_status_indicator);
		ImageView indicatorIv = (ImageView) convertView
				.findViewById(R.id.indicator_iv);

		setCacheImage(personal_fav_collection_img, getUri(aVenueList),
				R.drawable.bg_venuelist_photo);
		personal_fav_collection_tv.setText(aVenueList.getTitle());
		collection_count_tv.setText(context.getString(
				R.string.text_collection_count, aVenueList.getNum_items()));

		if (mode == MODE.ADD) {
			indicatorIv.setVisibility(View.GONE);
			// The cap is 50 items: a list with 50 shows the full text and is made non-clickable,
			// while one with 49 shows add or added.
			if (aVenueList.getNum_items() >= 50) {
				convertView.setClickable(false);
				indicatorTv.setText(context.getString(R.string.text_list_full));
				indicatorTv.setTextColor(context.getResources().getColor(
						R.color.dim_gray));

			} else {
				if (!aVenueList.getAlreadyAdded()) {
					indicatorTv.setText(context
							.getString(R.string.text_add_to_list));
					indicatorTv.setTextColor(context.getResources().getColor(
							R.color.blue_color_username));
				} else {
					indicatorTv.setText(context
							.getString(R.string.text_added_to_list));
					indicatorTv.setTextColor(context.getResources().getColor(
							R.color.dim_gray));
				}
			}
		} else if (mode == MODE.SHOW) {
			indicatorTv.setVisibility(View.GONE);
			indicatorIv.setVisibility(View.VISIBLE);
		} else if (mode == MODE.SHOW_VENUE) {
			indicatorTv.setVisibility(View.GONE);
			collection_count_tv.setVisibility(View.GONE);
			indicatorIv.setVisibility(View.VISIBLE);
			TextView tv_venuelist_summary = (TextView) convertView
					.findViewById(R.id.tv_venuelist_summary);

			tv_venuelist_summary.setVisibility(View.VISIBLE);
			// The summary string takes the item count and the owner's nick, with an empty string
			// when the list has no user.
			tv_venuelist_summary.setText(context.getString(
					R.string.text_venuelist_summary, aVenueList.getNum_items(),
					aVenueList.getUser() == null ? "" : aVenueList.getUser()
							.getNick()));
		}

		// The tag carries the bound VenueList for code that holds only the view.
		convertView.setTag(aVenueList);
		return convertView;
	}

}
