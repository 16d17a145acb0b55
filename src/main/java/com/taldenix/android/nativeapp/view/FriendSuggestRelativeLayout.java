/*
 * Inflates the suggested-friend row layout into itself and exposes its avatar, name,
 * common-friends, bio and add-friend views through getters, so callers fill in content and attach
 * handlers themselves.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.R;

public class FriendSuggestRelativeLayout extends RelativeLayout {

    private ImageView mUserAvatar;
    private TextView  mUserNameTextView;
    private TextView  mCommonFriendTextView;
    private TextView  mBioTextView;
    private Button    mAddFriendBtn;

    public FriendSuggestRelativeLayout(Context context) {
        super(context);
        LayoutInflater lInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the children directly, which is why findViewById on
        // this finds them below.
        lInflater.inflate(R.layout.checkin_suggest_friend, this);

        // Each lookup assumes the layout contains a view with that id and type; a different type
        // throws ClassCastException here.
        mUserAvatar = (ImageView) findViewById(R.id.checkin_suggest_user_avatar);
        mUserNameTextView = (TextView) findViewById(R.id.checkin_suggest_user_name);
        mCommonFriendTextView = (TextView) findViewById(R.id.checkin_suggest_common_friends);
        mBioTextView = (TextView) findViewById(R.id.checkin_suggest_user_bio);
        mAddFriendBtn = (Button) findViewById(R.id.checkin_suggest_add_friend);
    }

    /**
     * The getters return the live child views rather than copies, so changes made by callers show
     * up directly in this row.
     */
    public ImageView getmUserAvatar() {
        return mUserAvatar;
    }

    public TextView getmUserNameTextView() {
        return mUserNameTextView;
    }

    public TextView getmCommonFriendTextView() {
        return mCommonFriendTextView;
    }

    public TextView getmBioTextView() {
        return mBioTextView;
    }

    public Button getmAddFriendBtn() {
        return mAddFriendBtn;
    }
}
