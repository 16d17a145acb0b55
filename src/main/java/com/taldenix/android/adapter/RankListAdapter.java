/*
 * Binds point-ranking rows and highlights the current user's row. Under each row it draws a bar
 * whose width is that row's score as a share of the first row's score. The rank type picks weekly
 * or total points, and the scores arrive as strings that are parsed to integers. The rank number
 * shown is the position plus one, so the list must already be in ranking order.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.model.PointsRanking;

public class RankListAdapter extends BaseListAdapter<PointsRanking> {

	private LayoutInflater layoutInflater;
	private String rankType;
	private Context context;
	private String userId;

	public RankListAdapter(Context context, String rankType,
			String userId) {
		super(context);
		this.layoutInflater = LayoutInflater.from(context);
		this.rankType = rankType;
		this.context = context;
		this.userId = userId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_rank_item,
					null);
		}

		TextView rankSort = (TextView) convertView
				.findViewById(R.id.rank_item_sort);
		TextView rankName = (TextView) convertView
				.findViewById(R.id.rank_item_name);
		TextView rankScore = (TextView) convertView
				.findViewById(R.id.rank_item_score);
		ImageView rankUnderLine = (ImageView) convertView
				.findViewById(R.id.rank_blue_underline);

		PointsRanking mRankItem = list.get(position);

		// The row for the given user id uses the highlight colour for all three texts; other rows
		// use a separate colour for each text.
		if (userId.equals(mRankItem.getUserId())) {
			rankSort.setTextColor(context.getResources().getColor(
					R.color.rank_item_text_on));
			rankName.setTextColor(context.getResources().getColor(
					R.color.rank_item_text_on));
			rankScore.setTextColor(context.getResources().getColor(
					R.color.rank_item_text_on));
		} else {
			rankSort.setTextColor(context.getResources().getColor(
					R.color.rank_item_text_off));
			rankName.setTextColor(context.getResources().getColor(
					R.color.dark_gray));
			rankScore.setTextColor(context.getResources().getColor(
					R.color.blue_color_username));
		}

		rankSort.setText(String.valueOf(position + 1));
		rankName.setText(DataUtil.getAlternativeString(mRankItem.getUserNick(), mRankItem.getUserName()));

		int highestScore = 0;
		int yourScore = 0;

		// A rank type matching neither value leaves the score text unchanged and both scores at 0,
		// which gives a full-width bar.
		if (rankType.equals("rank_week_value")) {
			rankScore.setText(mRankItem.getPointsWeek());
			// The first row is taken as the highest score.
			highestScore = Integer.parseInt(list.get(0).getPointsWeek());
			yourScore = Integer.parseInt(mRankItem.getPointsWeek());
		}

		if (rankType.equals("rank_total_value")) {
			rankScore.setText(mRankItem.getPointsAll());
			highestScore = Integer.parseInt(list.get(0).getPointsAll());
			yourScore = Integer.parseInt(mRankItem.getPointsAll());
		}

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int blueWidth;

		if (highestScore != 0) {
			// Scales the bar to the screen width. Example: width 720, top score 200 and this row's
			// score 50 give 720*50/200 = 180 px.
			blueWidth = width * yourScore / highestScore;
		} else {
			// A top score of zero would divide by zero, so the bar spans the whole width instead.
			blueWidth = width;
		}

		// A zero-width bar hides the underline.
		if (blueWidth != 0) {
			rankUnderLine.setVisibility(View.VISIBLE);
			int blueHeight = (int) context.getResources().getDimension(
					R.dimen.hugeplus_padding_length);
			ViewGroup.LayoutParams para = rankUnderLine.getLayoutParams();
			// The height is a fixed dimension; only the width varies with the score.
			para.height = blueHeight;
			para.width = blueWidth;
			rankUnderLine.setLayoutParams(para);
			rankUnderLine
					.setImageResource(R.drawable.bg_rank_selector);
		} else {
			rankUnderLine.setVisibility(View.GONE);
		}

		return convertView;
	}
}
