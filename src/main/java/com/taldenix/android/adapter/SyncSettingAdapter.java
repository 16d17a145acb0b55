/*
 * Binds each sync setting to a row showing the service icon, a localized "sync to" label built
 * from the setting's name, and a checkbox for whether syncing is set. The icon URL comes from
 * getUri, and the default sync drawable is passed as the fallback image.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.SyncSetting;

public class SyncSettingAdapter extends BaseObservableListAdapter<SyncSetting> {
	private Context context;
	private LayoutInflater layoutInflater;
	
	public SyncSettingAdapter(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_sync_setting, null);
		}

		SyncSetting syncSetting = list.get(position);

		ImageView snycImage = (ImageView) convertView.findViewById(R.id.image_sync_sns);
		TextView syncNameText = (TextView) convertView.findViewById(R.id.text_sync_sns);
		CheckBox syncCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_sync_sns);
		String snycIcon = getUri(syncSetting);
		setCacheImage(snycImage, snycIcon, R.drawable.img_sync_sns);
		// The setting's name fills the format argument of the text_sync_to_sns string resource.
		syncNameText.setText(context.getString(R.string.text_sync_to_sns, syncSetting.getName()));
		// The checkbox only mirrors the stored flag; this adapter sets no change listener on it.
		syncCheckBox.setChecked(syncSetting.getIsSet());
		return convertView;
	}

	@Override
	public String getUri(SyncSetting s) {
		return s.getIcon();
	}

}
