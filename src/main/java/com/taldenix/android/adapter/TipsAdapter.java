/*
 * Binds tip items into rows showing the author name, an optional venue, body and link, the
 * relative creation time, a "great" badge, like and reply counters and an optional photo. Taps
 * open another user's summary, the venue summary or the comment screen, or start a
 * StatuseLikeTask. That task reaches the tip through the inner Statuse wrapper, which reads and
 * writes the tip's like fields. Photo download progress arrives through setPhotoProgress and is
 * written into the matching tip's photo, and the next bind passes it to the image cache. The
 * context must be an Activity.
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

import com.taldenix.android.CommentActivity;
import com.taldenix.android.R;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.TipDiscover;
import com.taldenix.android.usersummary.UserSummaryUtil;

public class TipsAdapter extends BaseObservableListAdapter<TipDiscover> {

    private Activity activity;

    private LayoutInflater layoutInflater;

    /**
     * The context is cast to Activity and used to start activities, read strings and run like
     * tasks.
     */
    public TipsAdapter(Context context) {
        super(context);

        activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Rows here show no avatar, so only getPhotoUri supplies an image address.
     */
    @Override
    public String getUri(TipDiscover t) {
        return null;
    }

    @Override
    public String getPhotoUri(TipDiscover t) {
        // A null tip maps to null, which setPhotoProgress treats as no match.
        return t == null ? null : t.getPhoto().getUrl();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_tip_tip, null);
        }

        // Every view is looked up again on each bind, and each one has its state set on every path
        // below, because rows are recycled.
        TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        TextView whereTipText = (TextView) convertView.findViewById(R.id.text_where_tip);
        TextView locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
        TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
        ImageView isGreatImage = (ImageView) convertView.findViewById(R.id.img_isgreat);
        TextView replyButton = (TextView) convertView.findViewById(R.id.reply_button);
        TextView likeButton = (TextView) convertView.findViewById(R.id.like_button);
        View tipLinkLayout = convertView.findViewById(R.id.tip_link_layout);
        TextView tipLink = (TextView) convertView.findViewById(R.id.tip_link);
        ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);

        final TipDiscover tip = list.get(position);

        userNameText.setText(DataUtil.getAlternativeString(tip.getUser().getNick(), tip.getUser().getName()));
        // When checkAccountUserId returns false for the author id, the name opens that user's
        // summary page; otherwise clickable is cleared so a recycled row does not keep an old link
        // active.
        if (!ActivityUtil.checkAccountUserId(activity, tip.getUser().getId())) {
            userNameText.setClickable(true);
            userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSummaryUtil.jumpToUserSummaryPage(activity, tip.getUser().getId(), tip.getUser(), null, false, 0, null);
                }
            });
        } else {
            userNameText.setClickable(false);
        }

        // The venue name and its "where" label are hidden or shown together; TextUtils.isEmpty
        // treats null and "" alike.
        if (TextUtils.isEmpty(tip.getLocation().getName())) {
            locationNameText.setVisibility(View.GONE);
            whereTipText.setVisibility(View.GONE);
        } else {
            locationNameText.setVisibility(View.VISIBLE);
            whereTipText.setVisibility(View.VISIBLE);
            locationNameText.setText(tip.getLocation().getName());

            setupLocationAction(tip, locationNameText);
        }

        if (TextUtils.isEmpty(tip.getBody())) {
            postBodyText.setVisibility(View.GONE);
        } else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(tip.getBody());
        }
        if (TextUtils.isEmpty(tip.getLink())) {
            tipLinkLayout.setVisibility(View.GONE);
        } else {
            tipLinkLayout.setVisibility(View.VISIBLE);
            // The visible text is always the fixed "learn more" string, and setupTipLink attaches
            // the tip's URL to the whole layout.
            tipLink.setText(activity.getString(R.string.text_learn_more));

            ActivityUtil.setupTipLink(activity, tip.getLink(), tipLinkLayout);
        }
        createOnText.setText(ActivityUtil.toRelativeDateString(activity, tip.getCreatedOn()));
        if (tip.isGreat()) {
            isGreatImage.setVisibility(View.VISIBLE);
        } else {
            isGreatImage.setVisibility(View.GONE);
        }

        replyButton.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);

        setupLike(tip, likeButton);

        setupReply(tip, replyButton);

        // The photo view is shown whenever the URL is non-null, so getPhotoUri below is also
        // non-null.
        if (tip.getPhoto().getUrl() != null) {
            checkInImage.setVisibility(View.VISIBLE);
            setImageClickDownload(checkInImage, getPhotoUri(tip), R.drawable.loading120, R.drawable.bg_broken_img_small, tip
                    .getPhoto());
            // The required flag and the progress passed here are the values that setPhotoProgress
            // updates.
            setCacheImage(checkInImage, getPhotoUri(tip), R.drawable.loading120, R.drawable.bg_broken_img_small, tip.getPhoto()
                    .isRequired(), tip.getPhoto().getProgress());
        } else {
            checkInImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Picks the like button look: a request in flight (liking) shows the pressed image; otherwise
     * a count above zero shows the own-like or others-like image; otherwise the no-like image. For
     * example, liking with a count of 0 gives the pressed image and blank text, and not liking
     * with a count of 2 liked by others gives the others-like image and "2".
     */
    private void setupLike(final TipDiscover tip, final TextView likeButton) {
        if (tip.isLiking()) {
            likeButton.setBackgroundResource(R.drawable.btn_like_pressed);
            if (tip.getLikeCount() > 0) {
                likeButton.setText(String.valueOf(tip.getLikeCount()));
            } else {
                likeButton.setText("");
            }
        } else if (tip.getLikeCount() > 0) {
            if (tip.isLike()) {
                likeButton.setBackgroundResource(R.drawable.btn_ilike);
            } else {
                likeButton.setBackgroundResource(R.drawable.btn_otherlike);
            }
            likeButton.setText(String.valueOf(tip.getLikeCount()));
        } else {
            likeButton.setBackgroundResource(R.drawable.btn_nolike);
            likeButton.setText("");
        }

        // The click handler disables the button, so a recycled row has to be made clickable again
        // here.
        likeButton.setClickable(true);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second tap while the task runs, and the pressed
                // look appears at once.
                v.setClickable(false);
                v.setBackgroundResource(R.drawable.btn_like_pressed);

                new StatuseLikeTask(activity, TipsAdapter.this, new Statuse(tip)).execute();
            }
        });
    }

    private void setupReply(final TipDiscover tip, final TextView replyButton) {
        // For example, 3 comments show "3" with the has-reply background, and 0 shows blank text
        // with the no-reply one.
        if (tip.getCommentCount() > 0) {
            replyButton.setText(String.valueOf(tip.getCommentCount()));
            replyButton.setBackgroundResource(R.drawable.btn_hasreply);
        } else {
            replyButton.setText("");
            replyButton.setBackgroundResource(R.drawable.btn_noreply);
        }

        replyButton.setClickable(true);

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed background stays until the row is bound again, when setupReply
                // resets it.
                replyButton.setBackgroundResource(R.drawable.bg_btn_reply_pressed);

                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("common_event", new CommonEvent(tip));
                activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });
    }

    /**
     * The venue's guid, name and address are read when the tap happens, not when the row is bound.
     */
    private void setupLocationAction(final TipDiscover timeline, final TextView locationNameText) {
        locationNameText.setClickable(true);
        locationNameText.setOnClickListener(new View.OnClickListener() {
            @Override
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
     * Scans the list for the first tip whose photo URL equals the progress URL, stores the
     * progress on that tip only and stops there. A progress of -1 also clears the photo's required
     * flag; for example, 40 is just stored, while -1 is stored and sets required to false.
     */
    @Override
    public void setPhotoProgress(DataPhotoProgress dpp) {
        for (int i = 0; i < list.size(); i++) {
            TipDiscover t = list.get(i);

            // The null check keeps tips without a photo URL from calling equals on null.
            if (getPhotoUri(t) != null && getPhotoUri(t).equals(dpp.getImageUrl())) {
                t.getPhoto().setProgress(dpp.getProgress());

                if (dpp.getProgress() == -1) {
                    t.getPhoto().setRequired(false);
                }
                break;
            }
        }
    }

    /**
     * Exposes a tip's like state to StatuseLikeTask by forwarding each getter and setter to the
     * TipDiscover, so the task's changes land in the list item itself.
     */
    private class Statuse implements StatuseLikeTask.Statuse {
        private TipDiscover tip;

        private Statuse(TipDiscover tip) {
            this.tip = tip;
        }

        @Override
        public String getId() {
            return tip.getId();
        }

        @Override
        public boolean isLike() {
            return tip.isLike();
        }

        @Override
        public void setLike(boolean like) {
            tip.setLike(like);
        }

        @Override
        public int getLikeNum() {
            return tip.getLikeCount();
        }

        @Override
        public void setLikeNum(int likeNum) {
            tip.setLikeCount(likeNum);
        }

        /**
         * Maps to the tip's liking flag, which setupLike reads to show the pressed image.
         */
        @Override
        public boolean isLikeing() {
            return tip.isLiking();
        }

        @Override
        public void setLikeing(boolean likeing) {
            tip.setLiking(likeing);
        }

        @Override
        public void setLike_type(LikeType mLikeType) {

        }
    }
}
