/*
 * Binds each status item to a tip row, showing or hiding the location, link, body, marker and
 * photo depending on which fields the item carries. Photos load through the base adapter's cache,
 * and a tap on a photo starts a load only while its progress is -1. setPhotoProgress writes load
 * progress back into the matching item's photo, so the next bind shows the new state. Tapping a
 * location name opens the venue summary screen, and two inner classes wrap one item to expose its
 * favorite and like fields to the task interfaces.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.nativeapp.action.task.FavoritesTipTask;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.UserStatuse;

public class EventsTimelineTipAdapter extends BaseObservableListAdapter<UserStatuse> {
   
    private LayoutInflater layoutInflater;
    private Activity activity;
   

    public EventsTimelineTipAdapter(Context context, boolean showFavorite) {
        super(context);
        // The context must be an Activity, since the cast fails otherwise; it is used both to
        // start the venue screen and to read strings.
        this.activity = (Activity)context;
        layoutInflater = LayoutInflater.from(context);
        
    }

    /**
     * Rows are recycled, so every optional view has its visibility set in both branches; otherwise
     * a row would keep what the previous item showed or hid.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_item_tip, null);
        }
        // prepare
        TextView whereTipOrAtText = (TextView)convertView.findViewById(R.id.text_at);
        TextView locationNameText = (TextView)convertView.findViewById(R.id.text_location_name);
        TextView postBodyText     = (TextView)convertView.findViewById(R.id.text_post_body);
        TextView createOnText     = (TextView)convertView.findViewById(R.id.text_create_on);
        TextView isGreatImage     = (TextView)convertView.findViewById(R.id.img_isgreat);
        View  tipLinkLayout   = convertView.findViewById(R.id.tip_link_layout);
        TextView tipLink     = (TextView)convertView.findViewById(R.id.tip_link);
        ImageView checkInImage    = (ImageView)convertView.findViewById(R.id.image_checkin_avatar);
        final UserStatuse timeline = list.get(position);
        
        // location
        if(TextUtils.isEmpty(timeline.getLocation().getName())) {
            locationNameText.setVisibility(View.GONE);
            whereTipOrAtText.setVisibility(View.GONE);
        } else {
            locationNameText.setVisibility(View.VISIBLE);
            whereTipOrAtText.setVisibility(View.VISIBLE);
            locationNameText.setText(timeline.getLocation().getName());
            // The listener is set again on every bind so that it captures the item now shown in
            // this recycled row, not an earlier one.
            setupLocationAction(timeline, locationNameText);
        }
        // tip_link
        if(TextUtils.isEmpty(timeline.getLink())) {
            tipLinkLayout.setVisibility(View.GONE);
        } else {
            tipLinkLayout.setVisibility(View.VISIBLE);
            tipLink.setText(activity.getString(R.string.text_learn_more));
            ActivityUtil.setupTipLink(activity, timeline.getLink(), tipLinkLayout);
        }
        // setup body
        if(TextUtils.isEmpty(timeline.getBody())) {
            postBodyText.setVisibility(View.GONE);       
        } else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(timeline.getBody());
        }
        // The creation time is shown relative to now, as formatted by ActivityUtil.
        createOnText.setText(ActivityUtil.toRelativeDateString(activity, timeline.getCreatedOn()));
        // great tip
        if(timeline.isGreat()) {
            isGreatImage.setVisibility(View.VISIBLE);
        } else {
            isGreatImage.setVisibility(View.GONE);
        }
        // setup photo
        if(timeline.getPhoto().getUrl() != null) {
            checkInImage.setVisibility(View.VISIBLE);
            // The same Photo instance is handed to the tap listener that setPhotoProgress later
            // updates, so a tap and a progress report act on shared state.
            setImageClickDownload(checkInImage,
                                  getPhotoUri(timeline),
                                  R.drawable.loading120,
                                  R.drawable.bg_broken_img_small,
                                  timeline.getPhoto());
            // The photo's required flag and stored progress are passed on, so the image shown
            // follows the last progress recorded for this item.
            setCacheImage(checkInImage,
                          getPhotoUri(timeline),
                          R.drawable.loading120,
                          R.drawable.bg_broken_img_small,
                          timeline.getPhoto().isRequired(),
                          timeline.getPhoto().getProgress());
        } else {
            checkInImage.setVisibility(View.GONE);
        }
        
        return convertView;
    }
   
    /**
     * Replaces the base behavior with a listener that starts a cached load only on demand, when
     * the user taps an image whose load has not started or has failed.
     */
    @Override
    public void setImageClickDownload(final ImageView imageView,
                                      final String imageUrl, 
                                      final int defaultResourceId,
                                      final int failedResourceId, 
                                      final Photo photo) {
        
        imageView.setClickable(false);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Progress -1 is the only state that lets a tap start a load; setting it to 0
                // first means repeated taps during loading do nothing.
                if ((photo.getProgress() == -1)) {
                    photo.setRequired(true);
                    photo.setProgress(0);
                    setCacheImage(imageView, 
                            imageUrl, defaultResourceId, 
                            failedResourceId, 
                            true,
                            0);
                }
            }
        }); 
    }
    
    /**
     * Scans the list for the first item whose photo URL equals the reported URL and stops there,
     * so if two items share a URL only the first is updated. Items with no photo URL are skipped
     * by the null check.
     */
    @Override
    public void setPhotoProgress(DataPhotoProgress dpp) {
        for(int i=0; i<list.size(); i++) {
            UserStatuse t = list.get(i);
            if (getPhotoUri(t) != null && getPhotoUri(t).equals(dpp.getImageUrl())) {
                t.getPhoto().setProgress(dpp.getProgress());
                // A report of -1 clears the required flag, which puts the photo back in the state
                // where a tap can request it again.
                if (dpp.getProgress() == -1) {
                    t.getPhoto().setRequired(false);
                }
                break;
            }
        }
    }
    
    /**
     * Tapping the location opens VenueSummaryActivity with the venue id, name and address read
     * from the item at tap time.
     */
    private void setupLocationAction(final UserStatuse timeline, TextView locationNameText) {
        locationNameText.setClickable(true);
        locationNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, VenueSummaryActivity.class);
                intent.putExtra("guid", timeline.getLocation().getGuid());
                intent.putExtra("venue_name", timeline.getLocation().getName());
                intent.putExtra("venue_address", timeline.getLocation().getAddr());
                activity.startActivity(intent);
            }
        });
       
    }
    
    /**
     * Returns null for every item; photos are addressed through getPhotoUri instead.
     */
    @Override
    public String getUri(UserStatuse t) {
       return null;
    }

    @Override
    public String getPhotoUri(UserStatuse t) {
        // A null item gives null, but an item whose getPhoto() is null would throw here.
        return (t == null) ? null : t.getPhoto().getUrl();
    }
    
    /**
     * Exposes one item's id and favorite flag to FavoritesTipTask; setFavorite writes straight
     * through to the wrapped item.
     */
    private class Tip implements FavoritesTipTask.Tip {
        
        private UserStatuse timeline;

        private Tip(UserStatuse timeline) {
            this.timeline = timeline;
        }

        public String getId() {
            return timeline.getId();
        }

        public boolean isFavorite() {
            return timeline.isFavorite();
        }

        public void setFavorite(boolean favorite) {
            timeline.setFavorite(favorite);
        }
    }
    
    /**
     * Exposes one item's like state, like count and in-progress flag to StatuseLikeTask, writing
     * every change through to the wrapped item so the next bind sees it.
     */
    private class Statuse implements StatuseLikeTask.Statuse {
        private UserStatuse timeline;

        private Statuse(UserStatuse timeline) {
            this.timeline = timeline;
        }

        public String getId() {
            return timeline.getId();
        }

        public boolean isLike() {
            return timeline.isLike();
        }

        public void setLike(boolean like) {
            timeline.setLike(like);
        }

        public int getLikeNum() {
            return timeline.getNumLikes();
        }

        public void setLikeNum(int likeNum) {
            timeline.setNumLikes(likeNum);
        }

        public boolean isLikeing() {
            return timeline.isLiking();
        }

        public void setLikeing(boolean likeing) {
            timeline.setLiking(likeing);
        }

        public void setLike_type(LikeType mLikeType) {
            timeline.setLike_type(mLikeType);
        }
    }
   
}
