/*
 * Shows a list of UserSearch results as rows from the list_item_user layout, each with an avatar
 * image and a display name. getView reuses a recycled row when one is passed, sends the avatar
 * thumbnail address from getUri to the inherited setCacheImage with a drawable resource, and tags
 * the row with its user.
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
import com.taldenix.android.nativeapp.model.UserSearch;

public class UserSearchListAdapter extends BaseObservableListAdapter<UserSearch> {
    private LayoutInflater layoutInflater;

    /**
     * constructor
     * 
     * @param context the context if using this adapter
     */
    public UserSearchListAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        UserSearch user = list.get(position);
        // Inflate only when there is no recycled row; a reused row still shows the previous user
        // until the fields below are set again.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.list_item_user, null);
        } else {
            view = convertView;
        }

        ImageView userImageView = (ImageView) view.findViewById(R.id.image_default_avatar);
        TextView userNameTextView = (TextView) view.findViewById(R.id.text_user_name);
        String userAvatarURI = getUri(user);
        setCacheImage(userImageView, userAvatarURI, R.drawable.img_default_avatar);
        // The shown text is whatever DataUtil.getAlternativeString picks from the user's nick and
        // name.
        userNameTextView.setText(DataUtil.getAlternativeString(user.getNick(), user.getName()));
        view.setTag(user);

        return view;
    }

    @Override
    public String getUri(UserSearch user) {
        // The thumbnail address is returned unchanged, so a null value reaches setCacheImage as
        // null.
        return user.getAvatarThumb();
    }
}
