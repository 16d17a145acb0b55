/*
 * Binds friendship rows for both row sizes: each decorate hook hands its holder's views to one
 * shared helper, which hides the post layout, shows the friend's avatar, the plus sign and the
 * text, and makes the avatar open that user's summary page. The small row also loads the friend's
 * thumbnail first. Both paths depend on getToUser(): when it is null, no view is touched.
 */
package com.taldenix.android.adapter.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.usersummary.UserSummaryUtil;

/**
 * Two users became friends: the row shows both avatars joined by the plus sign and the
 * "became friends" text instead of a post, and has no like or reply controls.
 */
public class FriendshipEvent extends BaseFeedEvent {

    public FriendshipEvent(EventsTimelineAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean ifShowLikeReplay() {
        return false;
    }

    @Override
    protected void decorateSmallView(Activity context, LayoutInflater inflater, View cleanView,
            FeedSmallViewHolder holder, EventsList.Event timeline) {
        // The null check guards the getAvatarThumb call; the default avatar resource is passed
        // along with the thumbnail address.
        if (timeline.getToUser() != null) {
            adapter.setCacheImage(holder.avatarImageNewF, timeline.getToUser().getAvatarThumb(),
                    R.drawable.img_default_avatar, true);
        }
        setUpFriendship(context, timeline, holder.feedLyout, holder.avatarImageNewF, holder.imgPlus, holder.textNewF);
    }

    @Override
    protected void decorateBigView(Activity context, LayoutInflater inflater, View cleanView,
            FeedBigViewHolder holder, EventsList.Event timeline) {
        // The big row loads no thumbnail here; only visibility and the click handler are set.
        setUpFriendship(context, timeline, holder.feedLyout, holder.avatarImageNewF, holder.imgPlus, holder.textNewF);
    }

    private void setUpFriendship(final Activity context, final EventsList.Event timeline, View feedLyout,
            ImageView avatarImageNewF, View imgPlus, View textNewF) {
        // With no target user the views keep whatever state the layout, or the holder's reset on a
        // recycled row, left them in.
        if (timeline.getToUser() != null) {
            feedLyout.setVisibility(View.GONE);
            avatarImageNewF.setVisibility(View.VISIBLE);
            imgPlus.setVisibility(View.VISIBLE);
            textNewF.setVisibility(View.VISIBLE);
            avatarImageNewF.setClickable(true);
            // setOnClickListener replaces any earlier listener, so a recycled row opens the user
            // of the event it is bound to now. getToUser() is read again when the avatar is
            // clicked.
            avatarImageNewF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSummaryUtil.jumpToUserSummaryPage(context, timeline.getToUser().getId(), timeline.getToUser(),
                            "feed", false, 0, null);
                }
            });
        }
    }

}
