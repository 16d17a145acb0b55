/*
 * Binds venue photo items to list rows. Each row shows the poster's avatar and name, the photo
 * with download progress, the text, a relative time, a private marker, reply and like buttons, and
 * up to six tagged-user faces. getView reads each item from the inherited list and hands avatar
 * and photo loading to the inherited setCacheImage and setImageClickDownload. setPhotoProgress
 * writes download progress back into the matching item so the next bind shows it. Clicks open a
 * user summary page, start CommentActivity for a result, or run StatuseLikeTask through the inner
 * Statuse wrapper, which writes like state straight into the item.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldenix.android.CommentActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.Venue;
import com.taldenix.android.nativeapp.model.VenuePhoto;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.List;

public class VenueAlbumAdapter extends BaseObservableListAdapter<VenuePhoto.Item> {

    /**
     * Host used for date formatting, user summary navigation and startActivityForResult; it is set
     * by casting the constructor's Context.
     */
    private Activity activity;
    private LayoutInflater layoutInflater;
    /**
     * Passed along with the item to CommentActivity when reply is tapped; it stays null until
     * setVenue is called.
     */
    private Venue venue;

    /**
     * @param venue the venue to set
     */
    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public VenueAlbumAdapter(Context context) {
        super(context);
        setOnlyNeedException(false);
        // The cast throws ClassCastException for a Context that is not an Activity, so this
        // adapter can only be built from an Activity.
        this.activity = (Activity) context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Builds a fresh ViewHolder on every call, even for a recycled row, and calls init to reset
     * every view before binding. This keeps a recycled row from showing the previous item's text,
     * photo, like background or faces. Optional parts such as the body and the private marker are
     * shown or hidden in both branches, so nothing leaks from a prior item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_venue_album, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        holder.userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        holder.postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        holder.createOnText = (TextView) convertView.findViewById(R.id.text_create_on);
        holder.privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
        holder.checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
        holder.replyButton = (TextView) convertView.findViewById(R.id.reply_button);
        holder.likeButton = (TextView) convertView.findViewById(R.id.like_button);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.image_avatar_progress);
        //被@人的区域
        holder.faceInsideLayout = (RelativeLayout) convertView.findViewById(R.id.face_inside_layout);
        holder.faceRow = (TableRow) convertView.findViewById(R.id.face_inside_row);
        holder.faceMoreImg = (ImageView) convertView.findViewById(R.id.face_inside_more);

        holder.all_like_button = (LinearLayout) convertView.findViewById(R.id.all_like_button);
        holder.zan_imagebutton = (ImageButton) convertView.findViewById(R.id.zan_imagebutton);
        holder.xiao_imagebutton = (ImageButton) convertView.findViewById(R.id.xiao_imagebutton);
        holder.xin_imagebutton = (ImageButton) convertView.findViewById(R.id.xin_imagebutton);
        holder.jiong_imagebutton = (ImageButton) convertView.findViewById(R.id.jiong_imagebutton);

        // The reset must come before binding, because later steps only set what the item has. For
        // example, the face row stays GONE when there are no tagged users only because init hid
        // it.
        holder.init();
        convertView.setTag(holder);

        final VenuePhoto.Item timeline = list.get(position);
        String userAvatar = getUri(timeline);
        setCacheImage(holder.avatarImage, userAvatar, R.drawable.img_default_avatar);
        setupAvatar(timeline, holder.avatarImage);
        setupUserName(timeline, holder.userNameText);
        // 照片
        holder.checkInImage.setVisibility(View.VISIBLE);
        // The photo gets a click-to-download handler and a cached load. The item photo's required
        // flag and stored progress decide what setCacheImage shows, and setPhotoProgress updates
        // both.
        setImageClickDownload(holder.checkInImage, getPhotoUri(timeline), R.drawable.loading,
                R.drawable.bg_broken_img_big, timeline.getPhoto(), holder.progressBar);
        setCacheImage(holder.checkInImage, getPhotoUri(timeline), R.drawable.loading, R.drawable.bg_broken_img_big, timeline.getPhoto().isRequired(), holder.progressBar, timeline.getPhoto().getProgress());
        //文字内容
        if (TextUtils.isEmpty(timeline.getBody())) {
            holder.postBodyText.setVisibility(View.GONE);
        } else {
            holder.postBodyText.setVisibility(View.VISIBLE);
            holder.postBodyText.setText(timeline.getBody());
        }

        holder.createOnText.setText(ActivityUtil.toRelativeDateString(activity, timeline.getCreatedOn()));
        //显示私有气泡
        if (timeline.isPrivate()) {
            holder.privateDataText.setVisibility(View.VISIBLE);
        } else {
            holder.privateDataText.setVisibility(View.GONE);
        }

        holder.replyButton.setVisibility(View.VISIBLE);
        holder.likeButton.setVisibility(View.VISIBLE);
        // The whole row view is passed so its touch listener can close the reaction panel when the
        // row is touched elsewhere.
        setupLike(timeline, holder.likeButton, convertView, holder.all_like_button, holder.zan_imagebutton, holder.xiao_imagebutton, holder.xin_imagebutton, holder.jiong_imagebutton);
        setupReply(timeline, holder.replyButton);
        // 显示照片被@的人
        if (timeline.getTaggedUsers() != null && timeline.getTaggedUsers().size() > 0) {
            holder.faceInsideLayout.setVisibility(View.VISIBLE);
            holder.faceRow.removeAllViews();
            int faceCount = timeline.getTaggedUsers().size();
            // More than six tagged users shows the more indicator. With nine users, six avatars
            // are drawn and the indicator is visible; with exactly six, the indicator stays
            // hidden.
            if (faceCount > 6) {
                holder.faceMoreImg.setVisibility(View.VISIBLE);
            } else {
                holder.faceMoreImg.setVisibility(View.GONE);
            }

            List<FriendSearch.SnsData> taggedUserList = timeline.getTaggedUsers();
            // The loop walks all tagged users but inflates avatars only for indices 0 to 5, the
            // same cap that getPhotoUris applies.
            for (int i = 0; i < faceCount; i++) {
                if (i < 6) {
                    final FriendSearch.SnsData taggedUser = taggedUserList.get(i);
                    LinearLayout wrapView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.face_inside_avatar, null);
                    final ImageView faceInsideImg = (ImageView) wrapView.findViewById(R.id.face_inside_img);
                    setCacheImage(faceInsideImg, taggedUser.getAvatar(), R.drawable.img_default_avatar);
                    setupFaceInsideAvatar(taggedUser, faceInsideImg);
                    holder.faceRow.addView(wrapView);
                }
            }
            holder.faceRow.invalidate();
        }
        return convertView;
    }

    /**
     * A tap on a tagged face opens that user's summary page, passing only the id and null for the
     * user object.
     */
    private void setupFaceInsideAvatar(final FriendSearch.SnsData faceInsideUser, ImageView faceInsideImg) {
        faceInsideImg.setClickable(true);
        faceInsideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSummaryUtil.jumpToUserSummaryPage(activity, faceInsideUser.getId(), null, null, false, 0, null);
            }
        });
    }

    /**
     * Finds the first item whose photo URI, built the same way as in getView, equals the progress
     * URL, stores the progress on its photo and stops. When nothing matches, the list is
     * unchanged. A progress of -1 also sets required to false, so later binds pass false to
     * setCacheImage for that photo. No view is redrawn here.
     */
    @Override
    public void setPhotoProgress(DataPhotoProgress dpp) {
        for (int i = 0; i < list.size(); i++) {
            VenuePhoto.Item t = list.get(i);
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
     * Holds the row's child views as found in getView. The four ImageButtons inside
     * all_like_button form the reaction panel that setupLike opens in place of the like button.
     */
    private static class ViewHolder {
        private ImageView avatarImage;
        private TextView userNameText;
        private TextView postBodyText;
        private ImageView checkInImage;
        private TextView likeButton;
        private TextView replyButton;
        private TextView createOnText;
        private TextView privateDataText;
        private ProgressBar progressBar;
        //用于显示被@人的面板
        private RelativeLayout faceInsideLayout;
        private TableRow faceRow;
        private ImageView faceMoreImg;


        private LinearLayout all_like_button;
        private ImageButton zan_imagebutton;
        private ImageButton xiao_imagebutton;
        private ImageButton xin_imagebutton;
        private ImageButton jiong_imagebutton;

        /**
         * Returns every view to its empty state. faceInsideLayout and faceRow are null-checked so
         * that a layout without the face area still binds.
         */
        public void init() {
            avatarImage.setImageResource(R.drawable.img_default_avatar);
            userNameText.setText("");
            postBodyText.setText("");
            createOnText.setText("");
            privateDataText.setVisibility(View.GONE);
            // Resource 0 clears the image, so a recycled row does not show the previous photo
            // while the new one loads.
            checkInImage.setImageResource(0);
            replyButton.setBackgroundResource(R.drawable.btn_noreply);
            likeButton.setBackgroundResource(R.drawable.btn_nolike);
            if (faceInsideLayout != null) {
                faceInsideLayout.setVisibility(View.GONE);
                if (faceRow != null) {
                    faceRow.removeAllViews();
                }
            }
        }
    }

    /**
     * Returns the poster's avatar thumbnail URL, which is used for the row's avatar image.
     */
    @Override
    public String getUri(VenuePhoto.Item t) {
        return t.getUser().getAvatarThumb();
    }

    /**
     * Appends a size from ViewUtil.getBigImageSize plus style=1 to the stored URL; with a size of
     * 640, a URL u becomes u?size=640&style=1. setPhotoProgress matches progress events against
     * this exact string, so both must use the same form.
     */
    @Override
    public String getPhotoUri(VenuePhoto.Item t) {
        return t.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(activity) +"&style=1";

    }

    /**
     * Returns the avatar URLs of the first six tagged users, or an empty list when there are none.
     * The pre-increment stops the loop right after the sixth add, matching the six faces drawn in
     * getView.
     */
    @Override
    public List<String> getPhotoUris(VenuePhoto.Item t) {
        int count = 0;
        List<String> photoUris = new ArrayList<String>();
        if (t.getTaggedUsers() != null && t.getTaggedUsers().size() > 0) {
            for (FriendSearch.SnsData face : t.getTaggedUsers()) {
                photoUris.add(face.getAvatar());
                if (++count == 6) {
                    break;
                }
            }
        }
        return photoUris;
    }

    /**
     * A tap on the avatar opens the poster's summary page with both the id and the user object.
     */
    private void setupAvatar(final VenuePhoto.Item timeline, ImageView avatarImageView) {
        avatarImageView.setClickable(true);
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSummaryUtil.jumpToUserSummaryPage(activity, timeline.getUser().getId(), timeline.getUser(), null, false, 0, null);
            }
        });
    }

    /**
     * A positive comment count is shown as text on the has-reply background; a count of zero
     * clears the text. A tap shows the pressed background and starts CommentActivity for a result,
     * with a CommonEvent built from the item and the current venue field.
     */
    private void setupReply(final VenuePhoto.Item timeline, final TextView replyButton) {
        if (timeline.getNumComments() > 0) {
            replyButton.setText(String.valueOf(timeline.getNumComments()));
            replyButton.setBackgroundResource(R.drawable.btn_hasreply);
        } else {
            replyButton.setText("");
            replyButton.setBackgroundResource(R.drawable.btn_noreply);
        }
        replyButton.setClickable(true);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyButton.setBackgroundResource(R.drawable.bg_btn_reply_pressed);
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("common_event", new CommonEvent(timeline, venue));
                activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
            }
        });
    }

    /**
     * Status 0 picks the hover drawable for the item's reaction type, and status 1 picks the
     * settled drawable. Any other status changes nothing. An item with no matching LikeType falls
     * back to the plain like drawables.
     */
    protected void setupLikeImage(int currentStatus, TextView likeTextView, VenuePhoto.Item timeline) {
        switch (currentStatus) {
            case 0:
                //点击时
                if (timeline.getLike_type() == LikeType.ZAN) {
                    likeTextView.setBackgroundResource(R.drawable.zan_button_hover);
                } else if (timeline.getLike_type() == LikeType.XIAO) {
                    likeTextView.setBackgroundResource(R.drawable.xiao_button_hover);
                } else if (timeline.getLike_type() == LikeType.XIN) {
                    likeTextView.setBackgroundResource(R.drawable.xin_button_hover);
                } else if (timeline.getLike_type() == LikeType.JIONG) {
                    likeTextView.setBackgroundResource(R.drawable.jiong_button_hover);
                } else {
                    likeTextView.setBackgroundResource(R.drawable.btn_like_pressed);    //老图片。
                }
                break;
            case 1:
                //已赞时
                if (timeline.getLike_type() == LikeType.ZAN) {
                    likeTextView.setBackgroundResource(R.drawable.zan_button);
                } else if (timeline.getLike_type() == LikeType.XIAO) {
                    likeTextView.setBackgroundResource(R.drawable.xiao_button);
                } else if (timeline.getLike_type() == LikeType.XIN) {
                    likeTextView.setBackgroundResource(R.drawable.xin_button);
                } else if (timeline.getLike_type() == LikeType.JIONG) {
                    likeTextView.setBackgroundResource(R.drawable.jiong_button);
                } else {
                    likeTextView.setBackgroundResource(R.drawable.btn_ilike);    //老图片。
                }
                break;
        }
    }

    /**
     * Draws the like button from three states. A like in progress shows the pending image with the
     * count. A nonzero count shows the liked image when the user has liked the item, or the
     * others-liked image otherwise. A count of zero shows the empty image. The method then wires
     * the button, the row's touch listener and the four reaction buttons.
     */
    private void setupLike(final VenuePhoto.Item timeline, final TextView likeButton, View convertView, final LinearLayout all_like_button, final ImageButton zanImageButton,
                           final ImageButton xiaoImageButton,
                           final ImageButton xinImageButton,
                           final ImageButton jiongImageButton) {
        if (timeline.isLiking()) {
            setupLikeImage(0, likeButton, timeline);
            if (timeline.getLikeCount() > 0) {
                likeButton.setText(String.valueOf(timeline.getLikeCount()));
            } else {
                likeButton.setText("");
            }
        } else if (timeline.getLikeCount() > 0) {
            if (timeline.isLike()) {
                setupLikeImage(1, likeButton, timeline);
            } else {
                likeButton.setBackgroundResource(R.drawable.btn_otherlike);
            }
            likeButton.setText(String.valueOf(timeline.getLikeCount()));
        } else {
            likeButton.setBackgroundResource(R.drawable.btn_nolike);
            likeButton.setText("");
        }
        likeButton.setClickable(true);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the item is already liked, a tap blocks repeat taps, shows the pending
                // image and runs StatuseLikeTask with no reaction type. Otherwise the tap swaps
                // the like button for the reaction panel.
                if (timeline != null && timeline.isLike()) {
                    v.setClickable(false);
                    setupLikeImage(0, likeButton, timeline);
                    new StatuseLikeTask(activity, VenueAlbumAdapter.this, new Statuse(timeline)).execute();
                } else {
                    //显示按钮面板，
                    v.setClickable(false);
                    v.setVisibility(View.GONE);
                    all_like_button.setVisibility(View.VISIBLE);
                    all_like_button.setClickable(true);
                }
            }
        });

        // While the panel is open, any touch on the row closes it, restores the like button and
        // consumes the event. While the panel is closed, the listener returns false so the row
        // handles the touch normally.
        if (convertView != null) {
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (all_like_button != null && all_like_button.getVisibility() == View.VISIBLE) {
                        likeButton.setClickable(true);
                        likeButton.setVisibility(View.VISIBLE);
                        all_like_button.setVisibility(View.GONE);
                        all_like_button.setClickable(false);
                    } else {
                        return false;
                    }

                    return true;
                }
            });
        }
        // Each reaction button closes the panel and shows the like button, unclickable, with that
        // reaction's pending image. It then runs StatuseLikeTask with that LikeType. The like
        // button becomes clickable again when setupLike runs on the next bind.
        if (zanImageButton != null) {
            zanImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeButton.setVisibility(View.VISIBLE);
                    likeButton.setClickable(false);
                    likeButton.setBackgroundResource(R.drawable.zan_button_hover);
                    new StatuseLikeTask(activity, VenueAlbumAdapter.this, new Statuse(timeline), LikeType.ZAN, false).execute();
                }
            });
        }
        if (xiaoImageButton != null) {
            xiaoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeButton.setVisibility(View.VISIBLE);
                    likeButton.setClickable(false);
                    likeButton.setBackgroundResource(R.drawable.xiao_button_hover);
                    new StatuseLikeTask(activity, VenueAlbumAdapter.this, new Statuse(timeline), LikeType.XIAO, false).execute();
                }
            });
        }
        if (xinImageButton != null) {
            xinImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeButton.setVisibility(View.VISIBLE);
                    likeButton.setClickable(false);
                    likeButton.setBackgroundResource(R.drawable.xin_button_hover);
                    new StatuseLikeTask(activity, VenueAlbumAdapter.this, new Statuse(timeline), LikeType.XIN, false).execute();
                }
            });
        }
        if (jiongImageButton != null) {
            jiongImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    all_like_button.setVisibility(View.GONE);
                    likeButton.setVisibility(View.VISIBLE);
                    likeButton.setClickable(false);
                    likeButton.setBackgroundResource(R.drawable.jiong_button_hover);
                    new StatuseLikeTask(activity, VenueAlbumAdapter.this, new Statuse(timeline), LikeType.JIONG, false).execute();
                }
            });
        }
    }

    /**
     * Shows the text that DataUtil.getAlternativeString picks from the nick and the name; a tap
     * opens the poster's summary page.
     */
    private void setupUserName(final VenuePhoto.Item timeline, TextView userTextView) {
        userTextView.setText(DataUtil.getAlternativeString(timeline.getUser().getNick(), timeline.getUser().getName()));
        userTextView.setClickable(true);
        userTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSummaryUtil.jumpToUserSummaryPage(activity, timeline.getUser().getId(), timeline.getUser(), null, false, 0, null);
            }
        });
    }

    /**
     * Lets StatuseLikeTask read and change like state through its interface. Every method
     * delegates to the wrapped item, so the task's writes land in the same object this adapter
     * binds and show on the next getView.
     */
    private class Statuse implements StatuseLikeTask.Statuse {
        private VenuePhoto.Item timeline;

        private Statuse(VenuePhoto.Item timeline) {
            this.timeline = timeline;
        }

        @Override
        public String getId() {
            return timeline.getId();
        }

        @Override
        public boolean isLike() {
            return timeline.isLike();
        }

        @Override
        public void setLike(boolean like) {
            timeline.setLike(like);
        }

        @Override
        public int getLikeNum() {
            return timeline.getLikeCount();
        }

        @Override
        public void setLikeNum(int likeNum) {
            timeline.setLikeCount(likeNum);
        }

        /**
         * Maps to the item's liking flag, which setupLike reads to decide whether to show the
         * pending image.
         */
        @Override
        public boolean isLikeing() {
            return timeline.isLiking();
        }

        @Override
        public void setLikeing(boolean likeing) {
            timeline.setLiking(likeing);
        }

        @Override
        public void setLike_type(LikeType mLikeType) {
            timeline.setLike_type(mLikeType);
        }
    }

}
