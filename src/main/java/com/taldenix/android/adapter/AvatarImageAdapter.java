/*
 * Shows avatar album photos in a list whose elements are Integer indexes into the album's items,
 * not the items themselves. Each row resolves its index to an album item and builds a large-size
 * URL for it. The row then gets a tap-to-retry handler and the cached or downloading image.
 * Download progress that the base class receives is written back into the matching album photo
 * through setPhotoProgress.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.AvatarAlbum;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;

public class AvatarImageAdapter extends BaseObservableListAdapter<Integer>{

	private LayoutInflater layoutInflater;
	private AvatarAlbum avatarAlbum;
	
	public AvatarImageAdapter(Context context,AvatarAlbum avatarAlbum) {
		super(context);
		layoutInflater  = LayoutInflater.from(context);
		this.avatarAlbum = avatarAlbum;
		// Must run before addAll, because addAll passes this flag to requestProgress for each
		// photo URL.
		setOnlyNeedException(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		convertView = layoutInflater.inflate(R.layout.list_item_user_avatar, null);
		AvatarAlbum.Item photo = avatarAlbum.getItems().get((int)list.get(position));
		ImageView box = (ImageView)convertView.findViewById(R.id.image_avatar);
		ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.image_avatar_progress);
		setImageClickDownload(box, getPhotoUri(list.get(position)),R.drawable.img_default_avatar_large,R.drawable.bg_broken_img_big,photo.getPhoto(),progressBar);
		setCacheImage(box,getPhotoUri(list.get(position)),R.drawable.img_default_avatar_large,R.drawable.bg_broken_img_big,photo.getPhoto().isRequired(),progressBar,photo.getPhoto().getProgress());
		
		
		return convertView;
	}
	
	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for(int i = 0;i < list.size();i++){
			// Compares against the same sized URL that getPhotoUri builds. The loop stops at the
			// first match, so if an index appears twice only its first row is updated.
			if(getPhotoUri(list.get(i)).equals(dpp.getImageUrl())){
				avatarAlbum.getItems().get((int)list.get(i)).getPhoto().setProgress(dpp.getProgress());
				// A progress of -1 clears the required flag. The click handler only retries a
				// photo whose progress is -1.
				if(dpp.getProgress() == -1)
					avatarAlbum.getItems().get((int)list.get(i)).getPhoto().setRequired(false);
				break;
			}
		}
	}
	
	@Override
	public String getPhotoUri(Integer t) {
		// This exact string is what addAll requests and what progress notifications are matched
		// against.
		return avatarAlbum.getItems().get(t).getUrl()+"?size=320";
	}

	@Override
	public String getUri(Integer t) {
		// Returning null makes addAll skip the plain request path, so each photo is fetched only
		// with progress reporting.
		return null;
	}
	

	
}
