/*
 * Binds venue photo items to grid cells that each show a small thumbnail, reusing cell views
 * through a ViewHolder stored as the view's tag. The item's photo URL at size 120 is loaded with
 * the inherited setCacheImage and setImageClickDownload. setPhotoProgress records download
 * progress on the matching item so the next bind shows it.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.VenuePhoto;

public class VenueAlbumGridAdapter extends BaseObservableListAdapter<VenuePhoto.Item> {

    private LayoutInflater layoutInflater;

    public VenueAlbumGridAdapter(Context context) {
        super(context);
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only a newly inflated cell looks up its ImageView; a recycled cell takes the holder from its
     * tag. The image is set again on every call, so a recycled cell shows no stale photo.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_item_album, null);
            holder = new ViewHolder();
            holder.checkInImage = (ImageView) convertView.findViewById(R.id.image_badge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VenuePhoto.Item timeline = list.get(position);
        holder.checkInImage.setVisibility(View.VISIBLE);
        setImageClickDownload(holder.checkInImage, getPhotoUri(timeline),
                R.drawable.loading120, R.drawable.bg_broken_img_small, timeline.getPhoto());
        setCacheImage(holder.checkInImage, getPhotoUri(timeline),
                R.drawable.loading120, R.drawable.bg_broken_img_small, timeline.getPhoto().isRequired(), timeline.getPhoto().getProgress());

        return convertView;
    }

    private static class ViewHolder {
        private ImageView checkInImage;
    }

    @Override
    public String getUri(VenuePhoto.Item t) {
        return t.getUser().getAvatarThumb();
    }

    /**
     * Requests size 120, matching the loading120 placeholder. setPhotoProgress compares progress
     * URLs against this exact string.
     */
    @Override
    public String getPhotoUri(VenuePhoto.Item t) {
        return t.getPhoto().getUrl() + "?size=120";
    }

    /**
     * The first item whose photo URI equals the progress URL gets the progress, and a progress of
     * -1 also clears its required flag.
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


}
