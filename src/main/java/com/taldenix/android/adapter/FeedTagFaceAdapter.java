/*
 * Shows tagged friends as small square avatars, loading each avatar URL through the base adapter's
 * image cache and falling back to a default avatar when the URL is empty. When given a timeline
 * adapter, it registers itself in that adapter's sub-adapter list in the constructor.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.FriendSearch;

public class FeedTagFaceAdapter extends BaseObservableListAdapter<FriendSearch.SnsData> {
    private LayoutInflater layoutInflater;
    private int height;
    
    public FeedTagFaceAdapter(Context context, EventsTimelineAdapter adapter) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        // The 35 dip size becomes pixels once here, so each bind reuses the same square size.
        height = ViewUtil.dipToPx(context, 35);
        if (adapter != null) {
            // Registration happens once per instance, so creating several instances against the
            // same timeline adds each of them.
            adapter.getSubAdapters().add(this);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_item_user_image, null);
        }
        ImageView friendImage = (ImageView)convertView.findViewById(R.id.image_default_avatar);
        if (list.get(position) instanceof FriendSearch.SnsData) { 
            FriendSearch.SnsData aTaggedFriend = (FriendSearch.SnsData) list.get(position);  
            String userAvatar = getUri(aTaggedFriend);
            // getUri turns an empty avatar into null, so both cases show the bundled default image
            // instead of calling the cache.
            if (TextUtils.isEmpty(userAvatar)) {
                friendImage.setImageResource(R.drawable.img_default_avatar);
            } else {
                setCacheImage(friendImage, userAvatar, R.drawable.img_default_avatar);
            }
            // The row's view carries its friend object as a tag, so code holding only the view can
            // get the item back.
            convertView.setTag(aTaggedFriend);
        }
        
        // Layout params are set on every bind, which keeps recycled rows square at the 35 dip
        // size.
        friendImage.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
        friendImage.setBackgroundResource(R.color.transparent);
        
        return convertView;
    }

    @Override
    public String getUri(FriendSearch.SnsData aTag) {
       return (aTag instanceof FriendSearch.SnsData && 
               !TextUtils.isEmpty(aTag.getAvatar())) ? aTag.getAvatar() 
                        : null;
    }

}
