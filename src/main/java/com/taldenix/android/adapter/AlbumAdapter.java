/*
 * Lays photos out three per grid row: getCount returns the number of rows, and getView fills row
 * position with list items 3·position to 3·position + 2, hiding cells past the end of the list.
 * Each visible cell loads a 120-size thumbnail and is resized to a square a third of the usable
 * screen width. Tapping a cell opens CmmentNewActivity for that photo's id and reports an event
 * tagged with aicon_id. setPhotoProgress updates loading progress on the photo whose thumbnail URL
 * matches.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.CmmentNewActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.Photo;

/**
 * 相册
 */
public class AlbumAdapter extends BaseObservableListAdapter<Photo> {

    public static class ViewHolder {
        /**
         * These fields are static, so they are shared by every AlbumAdapter and overwritten by
         * each getView call; they hold the views the last row bound.
         */
        static ImageView checkinImage0, checkinImage1, checkinImage2;
    }

    private Context context;
    private LayoutInflater layoutInflater;
    int radius, width;
    private TDFunctions tdFunctions;
    private String aicon_id;

    public AlbumAdapter(Context context, String aicon_id) {
        super(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.aicon_id = aicon_id;
        radius = ViewUtil.dipToPx(context, 4);
        // Cell side in pixels is the screen width less 30 dp converted to pixels, split three
        // ways. If that conversion gives 90 px on a 1080 px screen, the side is (1080 - 90) / 3 =
        // 330.
        width = (ViewUtil.getDisplayMetrics(context).widthPixels - ViewUtil.dipToPx(context, 30)) / 3;
        tdFunctions = ActivityUtil.getTDFunctions(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A view is reused only when it carries a tag; otherwise a new grid item is inflated.
        if (convertView == null || convertView.getTag() == null) {
            view = layoutInflater.inflate(R.layout.album_grid_item, null);
        }

        ViewHolder.checkinImage0 = (ImageView) view.findViewById(R.id.image_badge0);
        // Cell 0 exists only when the list reaches index 3·position; with 7 photos, row 2 shows
        // index 6 and hides cells 1 and 2.
        if (list.size() > (position * 3)) {
            Photo photo = list.get(position * 3);
            ViewHolder.checkinImage0.setVisibility(View.VISIBLE);
            ViewUtil.setCacheImage(remoteResourceManager, ViewHolder.checkinImage0, getPhotoUri(photo),
                    R.drawable.album_loading);

            // 图片尺寸
            ViewUtil.resizeImageView(ViewHolder.checkinImage0, width, width);

            ViewHolder.checkinImage0.setClickable(true);
            ViewHolder.checkinImage0.setOnClickListener(new OnClicktoStoryListener(list.get(position * 3).getId()));
        } else {
            ViewHolder.checkinImage0.setVisibility(View.GONE);
        }

        ViewHolder.checkinImage1 = (ImageView) view.findViewById(R.id.image_badge1);
        if (list.size() > (position * 3 + 1)) {
            Photo photo = list.get(position * 3 + 1);
            ViewHolder.checkinImage1.setVisibility(View.VISIBLE);
            ViewUtil.setCacheImage(remoteResourceManager, ViewHolder.checkinImage1, getPhotoUri(photo),
                    R.drawable.album_loading);

            // 图片尺寸
            ViewUtil.resizeImageView(ViewHolder.checkinImage1, width, width);

            ViewHolder.checkinImage1.setClickable(true);
            ViewHolder.checkinImage1.setOnClickListener(new OnClicktoStoryListener(list.get(position * 3 + 1).getId()));
        } else {
            ViewHolder.checkinImage1.setVisibility(View.GONE);
        }

        ViewHolder.checkinImage2 = (ImageView) view.findViewById(R.id.image_badge2);
        if (list.size() > (position * 3 + 2)) {
            Photo photo = list.get(position * 3 + 2);
            ViewHolder.checkinImage2.setVisibility(View.VISIBLE);
            ViewUtil.setCacheImage(remoteResourceManager, ViewHolder.checkinImage2, getPhotoUri(photo),
                    R.drawable.album_loading);

            // 图片尺寸
            ViewUtil.resizeImageView(ViewHolder.checkinImage2, width, width);

            ViewHolder.checkinImage2.setOnClickListener(new OnClicktoStoryListener(list.get(position * 3 + 2).getId()));
        } else {
            ViewHolder.checkinImage2.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setPhotoProgress(DataPhotoProgress dpp) {
        // Scans in list order and stops at the first photo whose thumbnail URL equals the progress
        // URL. A progress of -1 also marks that photo as no longer required.
        for (int i = 0; i < list.size(); i++) {
            Photo photo = list.get(i);
            if (getPhotoUri(photo) != null && getPhotoUri(photo).equals(dpp.getImageUrl())) {
                photo.setProgress(dpp.getProgress());
                if (dpp.getProgress() == -1) {
                    photo.setRequired(false);
                }
                break;
            }
        }
    }

    // 大图
    @Override
    public String getUri(Photo t) {
        return t.getUrl();
    }

    // 小图
    @Override
    public String getPhotoUri(Photo t) {
        // The full URL with ?size=120 appended, which is also the key setPhotoProgress matches
        // against.
        return t.getUrl() + "?size=" + String.valueOf(120);
    }

    @Override
    public int getCount() {
        // Rows are rounded up: 6 photos give 2 rows, 7 give 3.
        return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
    }

    private class OnClicktoStoryListener implements android.view.View.OnClickListener {

        private String id;

        public OnClicktoStoryListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Starts the comment screen with the photo id under the post_id extra, then logs the
            // tap through tdFunctions with this adapter's aicon_id.
            Intent intent = new Intent(context, CmmentNewActivity.class);
            intent.putExtra("post_id", id);
            context.startActivity(intent);
            tdFunctions.onEvent(context, R.string.td_event_id_activityicon_publictab_click,
                    aicon_id);
        }
    }
}
