/*
 * Binds a mixed list of User, StatusesListItemV2 and NewestTimeline items to one avatar-cell
 * layout, picking the branch in getView by each item's runtime type. Each branch finds its views
 * in the recycled or newly inflated cell and resolves an image address through getUri. It passes
 * that address to setCacheImage with the default avatar drawable as fallback, then stores the
 * bound model as the view's tag. Only User items set the like-type badge, and only
 * StatusesListItemV2 items set the here-now marker.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.NewestTimeline;
import com.taldenix.android.nativeapp.model.StatusesListItemV2;
import com.taldenix.android.nativeapp.model.User;

public class UserDiscoverImageAdapter extends BaseObservableListAdapter<Object> {
    
    /**
     * Built once from the constructor's context and reused for every cell that has to be inflated.
     */
    private LayoutInflater layoutInflater;
    
    public UserDiscoverImageAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is passed in; inflating with a null parent
        // leaves the layout root's own layout params unapplied.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_user_image, null);
        
        if (list.get(position) instanceof User) {
            User user = (User)list.get(position);

            ImageView avatarImage = (ImageView)convertView.findViewById(R.id.image_default_avatar);
            avatarImage.setBackgroundResource(R.color.transparent);
            
            ImageView img_like_type = (ImageView)convertView.findViewById(R.id.img_like_type);
            // The user's raw like value is mapped to a LikeType, and every branch sets the badge
            // visibility explicitly so a recycled cell never keeps the badge of the row it showed
            // before.
            LikeType mLikeType = LikeType.changeToLikeType(user.getLikeType());
            if (mLikeType == LikeType.ZAN) {
                img_like_type.setVisibility(View.VISIBLE);
                img_like_type.setImageResource(R.drawable.feed_zan_cionv1);
            } else if (mLikeType == LikeType.XIAO) {
                img_like_type.setVisibility(View.VISIBLE);
                img_like_type.setImageResource(R.drawable.feed_xiao_cionv1);
            } else if (mLikeType == LikeType.XIN) {
                img_like_type.setVisibility(View.VISIBLE);
                img_like_type.setImageResource(R.drawable.feed_xin_cionv1);
            } else if (mLikeType == LikeType.JIONG) {
                img_like_type.setVisibility(View.VISIBLE);
                img_like_type.setImageResource(R.drawable.feed_jiong_cionv1);
            } else {
                // Every other LikeType value hides the badge, though its image is still reset
                // first.
                img_like_type.setImageResource(R.drawable.feed_xin_cionv1);
                img_like_type.setVisibility(View.GONE);
            }
            //如果avatar==more_friend就更换图片
            if (user.getAvatar() != null && user.getAvatar().trim().equals("more_friend")) {
                avatarImage.setImageResource(R.drawable.more_friend);
            } else {
                String userAvatar = getUri(user);
                setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
            }
            
            // Attaching the model lets code that holds only the view get the bound user back with
            // getTag.
            convertView.setTag(user);
        } else if (list.get(position) instanceof StatusesListItemV2) {
            StatusesListItemV2 statusesListItemV2 = (StatusesListItemV2)list.get(position);
            
            ImageView avatarImage = (ImageView)convertView.findViewById(R.id.image_default_avatar);
            ImageView hereNowImage = (ImageView)convertView.findViewById(R.id.img_herenow);
            
            String userAvatar = getUri(statusesListItemV2);
            setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
            // The status creation time decides the marker, and it is shown or hidden on each bind
            // so recycled cells are reset.
            if (ActivityUtil.checkCurrentHere(statusesListItemV2.getCreatedOn()))
                hereNowImage.setVisibility(View.VISIBLE);
            else
                hereNowImage.setVisibility(View.GONE);            
            
            convertView.setTag(statusesListItemV2);
        } else if (list.get(position) instanceof NewestTimeline) {
            // The timeline is unwrapped to its User before getUri, so it takes getUri's User
            // branch, thumbnail fallback included, rather than the NewestTimeline branch.
            User user = ((NewestTimeline)list.get(position)).getUser();
            ImageView avatarImage = (ImageView)convertView.findViewById(R.id.image_default_avatar);
            String userAvatar = getUri(user);
            setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
            
            convertView.setTag(user);
        } else 
            convertView = null;
        
        return convertView;
    }
    
    /**
     * Resolves an address by runtime type: for a User the thumbnail wins unless it is null, empty
     * or the literal text "null", so a thumb of "null" with avatar "a.jpg" yields "a.jpg"; a
     * NewestTimeline yields its user's thumbnail with no fallback; a StatusesListItemV2 yields its
     * user's full avatar; any other object yields null.
     */
    public String getUri(Object u) {
        return u instanceof User ? 
                //如果有thumb就给他thumb，否则给原图
                (((User)u).getAvatarThumb() != null && !((User)u).getAvatarThumb().equals("") && !((User)u).getAvatarThumb().equals("null")) ? ((User)u).getAvatarThumb() : ((User)u).getAvatar() :
                (u instanceof NewestTimeline ? ((NewestTimeline)u).getUser().getAvatarThumb() :
                    (u instanceof StatusesListItemV2 ? ((StatusesListItemV2)u).getUser().getAvatar() : null));
    }
}
