/*
 * Renders a check-in feed event into the shared big or small row holders, and builds a sub-row for
 * each post attached to that check-in. The base class hands decorateBigView or decorateSmallView a
 * recycled holder. Each picks either the photo layout (location name, image, tagged faces,
 * attached posts) or the no-photo venue card, then fills the "with" line in both cases. Attached
 * posts are passed to setMultiFeedView with a layout flag. generateBigMultiView and
 * generateSmallMultiView override base-class hooks, and each inflates a new sub-row for one
 * attached post. Photo URIs, downloading and caching all go through the shared adapter.
 */
package com.taldenix.android.adapter.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldenix.android.CmmentNewActivity;
import com.taldenix.android.R;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FriendSearch;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.List;

/**
 * Check-in renderer with no fields of its own; it works through the adapter and logger held by
 * BaseFeedEvent.
 */
public class CheckEventV extends BaseFeedEvent {

    public CheckEventV(EventsTimelineAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void decorateBigView(final Activity context, LayoutInflater inflaterForThis, final View convertView,
            FeedBigViewHolder holder, final EventsList.Event timeline) {
        // The photo layout is chosen only when a photo object exists and its URL is non-empty, so
        // a photo with an empty URL falls through to the no-photo venue card.
        if (timeline.getPhoto() != null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
            setUpLocationName(context, timeline, holder.locationNameText);
            setUpPhoto(context, holder.checkinImageView, holder.checkInImage, holder.progressBar, timeline);
            setUptaggedUser(context, timeline, holder.people_tagged_layout, holder.gridview_people_tagged,
                    holder.tagFaceImageAdapter);

            // The else branch hides the attached container explicitly, so a reused holder never
            // shows sub-rows left from an earlier event.
            if (timeline.getAttachedPosts() != null && timeline.getAttachedPosts().size() > 0) {
                holder.checkinViewAttached.setVisibility(View.VISIBLE);
                // 1 selects the big layout for attached posts
                setMultiFeedView(context, inflaterForThis, holder.checkinViewAttached,
                        timeline, 1);
            } else {
                holder.checkinViewAttached.setVisibility(View.GONE);
            }
        } else {
            setUpNopicLocation(context, timeline, holder.nopicLocationNameText, holder.locationCategoryIcon,
                    holder.locationCategoryName, holder.nopicLocation);
        }
        // Runs after either branch, so the "with" line is filled for photo and no-photo check-ins
        // alike.
        setUpWiths(context, timeline, holder.textWiths);
    }

    /**
     * Shows the venue card only when the location exists and has a non-empty name. Otherwise
     * nothing is touched, and the card keeps the state the holder's reset left it in (GONE in
     * FeedBigViewHolder.reset).
     */
    private void setUpNopicLocation(final Activity context, final EventsList.Event timeline, TextView nopicLocationNameText,
            TextView locationCategoryIcon, TextView locationCategoryName, View nopicLocation) {
        if (timeline.getLocation() != null && !TextUtils.isEmpty(timeline.getLocation().getName())) {
            nopicLocation.setVisibility(View.VISIBLE);
            // The category icon view draws its text with this asset font, so the characters set on
            // it appear as icon glyphs; the font is loaded from assets on every bind.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "jpicon.ttf");
            locationCategoryIcon.setTypeface(tf);
            // A default glyph is set first, so the icon view is never blank; it is replaced below
            // only when the first category carries a non-null icon URL.
            locationCategoryIcon.setText("H");
            nopicLocationNameText.setText(timeline.getLocation().getName());
            // The listener reads the location from timeline at click time and opens the venue
            // summary with the STORY source, the venue guid and its name.
            nopicLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VenueSummaryActivity.class);
                    intent.putExtra("source_name", Source.STORY);
                    intent.putExtra("guid", timeline.getLocation().getGuid());
                    intent.putExtra("venue_name", timeline.getLocation().getName());
                    context.startActivity(intent);
                }
            });
            // Only the first category is used, and the cast is needed because the category list is
            // not typed as Category at this point.
            if (timeline.getLocation().getCategories() != null && timeline.getLocation().getCategories().size() > 0) {

                String iconURL = ((StatusesListItemV2.Location.Category) timeline.getLocation().getCategories().get(0))
                        .getIcon();
                // A null icon URL keeps the default glyph set above; otherwise the URL is mapped
                // to a glyph of the same font through TypefaceUtil.
                if (iconURL != null) {
                    locationCategoryIcon.setText(TypefaceUtil.JPICON.findInTypeface(iconURL));
                }
                String categoryName = ((StatusesListItemV2.Location.Category) timeline.getLocation().getCategories()
                        .get(0)).getName();
                // An empty or null category name hides the label, so no blank line is left under
                // the venue name.
                if (!TextUtils.isEmpty(categoryName)) {
                    locationCategoryName.setText(categoryName);
                    locationCategoryName.setVisibility(View.VISIBLE);
                } else {
                    locationCategoryName.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Mirrors decorateBigView, but loads the image through adapter helpers directly rather than
     * setUpPhoto: no progress bar, small placeholders, and a fixed 180 dp square.
     */
    @Override
    protected void decorateSmallView(Activity context, LayoutInflater inflaterForThis, View convertView,
            FeedSmallViewHolder holder, EventsList.Event timeline) {
        if (timeline.getPhoto() != null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
            setUpLocationName(context, timeline, holder.locationNameText);
            
            // One URI from the adapter feeds both the click-to-download handler and the cache
            // lookup, so both act on the same image key.
            String checkinImageAddr = adapter.getPhotoUri(timeline);
            holder.checkinImageView.setVisibility(View.VISIBLE);
            adapter.setImageClickDownload(holder.checkInImage, checkinImageAddr, R.drawable.album_loading,
                    R.drawable.bg_broken_img_small, timeline.getPhoto());
            adapter.setCacheImage(holder.checkInImage, checkinImageAddr, R.drawable.album_loading,
                    R.drawable.bg_broken_img_small, timeline.getPhoto().isRequired(), timeline.getPhoto().getProgress());
            // The small layout forces a 180 x 180 dp square regardless of the image's own size.
            ViewUtil.resizeImageView(holder.checkInImage, ViewUtil.dipToPx(context, 180), ViewUtil.dipToPx(context, 180));
            setUptaggedUser(context, timeline, holder.people_tagged_layout, holder.gridview_people_tagged,
                    holder.tagFaceImageAdapter);
            
            if (timeline.getAttachedPosts() != null && timeline.getAttachedPosts().size() > 0) {
                holder.checkinViewAttached.setVisibility(View.VISIBLE);
                // 0 selects the small layout for attached posts
                setMultiFeedView(context, inflaterForThis, holder.checkinViewAttached,
                        timeline, 0);
            } else {
                holder.checkinViewAttached.setVisibility(View.GONE);
            }
        } else {
            setUpNopicLocation(context, timeline, holder.nopicLocationNameText, holder.locationCategoryIcon,
                    holder.locationCategoryName, holder.nopicLocation);
        }
        setUpWiths(context, timeline, holder.textWiths);
    }

    /**
     * Builds a new sub-row from list_item_feed_v1_sub for one attached post, looking up its views
     * on every call rather than through a holder. The big variant adds a progress bar and large
     * placeholders.
     */
    @Override
    public View generateBigMultiView(final Activity activity, LayoutInflater layoutInflaterForThis,
            final EventsList.Event attachedPost) {
        View convertView = layoutInflaterForThis.inflate(R.layout.list_item_feed_v1_sub, null);
        TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
        ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
        View checkinImageView = convertView.findViewById(R.id.image_checkin_avatar_view);
        TextView likeText = (TextView) convertView.findViewById(R.id.like_text);
        ImageView aiconImg = (ImageView) convertView.findViewById(R.id.image_activity_icon);
        RelativeLayout likeParent = (RelativeLayout) convertView.findViewById(R.id.like_parent);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.image_checkin_progress);

        // Only a null URL hides the image here; an empty URL still takes the photo branch, unlike
        // the isEmpty check in the decorate methods.
        if (attachedPost.getPhoto().getUrl() != null) {
            checkinImageView.setVisibility(View.VISIBLE);
            checkinImageView.setClickable(true);
            // Tapping the photo opens the comment screen with the attached event under
            // "common_event". It uses COMMENT_NOREFRESH as the request code, so the result comes
            // back to the hosting activity's onActivityResult.
            checkinImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CmmentNewActivity.class);
                    intent.putExtra("common_event", attachedPost);
                    activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                }

            });
            checkInImage.setVisibility(View.VISIBLE);
            String checkinImageAddr = adapter.getPhotoUri(attachedPost);
            // Both loaders get the progress bar, and the cache call passes the photo's own
            // isRequired flag; the small variant forces that flag to true.
            adapter.setBigImageClickDownload(checkInImage,checkinImageAddr, R.drawable.loading, 
                    R.drawable.bg_broken_img_big, attachedPost.getPhoto(),progressBar);
            adapter.setBigViewCacheImage(checkInImage, checkinImageAddr, R.drawable.loading, 
                    R.drawable.bg_broken_img_big, attachedPost.getPhoto().isRequired(), progressBar,attachedPost.getPhoto().getProgress());
            logger.d("Type of \"PHOTO\" feed @ setMultiFeedView()");
            
            setUpActivityIcon(activity, attachedPost, aiconImg);
            
            // The tagged-face strip is filled only when at least one user is tagged; otherwise the
            // strip keeps its state from the layout.
            if (attachedPost.getTaggedUsers() != null && attachedPost.getTaggedUsers().size() > 0) {
                RelativeLayout faceInsideLayout = (RelativeLayout) convertView.findViewById(R.id.face_inside_layout);
                TableRow faceRow = (TableRow) convertView.findViewById(R.id.face_inside_row);
                ImageView faceMoreImg = (ImageView) convertView.findViewById(R.id.face_inside_more);

                faceInsideLayout.setVisibility(View.VISIBLE);
                // The row is freshly inflated, so clearing it is defensive; faces are added only
                // after this point.
                faceRow.removeAllViews();
                int faceCount = attachedPost.getTaggedUsers().size();
                // More than six tags shows the "more" marker, and the loop below inflates at most
                // six avatars. With 9 tags, six avatars plus the marker appear; with exactly 6,
                // six avatars and no marker.
                if (faceCount > 6) {
                    faceMoreImg.setVisibility(View.VISIBLE);
                }
                List<FaceRect> taggedUserList = attachedPost.getTaggedUsers();
                for (int x = 0; x < faceCount; x++) {
                    if (x < 6) {
                        FriendSearch.SnsData tmpUser;
                        // For each tag, the app's own friend record is preferred and the SNS
                        // friend record is the fallback.
                        if (taggedUserList.get(x).getFriendSearch().getTaldenixFriend() != null) {
                            tmpUser = taggedUserList.get(x).getFriendSearch().getTaldenixFriend();
                        } else {
                            tmpUser = taggedUserList.get(x).getFriendSearch().getSnsFriend();
                        }
                        // A final copy is needed because the anonymous click listener below
                        // captures it.
                        final FriendSearch.SnsData taggedUser = tmpUser;

                        LinearLayout wrapView = (LinearLayout) LayoutInflater.from(activity).inflate(
                                R.layout.face_inside_avatar, null);
                        ImageView faceInsideImg = (ImageView) wrapView.findViewById(R.id.face_inside_img);
                        adapter.setCacheImage(faceInsideImg, taggedUser.getAvatar(), R.drawable.img_default_avatar);
                        faceInsideImg.setClickable(true);
                        faceInsideImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping an avatar opens that user's summary page by id; the
                                // remaining arguments are passed as empty or default values.
                                UserSummaryUtil.jumpToUserSummaryPage(activity, taggedUser.getId(), null, null, false,
                                        0, null);
                            }
                        });
                        faceRow.addView(wrapView);
                    }
                }
            }
        } else {
            // With no URL, the container and the image are both hidden, so no empty frame or stale
            // listener target shows.
            checkinImageView.setVisibility(View.GONE);
            checkInImage.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty is true for both null and "", so a post with no body collapses its
        // text view.
        if (TextUtils.isEmpty(attachedPost.getBody())) {
            postBodyText.setVisibility(View.GONE);
        } else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(attachedPost.getBody());
        }
        // The private marker's visibility follows the post's flag in both directions.
        if (attachedPost.isPrivate()) {
            privateDataText.setVisibility(View.VISIBLE);
        } else {
            privateDataText.setVisibility(View.GONE);
        }
        // Like state and counts are applied last, after the photo and body sections are laid out.
        setupLike(activity, attachedPost, likeText, likeParent);
        return convertView;
    }
    
    @Override
    protected boolean ifShowLikeReplay() {
        return true;
    }
    
    /**
     * Same sub-layout as the big variant, but with the loading120 placeholder and the small
     * broken-image resource. It uses no progress bar and does not make the photo container
     * focusable beyond the click listener.
     */
    @Override
    protected View generateSmallMultiView(final Activity activity, LayoutInflater layoutInflaterForThis,
            final EventsList.Event attachedPost) {
        View convertView = layoutInflaterForThis.inflate(R.layout.list_item_feed_v1_sub, null);
        TextView postBodyText = (TextView) convertView.findViewById(R.id.text_post_body);
        TextView privateDataText = (TextView) convertView.findViewById(R.id.text_private_data);
        ImageView checkInImage = (ImageView) convertView.findViewById(R.id.image_checkin_avatar);
        View checkinImageView = convertView.findViewById(R.id.image_checkin_avatar_view);
        TextView likeText = (TextView) convertView.findViewById(R.id.like_text);
        ImageView aiconImg = (ImageView) convertView.findViewById(R.id.image_activity_icon);
        RelativeLayout likeParent = (RelativeLayout) convertView.findViewById(R.id.like_parent);
        if (attachedPost.getPhoto().getUrl() != null) {
            checkinImageView.setVisibility(View.VISIBLE);
            checkinImageView.setClickable(true);
            checkinImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CmmentNewActivity.class);
                    intent.putExtra("common_event", attachedPost);
                    activity.startActivityForResult(intent, RequestCodeId.COMMENT_NOREFRESH);
                }

            });
            String checkinImageAddr = adapter.getPhotoUri(attachedPost);
            adapter.setImageClickDownload(checkInImage, checkinImageAddr, R.drawable.loading120, 
                    R.drawable.bg_broken_img_small, attachedPost.getPhoto());
            // The required flag is always true here, so the cache call ignores the photo's own
            // isRequired value, unlike generateBigMultiView.
            adapter.setCacheImage(checkInImage, checkinImageAddr, R.drawable.loading120, 
                    R.drawable.bg_broken_img_small, true,attachedPost.getPhoto().getProgress());
            // The log message matches the big variant's, so the log line alone does not tell which
            // variant ran.
            logger.d("Type of \"PHOTO\" feed @ setMultiFeedView()");
            
            setUpActivityIcon(activity, attachedPost, aiconImg);
            
            // Tagged faces are handled exactly as in the big variant, with the same six-avatar cap
            // and "more" marker.
            if (attachedPost.getTaggedUsers() != null && attachedPost.getTaggedUsers().size() > 0) {
                RelativeLayout faceInsideLayout = (RelativeLayout) convertView.findViewById(R.id.face_inside_layout);
                TableRow faceRow = (TableRow) convertView.findViewById(R.id.face_inside_row);
                ImageView faceMoreImg = (ImageView) convertView.findViewById(R.id.face_inside_more);

                faceInsideLayout.setVisibility(View.VISIBLE);
                faceRow.removeAllViews();
                int faceCount = attachedPost.getTaggedUsers().size();
                if (faceCount > 6) {
                    faceMoreImg.setVisibility(View.VISIBLE);
                }
                List<FaceRect> taggedUserList = attachedPost.getTaggedUsers();
                for (int x = 0; x < faceCount; x++) {
                    if (x < 6) {
                        FriendSearch.SnsData tmpUser;
                        if (taggedUserList.get(x).getFriendSearch().getTaldenixFriend() != null) {
                            tmpUser = taggedUserList.get(x).getFriendSearch().getTaldenixFriend();
                        } else {
                            tmpUser = taggedUserList.get(x).getFriendSearch().getSnsFriend();
                        }
                        final FriendSearch.SnsData taggedUser = tmpUser;

                        LinearLayout wrapView = (LinearLayout) LayoutInflater.from(activity).inflate(
                                R.layout.face_inside_avatar, null);
                        ImageView faceInsideImg = (ImageView) wrapView.findViewById(R.id.face_inside_img);
                        adapter.setCacheImage(faceInsideImg, taggedUser.getAvatar(), R.drawable.img_default_avatar);
                        faceInsideImg.setClickable(true);
                        faceInsideImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserSummaryUtil.jumpToUserSummaryPage(activity, taggedUser.getId(), null, null, false,
                                        0, null);
                            }
                        });
                        faceRow.addView(wrapView);
                    }
                }
            }
        } else {
            checkinImageView.setVisibility(View.GONE);
            checkInImage.setVisibility(View.GONE);
        }
        // Null or empty body hides the text view; otherwise the body is shown verbatim.
        if (TextUtils.isEmpty(attachedPost.getBody())) {
            postBodyText.setVisibility(View.GONE);
        } else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setText(attachedPost.getBody());
        }
        if (attachedPost.isPrivate()) {
            privateDataText.setVisibility(View.VISIBLE);
        } else {
            privateDataText.setVisibility(View.GONE);
        }
        
        // Like setup comes last, as in the big variant.
        setupLike(activity, attachedPost, likeText, likeParent);
        return convertView;
    }

}
