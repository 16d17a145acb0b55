/*
 * Turns text into a link that opens a user's summary screen. It picks the own-profile activity
 * when the id matches the signed-in user stored in PrefUtil, and the other-user activity
 * otherwise. The four constructors differ only in whether a color resource id and a source label
 * are given; without them the color is blue_color_username and source stays null. The User object,
 * which may be null, travels with the id as an intent extra.
 */
package com.taldenix.android.plugin.span;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.taldenix.android.R;
import com.taldenix.android.UserSummaryNewbieActivity;
import com.taldenix.android.UserSummaryOthersActivity;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.User;

public class GotoUserSummarySpan extends MclickableSpan {

    private String user_id = "";

    private User user;

    private Context context;
    private String source = null;

    public GotoUserSummarySpan(Context context, String user_id, User user, int colorFont) {
        super(context.getResources().getColor(colorFont));
        this.context = context;
        this.user = user;
        this.user_id = user_id;
    }

    public GotoUserSummarySpan(Context context, String user_id, User user) {
        super(context.getResources().getColor(R.color.blue_color_username));
        this.context = context;
        this.user = user;
        this.user_id = user_id;
    }

    public GotoUserSummarySpan(Context context, String user_id, User user, int colorFont,
            String source) {
        super(context.getResources().getColor(colorFont));
        this.context = context;
        this.user = user;
        this.user_id = user_id;
        this.source = source;
    }

    public GotoUserSummarySpan(Context context, String user_id, User user, String source) {
        super(context.getResources().getColor(R.color.blue_color_username));
        this.context = context;
        this.user = user;
        this.user_id = user_id;
        this.source = source;
    }

    @Override
    public void onClick(View widget) {
        // Only users without a source or from taldenix itself open a profile; links of other networks are ignored
        if (user == null || TextUtils.isEmpty(user.getSourceName())
                || user.getSourceName().equals("taldenix")) {
            Intent intent = new Intent();

            // With a stored id of "42" and a span id of "42", the tap goes to
            // UserSummaryNewbieActivity; any other span id, including null, goes to
            // UserSummaryOthersActivity.
            if (!PrefUtil.getUserId(context).equals(user_id)) {
                intent.setClass(context, UserSummaryOthersActivity.class);
            } else {
                intent.setClass(context, UserSummaryNewbieActivity.class);
            }
            intent.putExtra("id", user_id);
            intent.putExtra("user", user);
            // A missing or empty source is sent as "other", so the opened screen always receives a
            // source_name extra.
            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("source_name", source);
            } else {
                intent.putExtra("source_name", "other");
            }
            context.startActivity(intent);
        }
    }

}
