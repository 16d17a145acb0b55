/*
 * Binds venue tips to list rows. getView fills the author name, chosen by
 * DataUtil.getAlternativeString from nick and name, plus the optional link, body, relative date,
 * "great" marker and optional photo, with the location and "at" labels always hidden. Photo load
 * progress reaches setPhotoProgress, which stores it on the matching tip's photo so the next bind
 * passes it to setCacheImage. Tapping the author name opens that user's summary page.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.VenueTip;
import com.taldenix.android.usersummary.UserSummaryUtil;

public class VenueTipsAdapter extends BaseObservableListAdapter<VenueTip> {

    private LayoutInflater layoutInflater;
    
    private Activity       activity;

    private String         venueId;
    
    private String         venueName;
    
    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    /**
     * The context must be an Activity; it is cast here and later used for strings, link setup and
     * navigation.
     */
    public VenueTipsAdapter(Context context) {
        super(context);
        this.activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_tip, null);
        }
        TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        TextView atText = (TextView) convertView.findViewById(R.id.text_at);
        TextView locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
        TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
        TextView isGreatImage = (TextView) convertView.findViewById(R.id.img_isgreat);
        View tipLinkLayout = convertView.findViewById(R.id.tip_link_layout);
        TextView tipLink = (TextView) convertView.findViewById(R.id.tip_link);
        ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
        final VenueTip tip = list.get(position);
        setupUserName(tip,userNameText);
        // Location name and "at" labels are hidden on every row this adapter binds.
        locationNameText.setVisibility(View.GONE);
        atText.setVisibility(View.GONE);
        if(TextUtils.isEmpty(tip.getLink())){
            tipLinkLayout.setVisibility(View.GONE);
        }else{
            tipLinkLayout.setVisibility(View.VISIBLE);
            tipLink.setText(activity.getString(R.string.text_learn_more));
            ActivityUtil.setupTipLink(activity, tip.getLink(), tipLinkLayout);
        }
        if(TextUtils.isEmpty(tip.getBody())){
            postBodyText.setVisibility(View.GONE);
        }else{
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(tip.getBody());
        }
        createOnText.setText(ActivityUtil.toRelativeDateString(activity, tip.getCreatedOn()));
        if(tip.isGreat()){
            isGreatImage.setVisibility(View.VISIBLE);
        }else{
            isGreatImage.setVisibility(View.GONE);
        }
        // The photo is shown only when it has a URL. The click handler and the cached load both
        // use getPhotoUri, the value setPhotoProgress matches against.
        if(tip.getPhoto().getUrl() != null){
            checkInImage.setVisibility(View.VISIBLE);
            setImageClickDownload(checkInImage, getPhotoUri(tip), R.drawable.loading120, R.drawable.bg_broken_img_small, tip.getPhoto());
            setCacheImage(checkInImage, getPhotoUri(tip), R.drawable.loading120, R.drawable.bg_broken_img_small, tip.getPhoto().isRequired(),tip.getPhoto().getProgress());
        }else{
            checkInImage.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Updates only the first tip whose photo URL equals the reported image URL. A progress of -1
     * also clears the photo's required flag, which the next getView passes to setCacheImage.
     */
    @Override
    public void setPhotoProgress(DataPhotoProgress dpp) {
        for(int i=0;i<this.list.size();i++){
            VenueTip t = list.get(i); 
            if(getPhotoUri(t) != null && getPhotoUri(t).equals(dpp.getImageUrl())){
                t.getPhoto().setProgress(dpp.getProgress());
                if(dpp.getProgress() == -1){
                    t.getPhoto().setRequired(false);
                }
                break;
            }
        }
        
    }
    /**
     * The author object and id are passed on to the summary page when the name is tapped.
     */
    private void setupUserName(final VenueTip tip, TextView userTextView) {
		userTextView.setText(DataUtil.getAlternativeString(
				tip.getUser().getNick(),
				tip.getUser().getName()));
        userTextView.setClickable(true);
        userTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSummaryUtil.jumpToUserSummaryPage(activity,
                        tip.getUser().getId(),
                        tip.getUser(), null, false, 0, null);
            }
        });
    }

	@Override
    public String getPhotoUri(VenueTip t) {
        return t == null ? null : t.getPhoto().getUrl();
    }

	@Override
	public String getUri(VenueTip t) {
		return null;
	}
}
