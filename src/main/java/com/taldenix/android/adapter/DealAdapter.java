/*
 * Builds deal rows that show an image, a title and a status line whose look depends on the deal's
 * status. Available and pending deals show their end date, while expired and used deals are dimmed
 * and greyed and show a fixed label. End dates arrive as UTC timestamp strings and are reformatted
 * through a localized string resource. The context must be an Activity.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.Deals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DealAdapter extends BaseObservableListAdapter<Deals.Deal> {
	private Logger logger = Logger.getInstance(getClass());
	private LayoutInflater layoutInflater;
	private Activity activity;

	public DealAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated for every position and convertView is ignored, so the alpha and
		// text colors changed for expired or used deals never carry over to another row. For a
		// position at or past the list size the method returns null.
		View view = null;
		
		if(position < list.size()){
			view = layoutInflater.inflate(R.layout.list_item_deal, null);
			RelativeLayout dealItemLayout = (RelativeLayout)view.findViewById(R.id.deal_item_layout);
			ImageView dealImage = (ImageView) view.findViewById(R.id.deal_item_img);
			TextView dealNameText = (TextView) view.findViewById(R.id.deal_text_name);
			TextView dealDateText = (TextView)view.findViewById(R.id.deal_text_date);
			Deals.Deal deal = list.get(position);
			
			// getUri may return null here when the deal has no image URL; the trailing true is
			// passed on to the inherited setCacheImage.
			setCacheImage(dealImage, getUri(deal), R.drawable.img_deal_default, true);
			switch(deal.getStatus()){
				case AVAILABLE:
					dealItemLayout.setBackgroundResource(R.drawable.deal_item_selector);
					dealDateText.setText(toExpiredDate(deal.getEndDate()));
					break;
				case EXPIRED:
					dealItemLayout.setBackgroundResource(R.drawable.deal_item_selector);
					// ImageView.setAlpha(int) takes 0 to 255, so 76 leaves the image about 30
					// percent opaque.
					dealImage.setAlpha(76);
					dealNameText.setTextColor(activity.getResources().getColor(R.color.deal_list_item_used));
					dealDateText.setTextColor(activity.getResources().getColor(R.color.deal_list_item_used));
					dealDateText.setText(activity.getString(R.string.deal_expired));
					break;
				case PENDING:
					dealItemLayout.setBackgroundResource(R.drawable.deal_item_selector);
					dealDateText.setText(toExpiredDate(deal.getEndDate()));
					break;
				case USED:
					dealItemLayout.setBackgroundResource(R.drawable.deal_item_selector);
					dealImage.setAlpha(76);
					dealNameText.setTextColor(activity.getResources().getColor(R.color.deal_list_item_used));
					dealDateText.setTextColor(activity.getResources().getColor(R.color.deal_list_item_used));
					dealDateText.setText(activity.getString(R.string.deal_used));
					break;
				// Any other status keeps the layout's default background and leaves the date text
				// unset.
				default:
					break;
			}
			dealNameText.setText(deal.getTitle());
			view.setTag(deal);
		}
		return view;
	}
	

	/**
	 * Returns null rather than an empty string when the image URL is missing; otherwise it logs
	 * the URL and returns it.
	 */
	@Override
	public String getUri(Deals.Deal t) {
		String img_url = null;
		if(!TextUtils.isEmpty(t.getImg_url())){
			logger.d("deal image:" + t.getImg_url());
			img_url = t.getImg_url() ;
		}
			
		return img_url;
	}
	
	/**
	 * Parses endDate as UTC in yyyy-MM-dd HH:mm:ss form, then reads the year, month and day from a
	 * Calendar in the device's default time zone, so near midnight the printed day can differ from
	 * the UTC day. Calendar.MONTH counts from 0, hence the +1: a January end date gives month 1.
	 * On a ParseException the error is logged and an empty string is returned.
	 */
	private String toExpiredDate(String endDate){
		SimpleDateFormat sDF;
		Date eDate;
		Calendar eC;
		String str = "";
		try {
			sDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sDF.setTimeZone(TimeZone.getTimeZone("UTC"));
			eDate = sDF.parse(endDate);
			eC = Calendar.getInstance();
			eC.setTime(eDate);
			str = activity.getString(R.string.deal_expired_date_text, eC.get(Calendar.YEAR), (eC.get(Calendar.MONTH)+1)+"", eC.get(Calendar.DATE));
		} catch (ParseException e) {
			logger.e(e.getMessage(), e);
		}
		return str;
	}
}
