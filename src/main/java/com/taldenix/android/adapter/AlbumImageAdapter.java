/*
 * Shows a mixed list in which photo entries of three kinds become thumbnail cells and UserSyncSns
 * entries become icons for a linked social network. getUri produces the 120-size thumbnail URL for
 * the photo kinds and null for anything else. getView picks a layout by the element's runtime
 * type, inflates a fresh view each time and tags it with the element.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.FriendCheckin;
import com.taldenix.android.nativeapp.model.UserPhoto;
import com.taldenix.android.nativeapp.model.UserSyncSns;
import com.taldenix.android.nativeapp.model.VenuePhoto;

public class AlbumImageAdapter extends BaseObservableListAdapter<java.lang.Object> {

    private LayoutInflater layoutInflater;

    public AlbumImageAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public String getUri(Object t) {
        // UserPhoto.Item, VenuePhoto.Item and FriendCheckin each reach their URL through
        // getPhoto(), and each gets ?size=120 appended.
        if (t instanceof UserPhoto.Item) {
            return ((UserPhoto.Item) t).getPhoto().getUrl() + "?size=" + String.valueOf(120);
        } else if (t instanceof VenuePhoto.Item) {
            return ((VenuePhoto.Item) t).getPhoto().getUrl() + "?size=" + String.valueOf(120);
        } else if (t instanceof FriendCheckin) {
            return ((FriendCheckin) t).getPhoto().getUrl() + "?size=" + String.valueOf(120);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view starts as convertView, so an element of any other type gets the passed view
        // back unchanged, which may be null.
        View view = convertView;
        if (list.get(position) instanceof UserPhoto.Item || list.get(position) instanceof VenuePhoto.Item
                || list.get(position) instanceof FriendCheckin) {
            // A new cell is inflated for every photo element; the passed view is not reused here.
            view = layoutInflater.inflate(R.layout.list_item_checkin_image, null);
            Object object = list.get(position);
            ImageView grid_item = (ImageView) view.findViewById(R.id.image_default_avatar);
            String userAvatar = getUri((java.lang.Object) object);
            setCacheImage(grid_item, userAvatar, R.drawable.loading120);
            // The tag holds the element itself, so code holding the view can get back to its data.
            view.setTag(object);
        } else if (list.get(position) instanceof UserSyncSns) {
            view = layoutInflater.inflate(R.layout.grid_item_sync_sns, null);
            ImageView snsImage = (ImageView) view.findViewById(R.id.image_sns);
            UserSyncSns userSyncSns = (UserSyncSns) list.get(position);
            // Targets are compared exactly and case-sensitively; a target outside these nine
            // leaves the layout's own image in place.
            if (userSyncSns.getTarget().equals("sina")) {
                snsImage.setImageResource(R.drawable.ic_ff_sina);
            } else if (userSyncSns.getTarget().equals("qq")) {
                snsImage.setImageResource(R.drawable.ic_ff_qq);
            } else if (userSyncSns.getTarget().equals("renren")) {
                snsImage.setImageResource(R.drawable.ic_ff_renren);
            } else if (userSyncSns.getTarget().equals("kaixin001")) {
                snsImage.setImageResource(R.drawable.ic_ff_kaixin001);
            } else if (userSyncSns.getTarget().equals("douban")) {
                snsImage.setImageResource(R.drawable.ic_ff_douban);
            } else if (userSyncSns.getTarget().equals("fanfou")) {
                snsImage.setImageResource(R.drawable.ic_ff_fanfou);
            } else if (userSyncSns.getTarget().equals("facebook")) {
                snsImage.setImageResource(R.drawable.ic_ff_facebook);
            } else if (userSyncSns.getTarget().equals("twitter")) {
                snsImage.setImageResource(R.drawable.ic_ff_twitter);
            } else if (userSyncSns.getTarget().equals("plurk")) {
                snsImage.setImageResource(R.drawable.ic_ff_plurk);
            }
            view.setTag(userSyncSns);
        }
        return view;
    }
}
