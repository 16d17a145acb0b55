/*
 * Binds a list of User items to a row that shows an avatar, a display name, a like-type badge and
 * a tip marker. getView reuses or inflates the row and maps the user's like value to a LikeType,
 * which sets the badge and tip visibility together. It resolves the avatar address through getUri
 * and stores the user as the row's tag.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.model.User;

public class UserListAdapter extends BaseObservableListAdapter<User> {

    private LayoutInflater layoutInflater;

    public UserListAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is supplied; every later step rewrites each view,
            // so a recycled row shows no data from its previous user.
            convertView = layoutInflater.inflate(R.layout.list_item_user, null);
        }

        User user = list.get(position);

        ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
        ImageView tipImage = (ImageView) convertView.findViewById(R.id.image_tip);
        ImageView likeTypeImage = (ImageView) convertView.findViewById(R.id.img_like_type);

        // The badge and tip marker are always shown or hidden together; JIONG uses jiong_head
        // rather than a feed icon like the other three.
        LikeType mLikeType = LikeType.changeToLikeType(user.getLikeType());
        if (mLikeType == LikeType.ZAN) {
            likeTypeImage.setVisibility(View.VISIBLE);
            tipImage.setVisibility(View.VISIBLE);
            likeTypeImage.setImageResource(R.drawable.feed_zan_cionv1);
        } else if (mLikeType == LikeType.XIAO) {
            likeTypeImage.setVisibility(View.VISIBLE);
            tipImage.setVisibility(View.VISIBLE);
            likeTypeImage.setImageResource(R.drawable.feed_xiao_cionv1);
        } else if (mLikeType == LikeType.XIN) {
            likeTypeImage.setVisibility(View.VISIBLE);
            tipImage.setVisibility(View.VISIBLE);
            likeTypeImage.setImageResource(R.drawable.feed_xin_cionv1);
        } else if (mLikeType == LikeType.JIONG) {
            likeTypeImage.setVisibility(View.VISIBLE);
            tipImage.setVisibility(View.VISIBLE);
            likeTypeImage.setImageResource(R.drawable.jiong_head);
        } else {
            // Any other LikeType hides both views; visibility is set on every bind because rows
            // are recycled.
            likeTypeImage.setImageResource(R.drawable.feed_xin_cionv1);
            likeTypeImage.setVisibility(View.GONE);
            tipImage.setVisibility(View.GONE);
        }
        
        String userAvatar = getUri(user);
        setCacheImage(avatarImage, userAvatar, R.drawable.img_default_avatar);
        // DataUtil.getAlternativeString picks between the nick and the name for the label.
        userNameText.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));

        // Lets code that holds only the row read the bound user back with getTag.
        convertView.setTag(user);

        return convertView;
    }

    /**
     * Returns the thumbnail when it has any non-blank text, otherwise the full avatar, so a thumb
     * of "  " trims to empty and the avatar is returned; the test trims but the thumbnail is
     * returned untrimmed, and u must be non-null because its getters are called directly.
     */
    public String getUri(User u) {
        // 如果有thumb就给他thumb，否则给原图
        return (u.getAvatarThumb() != null && !u.getAvatarThumb().trim().equals("")) ? u.getAvatarThumb()
                : u.getAvatar();
    }
}
