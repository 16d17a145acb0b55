/*
 * Shows friend search results as a mixed list. String entries, added through addTitle, are drawn
 * as section headers, and FriendSearch entries are drawn as result rows. getView inflates a fresh
 * view for each position and never reuses convertView, so a header layout is never handed a result
 * row or the other way round. isEnabled keeps headers from being clicked. Result rows carry their
 * FriendSearch as the view tag, so a click handler can read which result was tapped.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.FriendSearch;

public class FriendsSearchListAdapter extends BaseObservableListAdapter<Object> {

    private Context thisContext;
    private LayoutInflater layoutInflater;

    public FriendsSearchListAdapter(Context context) {
        super(context);
        thisContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Headers are told apart from results only by the runtime type of the list entry.
        if (list.get(position) instanceof String) {
            convertView = layoutInflater.inflate(R.layout.header, null);
            TextView headerText = (TextView) convertView.findViewById(R.id.header_text);
            headerText.setText((String) list.get(position));
        } else if (list.get(position) instanceof FriendSearch) {

            FriendSearch user = (FriendSearch) list.get(position);

            // A new row is inflated even when convertView is not null.
            convertView = layoutInflater.inflate(R.layout.list_item_friend_search, null);
            View avatarView = convertView.findViewById(R.id.view_default_avatar);
            ImageView avatarImage = (ImageView) convertView.findViewById(R.id.image_default_avatar);
            TextView userNameText = (TextView) convertView.findViewById(R.id.text_user_name);
            ImageView snsImage = (ImageView) convertView.findViewById(R.id.sns_image);

            // An avatar is shown only for a Taldenix friend. Third-party-only results hide the
            // whole avatar view.
            if (user.getTaldenixFriend() != null) {

                avatarView.setVisibility(View.VISIBLE);
                setCacheImage(avatarImage, getUri(user), R.drawable.img_default_avatar);
            } else {
                avatarView.setVisibility(View.GONE);
            }

            String name = "";
            // For a Taldenix friend with a linked third-party account, the name becomes
            // "name(service:thirdPartyName)", for example "Li(Weibo:li88)". Unknown types drop the
            // service label. The icon stays hidden in every branch.
            if (user.getTaldenixFriend() != null) {
                // 获取jiepang好友昵称
                name += user.getTaldenixFriend().getName();

                snsImage.setVisibility(View.GONE);

                if (user.getSnsFriend() != null) {
                    snsImage.setVisibility(View.GONE);

                    // 获取设置的第三方名称
                    String type = user.getSnsFriend().getType();
                    // The type is matched exactly and case-sensitively against fixed service keys.
                    // Each known key adds its localized service name before the third-party name.
                    if (type.equals("sina")) {

                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_weibo) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("qq")) {
                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_qq) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("renren")) {

                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_renren) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("kaixin001")) {

                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_kaixin001) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("douban")) {
                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_douban) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("fanfou")) {
                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_fanfou) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("facebook")) {

                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_facebook) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("twitter")) {

                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_twitter) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else if (type.equals("plurk")) {

                        snsImage.setVisibility(View.GONE);
                        name += "(" + thisContext.getString(R.string.text_plurk) + ":"
                                + user.getSnsFriend().getName() + ")";
                    } else {
                        snsImage.setVisibility(View.GONE);
                        name += "(" + user.getSnsFriend().getName() + ")";
                    }
                }

            } else if (user.getSnsFriend() != null) {

                name += user.getSnsFriend().getName();

                snsImage.setVisibility(View.VISIBLE);
                String type = user.getSnsFriend().getType();
                if (type.equals("sina")) {
                    snsImage.setImageResource(R.drawable.ic_ff_sina);
                } else if (type.equals("qq")) {
                    snsImage.setImageResource(R.drawable.ic_ff_qq);
                } else if (type.equals("renren")) {
                    snsImage.setImageResource(R.drawable.ic_ff_renren);
                } else if (type.equals("kaixin001")) {
                    snsImage.setImageResource(R.drawable.ic_ff_kaixin001);
                } else if (type.equals("douban")) {
                    snsImage.setImageResource(R.drawable.ic_ff_douban);
                } else if (type.equals("fanfou")) {
                    snsImage.setImageResource(R.drawable.ic_ff_fanfou);
                } else if (type.equals("facebook")) {
                    snsImage.setImageResource(R.drawable.ic_ff_facebook);
                } else if (type.equals("twitter")) {
                    snsImage.setImageResource(R.drawable.ic_ff_twitter);
                } else if (type.equals("plurk")) {
                    snsImage.setImageResource(R.drawable.ic_ff_plurk);
                } else {
                    snsImage.setVisibility(View.GONE);
                }
            } else {
                snsImage.setVisibility(View.GONE);
            }

            userNameText.setText(name);

            // Click handlers outside this adapter can read the tapped result back from this tag.
            convertView.setTag(user);
        }
        return convertView;
    }

    /**
     * Returns the Taldenix friend's avatar, or null for headers and third-party-only results.
     */
    @Override
    public String getUri(Object t) {
        if (t instanceof FriendSearch) {
            FriendSearch u = (FriendSearch) t;
            if (u.getTaldenixFriend() == null)
                return null;
            else if (u.getTaldenixFriend().getAvatar() == null) {
                return null;
            } else
                return u.getTaldenixFriend().getAvatar();
        }
        return null;
    }

    /**
     * Appends a header entry to the list. This method does not notify observers itself.
     */
    public void addTitle(String title) {
        list.add(title);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled and search results are enabled. Any other kind of entry falls back
        // to the superclass's answer.
        return list.get(position) instanceof String ? false
                : list.get(position) instanceof FriendSearch ? true : super.isEnabled(position);
    }
}
