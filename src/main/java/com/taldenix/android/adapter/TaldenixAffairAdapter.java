/*
 * Lists TaldenixAffair entries as text rows, each with an optional button that opens the entry's
 * URL. getView reuses rows, so the button's visibility is set in both branches. Only rows with a
 * non-empty URL get a click listener, and it fires an ACTION_VIEW intent through the Activity
 * passed to the constructor.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.TaldenixAffair;

public class TaldenixAffairAdapter extends BaseListAdapter<TaldenixAffair> {

    private LayoutInflater layoutInflater;
    private Activity activity;

    public TaldenixAffairAdapter(Context context) {
        super(context);
        // The cast requires an Activity, and starting the intent from an Activity needs no
        // NEW_TASK flag.
        activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_taldenixaffair, null);
        }

        TextView content = (TextView) convertView.findViewById(R.id.text_venue_affair);
        final Button showmoreButton = (Button) convertView.findViewById(R.id.see_detail_button);
        final TaldenixAffair ja = list.get(position);
        content.setText(ja.getContent());
        // A hidden button on a reused row may still carry an earlier item's listener, but it
        // cannot be tapped while GONE.
        if(TextUtils.isEmpty(ja.getmUrl())){
            showmoreButton.setVisibility(View.GONE);
        }else{
            showmoreButton.setVisibility(View.VISIBLE);
            showmoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is parsed at tap time from the item captured when the row was bound,
                    // not from whatever item the row shows later.
                    Uri uri = Uri.parse(ja.getmUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this URL; nothing to open.
                    }
                }
            });
        }
        return convertView;
    }
}
