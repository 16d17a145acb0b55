/*
 * Builds the rows of a list of a venue's special offers: each item is either a BadgeOrigin, drawn
 * as a badge or coupon card, or a plain String, drawn as a newly received coupon card. getView
 * picks one of four layouts from the item's type and fields, fills in the venue name and address
 * set on the adapter, and wires the per-row links and the use button. The use button opens
 * createConfirmDialog, whose confirm button starts UpdateUseBadgeTask to redeem the coupon through
 * the API and then update the badge, the row and the host activity's result. badgeType is the one
 * value handed back to the activity: it is set when the error link is clicked, just before the
 * activity is asked to show its error dialog.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.R;
import com.taldenix.android.SpecialUsageBrowserActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.TaldenixCouponType;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.BadgeOrigin;

/**
 * List adapter over mixed items, where only BadgeOrigin and String entries produce a row; it
 * relies on the hosting Activity for dialogs, starting activities and setting results.
 */
public class SpecialOfferCouponAdapter extends
		BaseObservableListAdapter<Object> {

	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Used by the redemption task to log the raw API reply and any failure.
	 */
	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Venue address and name stay null until setAddress and setVenueName are called, so they
	 * should be set before the list is shown; every row type prints both.
	 */
	private String address = null;
	private String venuename = null;
	/**
	 * Venue id and source are only read when a redemption succeeds, as properties of the analytics
	 * event.
	 */
	private Source source;
	private String venueId = null;
	/**
	 * Type of the badge whose error link was clicked last; it stays -1 until the first such click.
	 */
	private int badgeType = -1;
	

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public SpecialOfferCouponAdapter(Context context,String venueId,Source source){
		super(context);
		this.activity = (Activity) context;
		this.layoutInflater = LayoutInflater.from(context);
		this.venueId = venueId;
		this.source = source;
	}

	/**
	 * Read by the host activity, typically while it builds the special error dialog, to learn
	 * which badge type the report is about.
	 */
	public int getBadgeType() {
		return badgeType;
	}

	/**
	 * Derives the large image URL by inserting "l" before every ".png", so "a/b.png" becomes
	 * "a/bl.png"; items that are not BadgeOrigin give null, and a badge with a null image throws.
	 */
	@Override
	public String getUri(Object t) {
		String imageURL = null;
		if (t instanceof BadgeOrigin) {
			BadgeOrigin badge = (BadgeOrigin) t;
			imageURL = badge.getImg().replace(".png", "l.png");
		}
		return imageURL;
	}
	/**
	 * No row is selectable; all interaction goes through the links and buttons inside each row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}


	/**
	 * A new row is inflated on every call and convertView is not used, so the listeners below
	 * always belong to the view returned. Items that are neither BadgeOrigin nor String leave view
	 * null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Drawable drawable = null;
		// Branch order matters: the underscore test runs before the type test, so a badge with no
		// underscore in its id gets the brand layout even if its type is MAYOR.
		if (list.get(position) instanceof BadgeOrigin) {
			final BadgeOrigin badge = (BadgeOrigin) list.get(position);
			// Brand badges have ids without an underscore
			if(!badge.getId().contains("_")){
				view = layoutInflater.inflate(R.layout.list_item_special_offer_brandbadge,null);
				TextView gotBrandBadgeText = (TextView) view.findViewById(R.id.got_brand_badge);
				TextView badgeDetail = (TextView) view.findViewById(R.id.badge_detail);
				final Button badgeUse = (Button) view.findViewById(R.id.badge_use);
				ImageView couponImage = (ImageView) view.findViewById(R.id.image_badge);
				RelativeLayout couponBody = (RelativeLayout) view.findViewById(R.id.coupon_body);
				TextView welcomeTextView = (TextView)view.findViewById(R.id.welcome_text);
				TextView addressTextView = (TextView)view.findViewById(R.id.address_text);
				final TextView stateTextView = (TextView)view.findViewById(R.id.use_state);
				ImageView stateImageView = (ImageView)view.findViewById(R.id.can_be_use);
				ImageView badgeImage = (ImageView) view.findViewById(R.id.badge_img);
				welcomeTextView.setText(activity.getString(R.string.welcome_to_venue,venuename));
				addressTextView.setText(address);
				badgeDetail.setText(badge.getDescription());
				gotBrandBadgeText.setText(badge.getName());
				stateTextView.setVisibility(View.VISIBLE);
				stateImageView.setVisibility(View.VISIBLE);
				TextView usageTextView = (TextView)view.findViewById(R.id.usage_text);
				TextView errorTextView = (TextView)view.findViewById(R.id.error_text);
				// The usage link text is wrapped in <u> so Html.fromHtml renders it underlined
				// like a hyperlink; a click opens the usage page in SpecialUsageBrowserActivity.
				usageTextView.setText(Html.fromHtml("<u>"+activity.getString(R.string.text_special_usage)+"</u>"));
				usageTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,SpecialUsageBrowserActivity.class);
						intent.putExtra("specal_usage_link_url",
								"http://coupon-site.example/mobileapps/whatssurprise.php");
						activity.startActivity(intent);
						
					}
				});
				errorTextView.setText(Html.fromHtml("<u>"+activity.getString(R.string.text_error)+"</u>"));
				errorTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// badgeType must be stored before showDialog, because the dialog is built
						// from that value.
						badgeType = badge.getType();
						activity.showDialog(DialogId.DIALOG_SPECIAL_ERROR);
						
					}
				});
				// The cached badge picture is loaded only when the badge is owned; otherwise the
				// default large badge image is shown.
				String image = getUri(badge);
				if(badge.getIsGot()){
					setCacheImage(badgeImage, image, R.drawable.img_default_badge_large);
					couponBody.setBackgroundResource(R.color.hot_zone_default);
					gotBrandBadgeText.setShadowLayer(1, 0, -1, -5553656);
					couponImage.setImageResource(R.drawable.bg_surprise_badge_on);
				}else{
					couponImage.setImageResource(R.drawable.bg_surprise_badge_off);
					badgeImage.setImageResource(R.drawable.img_default_badge_large);
					couponBody.setBackgroundResource(R.color.general_background);
					gotBrandBadgeText.setShadowLayer(1, 0, -1, -8553091);
				}
				// Only coupon type 1 has a redeemable state; for every other type the state label,
				// icon and use button are hidden.
				if(badge.getCouponType() != 1){
					stateTextView.setVisibility(View.GONE);
					stateImageView.setVisibility(View.GONE);
					badgeUse.setVisibility(View.GONE);
				}else{
					if(badge.getIsGot()){
						stateTextView.setVisibility(View.VISIBLE);
						stateImageView.setVisibility(View.VISIBLE);
						// A coupon count of zero shows the used-up state with no button; any other
						// count, including a negative one, shows the use button that opens the
						// confirmation dialog.
						if(badge.getCouponNum()==0){
							stateTextView.setText(R.string.coupon_state_used_up);
							stateImageView.setImageResource(R.drawable.ic_surprise_unavailable);
							badgeUse.setVisibility(View.GONE);
						}else{
							stateTextView.setText(R.string.coupon_state_useable);
							stateImageView.setImageResource(R.drawable.ic_surprise_available);
							badgeUse.setVisibility(View.VISIBLE);
							badgeUse.setText(activity.getString(R.string.use_badge_immediately));
							badgeUse.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									createConfirmDialog(activity,badge,stateTextView,badgeUse).show();
								}
							});
						}
						// isUsedUp overrides the count check, so a badge redeemed earlier in this
						// session shows as used up even when its count is still above zero.
						if(badge.isUsedUp()){
							stateTextView.setText(R.string.coupon_state_used_up);
							stateImageView.setImageResource(R.drawable.ic_surprise_available);
							badgeUse.setVisibility(View.GONE);
						}
					}else{
						stateTextView.setVisibility(View.VISIBLE);
						stateImageView.setVisibility(View.VISIBLE);
						stateTextView.setText(R.string.coupon_state_not_useable);
						stateImageView.setImageResource(R.drawable.ic_surprise_unavailable);
						badgeUse.setVisibility(View.GONE);
					}
				}
			}else if (badge.getType() == TaldenixCouponType.MAYOR.getValue()) {
				view = layoutInflater.inflate(R.layout.list_item_special_offer_taldenixcoupon,null);
				TextView gotBrandBadgeText = (TextView) view.findViewById(R.id.got_brand_badge);
				TextView badgeDetail = (TextView) view.findViewById(R.id.badge_detail);
				Button badgeUse = (Button) view.findViewById(R.id.badge_use);
				ImageView couponImage = (ImageView) view.findViewById(R.id.image_badge);
				RelativeLayout couponBody = (RelativeLayout) view.findViewById(R.id.coupon_body);
				TextView welcomeTextView = (TextView)view.findViewById(R.id.welcome_text);
				TextView addressTextView = (TextView)view.findViewById(R.id.address_text);
				TextView stateTextView = (TextView)view.findViewById(R.id.use_state);
				ImageView stateImageView = (ImageView)view.findViewById(R.id.can_be_use);
				welcomeTextView.setText(activity.getString(R.string.welcome_to_venue,venuename));
				addressTextView.setText(address);
				TextView usageTextView = (TextView)view.findViewById(R.id.usage_text);
				TextView errorTextView = (TextView)view.findViewById(R.id.error_text);
				usageTextView.setText(Html.fromHtml("<u>"+activity.getString(R.string.text_special_usage)+"</u>"));
				usageTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,SpecialUsageBrowserActivity.class);
						intent.putExtra("specal_usage_link_url",
								"http://coupon-site.example/mobileapps/whatssurprise.php");
						activity.startActivity(intent);
						
					}
				});
				errorTextView.setText(Html.fromHtml("<u>"+activity.getString(R.string.text_error)+"</u>"));
				errorTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						badgeType = badge.getType();
						activity.showDialog(DialogId.DIALOG_SPECIAL_ERROR);
						
					}
				});
				gotBrandBadgeText.setText(R.string.mayor_coupon);
				stateTextView.setVisibility(View.VISIBLE);
				stateImageView.setVisibility(View.VISIBLE);
				if(badge.getIsGot()){
					badgeDetail.setText(badge.getDescription());
					couponBody.setBackgroundResource(R.color.hot_zone_default);
					stateImageView.setImageResource(R.drawable.ic_surprise_available);
					stateTextView.setText(R.string.you_are_mayor);
					couponImage.setImageResource(R.drawable.bg_surprise_dizhu_on);
					gotBrandBadgeText.setShadowLayer(1, 0, -1, -5553656);
				}else{
					badgeDetail.setText(badge.getDescription());
					couponBody.setBackgroundResource(R.color.general_background);
					stateImageView.setImageResource(R.drawable.ic_surprise_unavailable);
					stateTextView.setText(R.string.you_are_not_mayor);
					couponImage.setImageResource(R.drawable.bg_surprise_dizhu_off);
					gotBrandBadgeText.setShadowLayer(1, 0, -1, -8553091);
				}
				badgeUse.setVisibility(View.GONE);
			}else{
				view = layoutInflater.inflate(R.layout.list_item_special_offer_taldenixcoupon,null);
				TextView gotBrandBadgeText = (TextView) view.findViewById(R.id.got_brand_badge);
				TextView badgeDetail = (TextView) view.findViewById(R.id.badge_detail);
				final Button badgeUse = (Button) view.findViewById(R.id.badge_use);
				ImageView couponImage = (ImageView) view.findViewById(R.id.image_badge);
				RelativeLayout couponBody = (RelativeLayout) view.findViewById(R.id.coupon_body);
				TextView welcomeTextView = (TextView)view.findViewById(R.id.welcome_text);
				TextView addressTextView = (TextView)view.findViewById(R.id.address_text);
				final TextView stateTextView = (TextView)view.findViewById(R.id.use_state);
				ImageView stateImageView = (ImageView)view.findViewById(R.id.can_be_use);
				welcomeTextView.setText(activity.getString(R.string.welcome_to_venue,venuename));
				addressTextView.setText(address);
				badgeDetail.setText(badge.getDescription());
				gotBrandBadgeText.setText(badge.getName());
				stateTextView.setVisibility(View.VISIBLE);
				stateImageView.setVisibility(View.VISIBLE);
				TextView usageTextView = (TextView)view.findViewById(R.id.usage_text);
				TextView errorTextView = (TextView)view.findViewById(R.id.error_text);
				usageTextView.setText(Html.fromHtml("<u>"+activity.getString(R.string.text_special_usage)+"</u>"));
				usageTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,SpecialUsageBrowserActivity.class);
						intent.putExtra("specal_usage_link_url",
								"http://coupon-site.example/mobileapps/whatssurprise.php");
						activity.startActivity(intent);
						
					}
				});
				errorTextView.setText(Html.fromHtml("<u>"+activity.getString(R.string.text_error)+"</u>"));
				errorTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						badgeType = badge.getType();
						activity.showDialog(DialogId.DIALOG_SPECIAL_ERROR);
						
					}
				});
				if(badge.getIsGot()){
					couponBody.setBackgroundResource(R.color.hot_zone_default);
					gotBrandBadgeText.setShadowLayer(1, 0, -1, -5553656);
					if(badge.getCouponNum()==0){
						stateTextView.setText(R.string.coupon_state_used_up);
						stateImageView.setImageResource(R.drawable.ic_surprise_unavailable);
						badgeUse.setVisibility(View.GONE);
					}else{
						stateTextView.setText(R.string.coupon_state_useable);
						stateImageView.setImageResource(R.drawable.ic_surprise_available);
						badgeUse.setVisibility(View.VISIBLE);
						badgeUse.setText(activity.getString(R.string.use_badge_immediately));
						badgeUse.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								createConfirmDialog(activity,badge,stateTextView,badgeUse).show();
							}
						});
					}
					if(badge.isUsedUp()){
						stateTextView.setText(R.string.coupon_state_used_up);
						stateImageView.setImageResource(R.drawable.ic_surprise_available);
						badgeUse.setVisibility(View.GONE);
					}
				}else{
					gotBrandBadgeText.setShadowLayer(1, 0, -1, -8553091);
					stateTextView.setText(R.string.coupon_state_not_useable);
					couponBody.setBackgroundResource(R.color.general_background);
					stateImageView.setImageResource(R.drawable.ic_surprise_unavailable);
					badgeUse.setVisibility(View.GONE);
				}
				// The header image is chosen by ActivityUtil from the badge type and whether it is
				// owned, replacing the fixed images used by the other branches.
				drawable = ActivityUtil.getTaldenixCouponBar(activity,badge.getType(),badge.getIsGot());
				couponImage.setImageDrawable(drawable);
			}
		}else if (list.get(position) instanceof String) {
			view = layoutInflater.inflate(R.layout.list_item_special_offer_taldenixcoupon,null);
			TextView gotBrandBadgeText = (TextView) view.findViewById(R.id.got_brand_badge);
			TextView badgeDetail = (TextView) view.findViewById(R.id.badge_detail);
			Button badgeUse = (Button) view.findViewById(R.id.badge_use);
			ImageView couponImage = (ImageView) view.findViewById(R.id.image_badge);
			RelativeLayout couponBody = (RelativeLayout) view.findViewById(R.id.coupon_body);
			TextView welcomeTextView = (TextView)view.findViewById(R.id.welcome_text);
			TextView addressTextView = (TextView)view.findViewById(R.id.address_text);
			TextView stateTextView = (TextView)view.findViewById(R.id.use_state);
			ImageView stateImageView = (ImageView)view.findViewById(R.id.can_be_use);
			String textCoupon = (String) list.get(position);
			welcomeTextView.setText(activity.getString(R.string.welcome_to_venue,venuename));
			addressTextView.setText(address);
			badgeDetail.setText(textCoupon);
			gotBrandBadgeText.setText(R.string.got_new_taldenix_coupon);
			gotBrandBadgeText.setShadowLayer(1, 0, -1, -5553656);
			couponBody.setBackgroundResource(R.color.hot_zone_default);
			stateTextView.setVisibility(View.GONE);
			// INVISIBLE, unlike GONE on the label, keeps the icon's space in the layout.
			stateImageView.setVisibility(View.INVISIBLE);
			badgeUse.setVisibility(View.GONE);
			couponImage.setImageResource(R.drawable.bg_surprise_qiandao_on);
		}
		// Null when the item is neither a BadgeOrigin nor a String.
		return view;
	}
	
	/**
	 * Only rows built after this call show the new value; call notifyDataSetChanged to redraw rows
	 * already on screen.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setVenueName(String venueName) {
		this.venuename = venueName;
	}
	

	/**
	 * Redeems one coupon: the loading dialog opens on the UI thread, the API call runs in the
	 * background, and the result is applied back on the UI thread. It holds the row's state label
	 * and button so they can be updated right away.
	 */
	private class UpdateUseBadgeTask extends AsyncTask<Void, Void, Void> {
		private String badgeId = null;
		private ResponseMessage response;
		private TextView stateTextView;
		private Button badgeUse;
		private BadgeOrigin badge;

		private UpdateUseBadgeTask(BadgeOrigin badge,TextView text,Button badgeUse) {
			this.badge = badge;
			this.badgeId = badge.getId();
			this.stateTextView = text;
			this.badgeUse = badgeUse;
		}

		/**
		 * Shows the loading dialog that onPostExecute removes on both success and failure.
		 */
		@Override
		protected void onPreExecute() {
			activity.showDialog(DialogId.LOADING);
		}

		/**
		 * Any exception from the agent or the call is turned into an error response, so
		 * onPostExecute always finds response set.
		 */
		@Override
		protected Void doInBackground(Void... objects) {
			try {
				APIAgent agent = ActivityUtil.getAgent(activity);
				String json = agent.doBadgesUseCoupon(PrefUtil.getAuthorization(activity),badgeId);
				logger.d(json);
				// The JSON reply is only logged, not inspected: success means the call returned
				// without throwing.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response.isSuccess()) {
				
				// Records the redemption for analytics with the venue id, badge type and source
				// that were given to the adapter.
				MixPanelEvent event = new MixPanelEvent("Coupons Redeemed");
				event.put("Venue ID", venueId);
				event.put("Coupon Type", badge.getType());
				event.put("Source\0", source);
				event.track(activity);
				
				// Marks the shared BadgeOrigin as used and lowers its count, for example from 3 to
				// 2, so a later getView shows it as used up via the isUsedUp check.
				badge.setUsedUp(true);
				badge.setCouponNum(badge.getCouponNum()-1);
				// The captured views are updated directly for immediate feedback, even though
				// notifyDataSetChanged below rebuilds the rows.
				stateTextView.setText(R.string.coupon_state_used_up);
				badgeUse.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("badge_id", badgeId);
				// Passes the redeemed badge id back through the activity result, so the activity
				// that opened this screen can react when it finishes.
				activity.setResult(Activity.RESULT_OK, intent);
				notifyDataSetChanged();
				Toast.makeText(activity, R.string.text_use_badge_success,Toast.LENGTH_SHORT).show();
				ActivityUtil.doRefreshVenue(activity);
			} else {
				// On failure the badge and views are left unchanged and ActivityUtil handles the
				// error response.
				ActivityUtil.handleResponse(activity, response);
			}
			// Runs on both paths so the loading dialog never stays open after the task ends.
			activity.removeDialog(DialogId.LOADING);
		}
	}
	
	/**
	 * Builds, but does not show, a confirmation dialog; the caller calls show(). The text is
	 * looked up by resource name through ResourcesUtil rather than by R ids.
	 */
	public Dialog createConfirmDialog(final Context context,final BadgeOrigin badge,final TextView statetTextView,final Button useButton){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(ResourcesUtil.getString(context,"use_confirm_text"))
			   .setTitle(ResourcesUtil.getString(context, "use_badge_immediately"))
			   .setPositiveButton(ResourcesUtil.getString(context, "use_confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Each confirmation starts a new task for this badge and its row views;
					// cancelling only closes the dialog.
					new UpdateUseBadgeTask(badge,statetTextView,useButton).execute();
					dialog.dismiss();
				}
			}).setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		return builder.create();
	}

}
