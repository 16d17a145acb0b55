/*
 * Shows one conversation as chat bubbles, using a right-aligned layout for sent messages and the
 * default layout for received ones. Each body is scanned with DataUtil.matchUrl, and each match
 * becomes a clickable span that opens its URL with an ACTION_VIEW intent. Before that, taldenix
 * URLs get a session id from ActivityUtil.addSID, which reads it from appVars. The constructor
 * casts the context to an Activity and its application context to TaldeNixApplication, so both
 * must hold. sid is only stored for getSid and setSid and is not used when links are built.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldenix.android.TaldeNixApplication;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.MessageForView;

import java.util.List;
import java.util.regex.Matcher;

public class MessageViewAdapter extends BaseListAdapter<MessageForView> {

    private final Logger logger = Logger.getInstance(getClass());
    private String sid;
	private LayoutInflater layoutInflater;
	private Activity activity;
    public TaldeNixApplication appVars;
    private Context context;

	public MessageViewAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
        appVars = (TaldeNixApplication) activity.getApplicationContext();
        this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageForView messageForView = list.get(position);
        // "S" = sent by the user, "R" = received
        if (messageForView.getTypeOf().equals("S")){
            // A fresh view is inflated on each call and convertView is not reused, because sent
            // and received rows use different layouts.
            convertView = layoutInflater.inflate(
                    R.layout.list_item_messageview_right, null);
        }else if(messageForView.getTypeOf().equals("R")){
            convertView = layoutInflater.inflate(
                    R.layout.list_item_messageview, null);
        }

		TextView postBodyText = (TextView) convertView
				.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) convertView
				.findViewById(R.id.text_create_on);

		if (TextUtils.isEmpty(messageForView.getBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
            postBodyText.setVisibility(View.VISIBLE);
            postBodyText.setClickable(false);
            setupUrlTextView(postBodyText, messageForView.getBody().toString());

		}

		createOnText.setText(ActivityUtil.toRelativeDateString(activity,
				messageForView.getCreatedOn()));
		return convertView;
	}
    /**
     * Holds the final URL, with any session id already added. When tapped, it starts an
     * ACTION_VIEW intent on the adapter's context and then calls notifyDataSetChanged so the rows
     * are rebound.
     */
    private class MyUrlSpan extends ClickableSpan {
        private String url;

        public MyUrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent targetIntent = new Intent("android.intent.action.VIEW");
            targetIntent.setData(Uri.parse(url));
            logger.d("clicked url:"+url);
            context.startActivity(targetIntent);
            notifyDataSetChanged();
        }
    }
	
	/**
	 * Returns without touching tv when the view is null or the text is empty. Each span covers
	 * exactly one matched range, start inclusive and end exclusive. For a match from index 4 to
	 * 15, only characters 4 to 14 become clickable and the text around them stays plain.
	 */
	private void setupUrlTextView(TextView tv, String original) {
		if (tv == null || TextUtils.isEmpty(original)) {
			return;
		}

		Matcher matcher = DataUtil.matchUrl(original);
		SpannableString builder = new SpannableString(original);

		while (matcher.find()) {
			String result = matcher.group();
			// Only taldenix URLs are rewritten; every other match opens exactly as it was written.
			if (DataUtil.isTaldenixUrl(result)) {
				result = ActivityUtil.addSID(appVars, result);
			}

			builder.setSpan(new MyUrlSpan(result), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		tv.setText(builder);
		// Without LinkMovementMethod the ClickableSpans would still be drawn but would not respond
		// to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
        logger.d("sid:" + sid);
    }

    /**
     * Returns the adapter's own list object, not a copy, so changes made through it show in the
     * adapter once notifyDataSetChanged is called.
     */
    public List<MessageForView> getList() {
        return list;
    }
}
