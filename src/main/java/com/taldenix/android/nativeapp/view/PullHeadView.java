/*
 * Header for a pull-to-refresh list that shows pull, release, refreshing or collapsed states,
 * using an arrow or a progress bar, a state label and a last-update time. initView inflates the
 * layout into this LinearLayout and loads the three labels from resources; customHeadView can
 * replace the pull and release labels. The time text is kept in a private SharedPreferences file:
 * updateTimeLable writes it, and the pull and refreshing states read it back. The list drives the
 * header by calling the show*State methods.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldenix.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullHeadView extends LinearLayout {
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private final String SP_NAME= "pull_list_update_time";
    
    private LinearLayout layoutWhole;
    private ProgressBar pbRefreshing;
    private ImageView ivArrow;
    private TextView tvRefreshText, tvRefreshTime;
    private Context context;
    private String szRefreshing, szPullRefresh, szReleaseRefresh;
    
    public PullHeadView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PullHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    private void initView(){
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.pull_list_item_head, this, true);
        
        layoutWhole = (LinearLayout)findViewById(R.id.layout_whole);
        pbRefreshing = (ProgressBar)findViewById(R.id.pb_refresh);
        ivArrow = (ImageView)findViewById(R.id.imageview_refresh);
        tvRefreshText = (TextView)findViewById(R.id.tv_pull_to_refresh_text);
        tvRefreshTime = (TextView)findViewById(R.id.tv_pull_to_refresh_time);
        
        szRefreshing = context.getString(R.string.pull_to_refresh_refreshing_label);
        szPullRefresh = context.getString(R.string.pull_to_refresh_pull_label);
        szReleaseRefresh = context.getString(R.string.pull_to_refresh_release_label);
    }
    
    /**
     * Takes exactly two ids in order, pull label then release label; any other length is ignored,
     * and an id of 0 or less keeps that label's current text.
     */
    protected void customHeadView(int[] headViewStringId) {
        if (headViewStringId != null && headViewStringId.length == 2) {
            if (szPullRefresh != null && headViewStringId[0] > 0) {
                szPullRefresh = context.getString(headViewStringId[0]);
            }
            if (szReleaseRefresh != null && headViewStringId[1] > 0) {
                szReleaseRefresh = context.getString(headViewStringId[1]);
            }
        }
    }
    
    public ImageView getIvArrow(){
        return ivArrow;
    }
    
    private String getTimeLable() {
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        
        // A missing or empty value falls back to the current time, which is shown but not stored.
        String sRef = prefs.getString(SP_NAME, "");
        if (sRef == null || sRef.equals("")) {
            // The leading space in the pattern is kept in the output, and HH gives a 24-hour
            // clock.
            SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm");
            sRef = context.getString(R.string.string_update_time, sdf.format(new Date()));
        }
        return sRef;
    }

    public void updateTimeLable() {
        SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm");
        String curTime = context.getString(R.string.string_update_time, sdf.format(new Date()));
        // Stores the fully formatted label text, not a timestamp; commit writes it synchronously.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_NAME, curTime).commit();
    }
    
    public void showRefreshingState(){
        ivArrow.setVisibility(View.GONE);
        pbRefreshing.setVisibility(View.VISIBLE);
        tvRefreshText.setText(szRefreshing);
        tvRefreshTime.setText(getTimeLable());
    }
    
    public void showPullState(){
        ivArrow.setVisibility(View.VISIBLE);
        pbRefreshing.setVisibility(View.GONE);
        tvRefreshText.setText(szPullRefresh);
        tvRefreshTime.setText(getTimeLable());
    }
    
    public void showReleaseState(){
        ivArrow.setVisibility(View.VISIBLE);
        pbRefreshing.setVisibility(View.GONE);
        // Leaves the time text as it was set by the previous state.
        tvRefreshText.setText(szReleaseRefresh);
    }
    
    /**
     * Collapses the header by setting the container height to 0; none of the show*State methods
     * set the height back.
     */
    public void showGoneState(){
        ViewGroup.LayoutParams lp = layoutWhole.getLayoutParams();
        lp.height = 0;
        layoutWhole.setLayoutParams(lp);
    }
}
