/*
 * Builds the cells of a two-column waterfall of friend check-ins, and the hosting activity places
 * each cell into a column. Each call of getView(int) inflates a fresh cell and sets it up with the
 * check-in's photo and avatar URIs. It then fills in the user, relative time, venue and optional
 * comment. The standard list getView throws, so only the position-only form may be used. Change
 * notices go to the activity, not to the base adapter.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.WaterFallBaseActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.view.WaterFallElf;

/**
 * 手报、附近最多两列的瀑布图公用Adapter
 * 
 */
public class NewsAroundAdapter extends BaseObservableListAdapter<FriendCheckin> {

	private Logger logger = Logger.getInstance(getClass());

	private LayoutInflater inflater;
	private int width, height;
	private int small_padding;
	private WaterFallBaseActivity context;
	private View.OnClickListener onClickListener;

	public NewsAroundAdapter(Context context, int width, int height, View.OnClickListener onClickListener) {
		super(context);
		// The context must be the waterfall activity; any other context fails this cast.
		this.context = (WaterFallBaseActivity) context;
		inflater = LayoutInflater.from(context);
		this.width = width / 2; // 瀑布图每行的宽度，屏幕宽/2
		this.height = height;
		small_padding = context.getResources().getDimensionPixelSize(R.dimen.small_padding_length);
		this.onClickListener = onClickListener;
	}

	public View getView(int position) {
		FriendCheckin data = list.get(position);

		// There is no view recycling: every call inflates a new cell.
		WaterFallElf convertView = (WaterFallElf) inflater.inflate(R.layout.list_item_waterfall, null);

		convertView.setTag(data);
		convertView.setup(height, onClickListener, this, getPhotoUri(data), getUri(data));

		TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
		TextView tv_venue = (TextView) convertView.findViewById(R.id.tv_venue);
		ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);

		// The photo is square and five small paddings narrower than the column. Example: a 720 px
		// screen gives a column of 360, and with a padding of 4 the photo is 340 by 340.
		int photo_width = width - small_padding * 5;
		LinearLayout.LayoutParams photo_params = new LinearLayout.LayoutParams(photo_width, photo_width);
		iv_photo.setLayoutParams(photo_params);

		tv_username.setText(data.getUser().getNick());
		tv_time.setText(ActivityUtil.toRelativeDateString(context, data.getCreatedOn()));
		tv_venue.setText(data.getLocation().getName());

		// A body that is blank after trimming hides the comment line; otherwise the untrimmed text
		// is shown.
		if (TextUtils.isEmpty(data.getBody().trim())) {
			tv_comment.setVisibility(View.GONE);
		} else {
			tv_comment.setText(data.getBody());
			tv_comment.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 设置每一行的左右Padding
	 * 
	 * @param elf
	 * @param flag
	 *            1为左，其他为右
	 */
	public void setWaterFallPadding(WaterFallElf elf, int flag) {
		LinearLayout ll_outer_container = (LinearLayout) elf.findViewById(R.id.ll_outer_container);
		if (flag == 1) {
			// The outer edge gets double padding and the inner edge single, so two adjacent cells
			// leave a gap of two paddings between the columns, matching the gap at the screen
			// edges.
			ll_outer_container.setPadding(small_padding * 2, small_padding, small_padding, small_padding);
		} else {
			ll_outer_container.setPadding(small_padding, small_padding, small_padding * 2, small_padding);
		}

		// The cell keeps its column flag.
		elf.setFlag(flag);
	}

	@Override
	public String getUri(FriendCheckin t) {
		String avatar_small = t.getUser().getAvatarSmall();
		
		if (TextUtils.isEmpty(avatar_small)) { // 没有小头像时使用原头像
			avatar_small = t.getUser().getAvatar();
		}
		
		return avatar_small;
	}

	@Override
	public String getPhotoUri(FriendCheckin t) {
		return t.getPhoto().getUrl();
	}
	
	@Override
	public void setCacheImage(ImageView imageView, String imageUrl, int defaultResId, boolean force) {
		super.setCacheImage(imageView, imageUrl, defaultResId, force);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new RuntimeException("Illegal");
	}

	@Override
	public void notifyDataSetChanged() {
		logger.d("notifyDataSetChanged");
		// Does not call the base implementation; the activity handles the redraw.
		context.notifyDataSetChanged();
	}
}
