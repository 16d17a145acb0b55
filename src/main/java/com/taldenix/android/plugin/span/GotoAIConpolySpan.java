/*
 * Turns a stretch of text into a link that opens AIconPolyActivity in its friends view for one
 * activity id. It then sends a MixPanel click event naming where the tap came from and the
 * activity's Chinese text, looked up through ActivityIconUtil. The text color comes from a
 * resource id and defaults to blue_color_username.
 */
package com.taldenix.android.plugin.span;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.taldenix.android.AIconPolyActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.model.ActivityIcon;

public class GotoAIConpolySpan extends MclickableSpan {

    private String activity_id = "";

    private Activity context;
    
    private String source = null;

    public GotoAIConpolySpan(String id, Activity context,String source) {
        super(context.getResources().getColor(R.color.blue_color_username));
        this.activity_id = id;
        this.context = context;
        this.source = source;
    }

    public GotoAIConpolySpan(String id, Activity context, int colorFont,String source) {
        super(context.getResources().getColor(colorFont));
        this.activity_id = id;
        this.context = context;
        this.source = source;
    }

    @Override
    public void onClick(View widget) {
        // An empty or null source is replaced by "Other" in the field itself, so the intent, the
        // event and later clicks all use that value.
        if (TextUtils.isEmpty(source)) {
            source = "Other";
        }
        Intent intent = new Intent(context, AIconPolyActivity.class);
        intent.putExtra("activity_id", activity_id);
        intent.putExtra("source", source);
        intent.putExtra("show_type", AIconPolyActivity.TYPE.FRIENDS.toString());
        context.startActivity(intent);
        
        MixPanelEvent event = new MixPanelEvent("ActivityWord_Click");
        event.put("Source", source);
        // The "Activity ID" property carries the icon's display text looked up by the id, not the
        // id itself; blank text is logged as "other".
        String namesString = ((ActivityIcon) ActivityIconUtil.getInstance(context).getAIconMap().get(activity_id))
                .getText_CN();
        if (TextUtils.isEmpty(namesString)) {
            namesString = "other";
        }
        event.put("Activity ID", namesString);
        event.track(context);
    }
    
    public void setSource(String source) {
        this.source = source;
    }
}
