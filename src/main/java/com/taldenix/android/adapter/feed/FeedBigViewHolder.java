/*
 * Caches the child views of one big feed row, so renderers such as CheckEventV can bind events
 * without repeated lookups. init must run first: it finds every view once and sizes the check-in
 * image. reset returns a reused row to a neutral, mostly hidden state before the next event is
 * drawn, and a hard reset also drops the loaded image. clean nulls the view and helper references,
 * after which the holder cannot be bound again without init. The two grid adapters are not created
 * here; reset clears them only when something else has set them.
 */
package com.taldenix.android.adapter.feed;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.adapter.FeedTagFaceAdapter;
import com.taldenix.android.adapter.WithFaceImageAdapter;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;

/**
 * Fields are package-private so renderers in this package, such as CheckEventV, read them
 * directly.
 */
public class FeedBigViewHolder implements ViewHolder {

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
    /**
     * Progress bar for the check-in image; CheckEventV's big photo path passes it to setUpPhoto.
     */
    ProgressBar progressBar;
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
     * Not assigned in init; it only starts set if other code assigns it, and clean clears it.
     */
    WechatFunctions wechat;
    View noPicWiths;
    TextView textNopicWiths;
    GridView nopicWithsImgs;
    /**
     * Neither adapter is assigned in this class; reset calls clear on each only when it is
     * non-null.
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
        // Makes the check-in image a square whose side is the screen width in pixels minus 80. On
        // a 1080 px wide screen that is 1000 x 1000. The size is computed once per holder, at
        // init.
        ViewUtil.resizeImageView(checkInImage, ViewUtil.getDisplayMetrics(checkInImage.getContext()).widthPixels - 80,
                ViewUtil.getDisplayMetrics(checkInImage.getContext()).widthPixels - 80);
        progressBar = (ProgressBar) convertView.findViewById(R.id.image_checkin_progress);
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

    @Override
    public void reset(boolean hard) {
        // Hides optional sections and blanks text, so fields that the next event leaves untouched
        // don't show the previous event's data.
        privateDataText.setVisibility(View.GONE);
        checkinViewAttached.setVisibility(View.GONE);
        avatarImage.setImageResource(R.drawable.img_default_avatar);
        // A soft reset leaves the previous image in place until a loader replaces it; a hard reset
        // clears it at once.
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
        replyButton.setVisibility(View.GONE);
        // Counters go back to "0" while hidden, so a row shown before its count is set never shows
        // an old number.
        replyButton.setText("0");
        layoutDetailReply.setVisibility(View.GONE);
        imgDirect.setVisibility(View.GONE);
        likeText.setVisibility(View.GONE);
        likeText.setText("0");
        nopicLocation.setVisibility(View.GONE);
        checkinImageView.setVisibility(View.GONE);

        // Restores the normal feed layout and hides the new-friend avatar, plus icon and label
        // that another row type may have shown.
        feedLyout.setVisibility(View.VISIBLE);
        avatarImageNewF.setVisibility(View.GONE);
        imgPlus.setVisibility(View.GONE);
        textNewF.setVisibility(View.GONE);
        // Puts back the default like icon on the left side, replacing whatever drawable a previous
        // bind set there.
        likeText.setCompoundDrawablesWithIntrinsicBounds(convertView.getResources().getDrawable(R.drawable.feed_defualt_like),
                null, null, null);
        textWiths.setVisibility(View.GONE);
        textWiths.setText("");
        noPicWiths.setVisibility(View.GONE);
        people_tagged_layout.setVisibility(View.GONE);
        // The adapters are cleared rather than dropped, so their grids can be refilled by the next
        // bind.
        if (withsImgAdapter != null) {
            withsImgAdapter.clear();
        }
        if (tagFaceImageAdapter != null) {
            tagFaceImageAdapter.clear();
        }
        people_tagged_layout.setVisibility(View.GONE);
        // Resource id 0 removes any activity icon image before the view is hidden.
        activityIcon.setImageResource(0);
        activityIcon.setVisibility(View.GONE);
    }

    @Override
    public void clean() {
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
        progressBar = null;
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
        nopicWithsImgs = null;
        gridview_people_tagged = null;
        people_tagged_layout = null;
        activityIcon = null;
    }

}
