/*
 * Binds each FriendCheckin in the list to a feed row that shows the avatar, display name, venue,
 * optional body and photo, relative time, a private marker and reply and like buttons. Tapping
 * parts of the row opens the venue summary, the comment screen or the user summary. Tapping like
 * starts a StatuseLikeTask that gets this adapter and a Statuse wrapper, which reads and writes
 * the like fields on that same FriendCheckin. setPhotoProgress stores download progress on the
 * matching item, and the next getView passes it to setCacheImage. Rows are recycled, so getView
 * sets every visibility, text and listener on each bind.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.usersummary.UserSummaryUtil;

public class FriendsNearbyAdapter extends BaseObservableListAdapter<FriendCheckin> {

    private Activity activity;
    private LayoutInflater layoutInflater;

    public FriendsNearbyAdapter(Context context) {
        super(context);
        // The constructor needs an Activity: any other Context fails this cast with a
        // ClassCastException. The Activity is also needed later for startActivityForResult.
        this.activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can still hold another check-in's state. That is why every view below has
        // its visibility, text and listener set on every call, with no early returns.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_feed, null);
        }

        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        TextView atText = (TextView) convertView.findViewById(R.id.text_at);
        TextView locationNameText = (TextView) convertView.findViewById(R.id.text_location_name);
        TextView writeTipText = (TextView) convertView.findViewById(R.id.text_where_tip);
        TextView saidText = (TextView) convertView.findViewById(R.id.text_said);
        TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        TextView createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
        TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
        ImageView favoritesImage = (ImageView) convertView.findViewById(R.id.img_favorites);
        ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
        TextView replyButton = (TextView) convertView.findViewById(R.id.reply_button);
        TextView likeButton = (TextView) convertView.findViewById(R.id.like_button);

        final FriendCheckin friendCheckin = list.get(position);
        // A null photo URL means the check-in has no photo. getPhoto() itself must not be null,
        // because the URL is read from it.
        if (friendCheckin.getPhoto().getUrl() != null) {// show image
            checkInImage.setVisibility(View.VISIBLE);
            /*
             * 大图片的放大与下载
             */
            setImageClickDownload(checkInImage, getPhotoUri(friendCheckin), R.drawable.loading120,
                    R.drawable.bg_broken_img_small, friendCheckin.getPhoto());

            // The stored required flag and progress are passed in, so a rebound row shows the
            // download state that setPhotoProgress recorded, not a fresh state.
            setCacheImage(checkInImage, getPhotoUri(friendCheckin), R.drawable.loading120, R.drawable.bg_broken_img_small,
                    friendCheckin.getPhoto().isRequired(), friendCheckin.getPhoto().getProgress());

        }
        else
        { // hide image
            checkInImage.setVisibility(View.GONE);
        }

        String userAvatar = getUri(friendCheckin);

        setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
        setupAvatar(friendCheckin, avatarImage);

        userNameText.setText(DataUtil.getAlternativeString(friendCheckin.getUser().getNick(), friendCheckin.getUser()
                .getName()));

        setupUserName(friendCheckin, userNameText);// set click listener

        // The "at" label is always shown with the venue name. The tip, "said" label and favorites
        // icon are hidden because this adapter never fills them.
        atText.setVisibility(View.VISIBLE);

        locationNameText.setText(friendCheckin.getLocation().getName());
        locationNameText.setVisibility(View.VISIBLE);
        setupLocationAction(friendCheckin, locationNameText);

        writeTipText.setVisibility(View.GONE);
        saidText.setVisibility(View.GONE);
        favoritesImage.setVisibility(View.GONE);

        // TextUtils.isEmpty treats both null and "" as empty, so the body view is hidden in either
        // case.
        if (TextUtils.isEmpty(friendCheckin.getBody())) {
            postBodyText.setVisibility(View.GONE);
        } else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(friendCheckin.getBody());
        }

        // The creation time is shown as a date relative to now, formatted with the Activity's
        // resources.
        createOnText.setText(ActivityUtil.toRelativeDateString(activity, friendCheckin.getCreatedOn()));

        if (friendCheckin.isPrivate()) {
            privateDataText.setVisibility(View.VISIBLE);
        } else {
            privateDataText.setVisibility(View.GONE);
        }

        replyButton.setVisibility(View.VISIBLE);

        likeButton.setVisibility(View.VISIBLE);

        setupReply(friendCheckin, replyButton);

        setupLike(friendCheckin, likeButton);
        return convertView;
    }

    @Override
    public String getUri(FriendCheckin t) {
        return t.getUser().getAvatarThumb();
    }

    @Override
    public String getPhotoUri(FriendCheckin t) {
        return t.getPhoto().getUrl();
    }

    @Override
    public void setPhotoProgress(DataPhotoProgress dpp) {
        // The list is scanned in order and stops at the first item whose photo URL matches. Other
        // items with the same URL are not updated. A progress of -1 also clears the required flag.
        // This method does not call notifyDataSetChanged, so the change shows up when the row is
        // next bound.
        for (int i = 0; i < list.size(); i++) {
            final FriendCheckin t = list.get(i);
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
     * Opens the venue summary. The venue's guid, name and address are sent under the extra keys
     * "guid", "venue_name" and "venue_address".
     */
    private void setupLocationAction(final FriendCheckin friendCheckin, final TextView locationNameText) {
        locationNameText.setClickable(true);

        locationNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VenueSummaryActivity.class);
                intent.putExtra("guid", friendCheckin.getLocation().getGuid());
                intent.putExtra("venue_name", friendCheckin.getLocation().getName());
                intent.putExtra("venue_address", friendCheckin.getLocation().getAddr());

                activity.startActivity(intent);
            }
        });
    }
    
    private void setupReply(final FriendCheckin friendCheckin, final TextView replyButton) {
        
        // A count above zero shows the number over the has-reply background. Zero or less shows no
        // text over the no-reply background.
        if (friendCheckin.getCommentCount() > 0) {
            replyButton.setText(String.valueOf(friendCheckin.getCommentCount()));
            replyButton.setBackgroundResource(R.drawable.btn_hasreply);
        } else {
            replyButton.setText("");
            replyButton.setBackgroundResource(R.drawable.btn_noreply);
        }
        
        replyButton.setClickable(true);
        replyButton.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // The pressed background stays until the row is rebound, because setupReply then
                // resets the background from the comment count.
                replyButton.setBackgroundResource(R.drawable.bg_btn_reply_pressed);
                Intent i = new Intent(activity, CommentActivity.class);
                i.putExtra("common_event", new CommonEvent(friendCheckin));
                // The result comes back to the Activity's onActivityResult under the
                // COMMENT_NOREFRESH request code.
                activity.startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
            }
        });
    }
    
    private void setupLike(final FriendCheckin friendCheckin, final TextView likeButton) {
        
        // While isLiking is true, the pressed background is shown whatever isLike says. Otherwise
        // the background depends on the count and on isLike. For example, isLiking false, count 3
        // and isLike true gives btn_ilike with "3". The same with isLike false gives
        // btn_otherlike. A count of 0 gives btn_nolike with no text.
        if (friendCheckin.isLiking()) {
            likeButton.setBackgroundResource(R.drawable.btn_like_pressed);
            if (friendCheckin.getLikeCount() > 0) {
                likeButton.setText(String.valueOf(friendCheckin.getLikeCount()));
            } else {
                likeButton.setText("");
            }
        } else {
            if (friendCheckin.getLikeCount() > 0) {
                if (friendCheckin.isLike()) {
                    likeButton.setBackgroundResource(R.drawable.btn_ilike);
                } else {
                    likeButton.setBackgroundResource(R.drawable.btn_otherlike);
                }
                likeButton.setText(String.valueOf(friendCheckin.getLikeCount()));
            } else {
                likeButton.setBackgroundResource(R.drawable.btn_nolike);
                likeButton.setText("");
            }

        }

        // Clicks are turned back on at each bind, which undoes the setClickable(false) done in the
        // click handler.
        likeButton.setClickable(true);
        likeButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Clicking is turned off on this view right away, so repeated taps cannot start a
                // second like task before the row is rebound.
                v.setClickable(false);
                likeButton.setBackgroundResource(R.drawable.btn_like_pressed);
                // The wrapper holds this FriendCheckin, so whatever the task sets through it is
                // written straight into the list item. The adapter reference lets the task reach
                // it.
                new StatuseLikeTask(activity, FriendsNearbyAdapter.this, new Statuse(friendCheckin)).execute();
            }
        });
    }
    
    /**
     * Tapping the user name or the avatar opens the same user summary, passing the user's id and
     * the User object.
     */
    private void setupUserName(final FriendCheckin friendCheckin, TextView userTextView) {
        userTextView.setClickable(true);
        userTextView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                UserSummaryUtil.jumpToUserSummaryPage(activity, friendCheckin.getUser().getId(),
                        friendCheckin.getUser(), null, false, 0, null);
            }
        });
    }

    private void setupAvatar(final FriendCheckin friendCheckin, ImageView avatarImageView) {
        avatarImageView.setClickable(true);
        avatarImageView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                UserSummaryUtil.jumpToUserSummaryPage(activity, friendCheckin.getUser().getId(),
                        friendCheckin.getUser(), null, false, 0, null);
            }
        });
    }
    
    /**
     * Adapts a FriendCheckin to the StatuseLikeTask.Statuse interface. The post id serves as the
     * status id, and each getter and setter reads or writes the matching field of the wrapped
     * check-in.
     */
    private class Statuse implements StatuseLikeTask.Statuse {

        private FriendCheckin friendCheckin;

        private Statuse(FriendCheckin fc) {
            friendCheckin = fc;
        }

        public String getId() {
            return friendCheckin.getPostId();
        }

        public boolean isLike() {
            return friendCheckin.isLike();
        }

        public void setLike(boolean like) {
            friendCheckin.setLike(like);
        }

        public int getLikeNum() {
            return friendCheckin.getLikeCount();
        }

        public void setLikeNum(int likeNum) {
            friendCheckin.setLikeCount(likeNum);
        }

        public boolean isLikeing() {
            return friendCheckin.isLiking();
        }

        public void setLikeing(boolean likeing) {
            friendCheckin.setLiking(likeing);
        }

        public void setLike_type(LikeType mLikeType) {
        }
    }

}
