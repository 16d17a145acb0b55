/*
 * Holds direct references to the children of one small feed row so binding code can reach them
 * without searching the view tree again. init must run first, on the freshly inflated row; reset
 * puts every shown part back to hidden or empty before each bind; clean drops the references when
 * the row is let go. reset reads resources through convertView, so it only works after init and
 * before clean.
 */
package com.taldenix.android.adapter.feed;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.adapter.FeedTagFaceAdapter;
import com.taldenix.android.adapter.WithFaceImageAdapter;
import com.taldenix.android.nativeapp.commons.WechatFunctions;

/**
 * Caches the child views of a small feed row, the same way FeedBigViewHolder does for the big
 * row: init once per inflated view, reset before each rebind, clean when the view is dropped.
 */
public class FeedSmallViewHolder implements ViewHolder {

    /**
     * The row itself; reset reaches resources through it for the default like icon.
     */
    View convertView;
    ImageView avatarImage;
    TextView userNameText;
    TextView locationNameText;
    TextView privateDataText;
    TextView createOnText;
    TextView postBodyText;
    View checkinImageView;
    ImageView checkInImage;
    LinearLayout checkinViewAttached;
    View nopicLocation;
    TextView nopicLocationNameText;
    TextView locationCategoryIcon;
    TextView locationCategoryName;
    TextView textWiths;
    TextView detailReplyOne;
    TextView detailReplyTwo;
    TextView detailReplyMore;
    TextView replyButton;
    TextView likeText;
    ImageButton weixinBtn;
    ImageView imgDirect;
    LinearLayout layoutDetailReply;
    View feedLyout;
    ImageView avatarImageNewF;
    View imgPlus;
    TextView textNewF;
    RelativeLayout likeParent;
    /**
     * Not set by init; clean nulls it.
     */
    WechatFunctions wechat;
    View noPicWiths;
    TextView textNopicWiths;
    GridView nopicWithsImgs;
    /**
     * Neither adapter is set by init, so reset checks them for null before clearing them; clean
     * leaves both as they are.
     */
    WithFaceImageAdapter withsImgAdapter;
    FeedTagFaceAdapter tagFaceImageAdapter;
    GridView gridview_people_tagged;
    View people_tagged_layout;
    ImageView activityIcon;

    @Override
    public void init(View convertView) {
        this.convertView = convertView;
        avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
        privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
        createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
        postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        checkinImageView = convertView.findViewById(R.id.image_checkin_avatar_view);
        checkinViewAttached = (LinearLayout) convertView.findViewById(R.id.checkin_view_attached);
        checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
        replyButton = (TextView) convertView.findViewById(R.id.reply_button);
        likeText = (TextView) convertView.findViewById(R.id.like_text);
        nopicLocation = convertView.findViewById(R.id.no_pic_location);
        nopicLocationNameText = (TextView) convertView.findViewById(R.id.text_nopic_location_name);
        locationCategoryIcon = (TextView) convertView.findViewById(R.id.location_category_icon);
        locationCategoryName = (TextView) convertView.findViewById(R.id.location_category_name);
        textWiths = (TextView) convertView.findViewById(R.id.text_withs);
        weixinBtn = (ImageButton) convertView.findViewById(R.id.weixin_button);
        imgDirect = (ImageView) convertView.findViewById(R.id.img_direct);
        layoutDetailReply = (LinearLayout) convertView.findViewById(R.id.layout_detail_reply);
        detailReplyOne = (TextView) convertView.findViewById(R.id.reply_one);
        detailReplyTwo = (TextView) convertView.findViewById(R.id.reply_two);
        detailReplyMore = (TextView) convertView.findViewById(R.id.reply_more);
        feedLyout = convertView.findViewById(R.id.feed_layout);
        avatarImageNewF = (ImageView) convertView.findViewById(R.id.image_default_avatar_two);
        imgPlus = convertView.findViewById(R.id.img_plus_icon);
        textNewF = (TextView) convertView.findViewById(R.id.text_be_friend);
        noPicWiths = convertView.findViewById(R.id.no_pic_with);
        textNopicWiths = (TextView) convertView.findViewById(R.id.text_nopic_withs);
        nopicWithsImgs = (GridView) convertView.findViewById(R.id.grid_nopic_withs_img);
        likeParent = (RelativeLayout) convertView.findViewById(R.id.like_parent);
        gridview_people_tagged = (GridView) convertView.findViewById(R.id.gridview_people_tagged);
        people_tagged_layout = convertView.findViewById(R.id.people_tagged_layout);
        activityIcon = (ImageView) convertView.findViewById(R.id.activity_icon);
    }

    /**
     * Puts the row back to its empty state before it is bound to another event. A hard reset
     * (another event) also clears the picture.
     */
    @Override
    public void reset(boolean hard) {
        // Parts go back to GONE and texts to empty, so any part the next event has no data for
        // stays hidden instead of showing the previous event's content.
        privateDataText.setVisibility(View.GONE);
        checkinViewAttached.setVisibility(View.GONE);
        // The default avatar shows until the new one is set.
        avatarImage.setImageResource(R.drawable.img_default_avatar);
        // Only a hard reset blanks the check-in picture; checkinViewAttached and checkinImageView
        // are hidden either way.
        if (hard) {
            checkInImage.setImageDrawable(null);
        }
        userNameText.setText("");
        locationCategoryIcon.setText("");
        locationNameText.setText("");
        postBodyText.setText("");
        createOnText.setText("");
        locationCategoryName.setText("");

        locationCategoryName.setVisibility(View.GONE);
        locationNameText.setVisibility(View.GONE);
        nopicLocation.setVisibility(View.GONE);
        postBodyText.setVisibility(View.GONE);
        // The reply and like counts fall back to "0" and both views are hidden.
        replyButton.setVisibility(View.GONE);
        replyButton.setText("0");
        layoutDetailReply.setVisibility(View.GONE);
        imgDirect.setVisibility(View.GONE);
        likeText.setVisibility(View.GONE);
        likeText.setText("0");
        checkinImageView.setVisibility(View.GONE);

        // The feed body is made visible and the new-friend avatar, plus icon and text hidden,
        // whichever of the two the previous bind showed.
        feedLyout.setVisibility(View.VISIBLE);
        avatarImageNewF.setVisibility(View.GONE);
        imgPlus.setVisibility(View.GONE);
        textNewF.setVisibility(View.GONE);
        // Restores the default like icon at the left of the like text.
        likeText.setCompoundDrawablesWithIntrinsicBounds(convertView.getResources().getDrawable(R.drawable.feed_defualt_like),
                null, null, null);
        textWiths.setVisibility(View.GONE);
        textWiths.setText("");
        noPicWiths.setVisibility(View.GONE);
        if (withsImgAdapter != null) {
            withsImgAdapter.clear();
        }
        if (tagFaceImageAdapter != null) {
            tagFaceImageAdapter.clear();
        }
        people_tagged_layout.setVisibility(View.GONE);
        // Resource id 0 leaves the activity icon with no image.
        activityIcon.setImageResource(0);
        activityIcon.setVisibility(View.GONE);
    }

    @Override
    public void clean() {
        // Nulls the row, all its cached children and wechat, so after clean only init makes the
        // holder usable again; the two adapters are not touched.
        convertView = null;
        avatarImage = null;
        userNameText = null;
        locationNameText = null;
        privateDataText = null;
        createOnText = null;
        postBodyText = null;
        checkinImageView = null;
        checkinViewAttached = null;
        checkInImage = null;
        replyButton = null;
        likeText = null;
        nopicLocation = null;
        nopicLocationNameText = null;
        locationCategoryIcon = null;
        locationCategoryName = null;
        textWiths = null;
        weixinBtn = null;
        imgDirect = null;
        layoutDetailReply = null;
        detailReplyOne = null;
        detailReplyTwo = null;
        detailReplyMore = null;
        feedLyout = null;
        avatarImageNewF = null;
        imgPlus = null;
        textNewF = null;
        likeParent = null;
        wechat = null;
        noPicWiths = null;
        textNopicWiths = null;
        nopicWithsImgs = null;
        gridview_people_tagged = null;
        people_tagged_layout = null;
        activityIcon = null;
    }

}
