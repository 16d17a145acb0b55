/*
 * Turns text into a link that opens VenueSummaryActivity for one venue, passing its guid and
 * display name and marking the visit as coming from Source.STORY, whatever screen holds the text.
 */
package com.taldenix.android.plugin.span;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taldenix.android.R;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.nativeapp.constant.Source;

public class GotoVenueSummarySpan extends MclickableSpan  {
	
	private String guid = "";
	private String name = "";
	private Context context ;
	
	public GotoVenueSummarySpan(Context context,String guid, String name,int colorFont) {
		super(context.getResources().getColor(colorFont));
		this.context= context;
		this.guid = guid;
		this.name = name;
	}
	
	/**
	 * Without a color argument the link uses the blue_color_username resource, like the other
	 * spans.
	 */
	public GotoVenueSummarySpan(Context context,String guid, String name) {
		super(context.getResources().getColor(R.color.blue_color_username));
		this.context= context;
		this.guid = guid;
		this.name = name;
	}

	@Override
	public void onClick(View widget) {

        Intent intent = new Intent(context, VenueSummaryActivity.class);
        intent.putExtra("source_name", Source.STORY);
        intent.putExtra("guid", guid);
        intent.putExtra("venue_name", name);
        context.startActivity(intent);
	}

}
