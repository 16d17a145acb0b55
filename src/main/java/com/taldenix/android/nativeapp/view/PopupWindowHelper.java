/*
 * Shows a short-lived popup under an anchor view after a check-in, summarising the points earned
 * and whether the user became mayor, and opens a check-in summary screen when tapped. The
 * constructor inflates the popup layout once and records the screen size. show() sums the feedback
 * points, toggles the two sections and sets the tap action, then calls startAnimation(true) and
 * posts startAnimation(false) on the caller's handler. The PopupWindow is built on the first
 * startAnimation call and reused afterwards, so every show shares the same inflated view.
 */
package com.taldenix.android.nativeapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldenix.android.CheckInSummaryNewbieActivity;
import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.FeedBack;
import com.taldenix.android.nativeapp.model.Venue;

public class PopupWindowHelper {
    private View anchor;
    private Activity context;
    private View dedicatedView;
    private View mayorview, pointsView;
    private PopupWindow popupWindow;
    /**
     * Both defaults are replaced in the constructor by the display's pixel size; displayWidth
     * later becomes the popup width.
     */
    private int displayWidth = 600;
    private int displayHeight = 100;
    private TextView tv_points;
    private static final int ANIMATION_TIME = 5; // popup stays visible for 5 seconds


    public PopupWindowHelper(final Activity context, View anchor) {
        this.anchor = anchor;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the popup's size comes from the width and height given to
        // the PopupWindow.
        dedicatedView = inflater.inflate(R.layout.popup_post_result, null);
        pointsView = dedicatedView.findViewById(R.id.ll_points);
        mayorview = dedicatedView.findViewById(R.id.ll_mayor);
        tv_points = (TextView) dedicatedView.findViewById(R.id.tv_points);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
    }

    public boolean isVisible() {
        // Reports false until the first startAnimation call has created the popup.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void show(Handler handler, final FeedBack checkInFeedBack, final String guid, final Venue venue) {
        if (checkInFeedBack != null) {
            // Sums every entry, e.g. entries of 3 and 2 give 5; a null list leaves the total at 0.
            int point = 0;
            if (checkInFeedBack.getPoints() != null) {
                for (FeedBack.Point mPoint : checkInFeedBack.getPoints()) {
                    point += mPoint.getPoints();
                }
            }
            final boolean showPoint, showMayor;

            // Only a positive total shows the points row; a zero or negative sum hides it.
            if (point > 0) {
                showPoint = true;
            } else {
                showPoint = false;
            }

            showMayor = checkInFeedBack.isBecomeMayor();

            // When neither section applies, nothing is shown and no dismiss timer is posted.
            if (showPoint || showMayor) {
                pointsView.setVisibility(showPoint ? View.VISIBLE : View.GONE);
                mayorview.setVisibility(showMayor ? View.VISIBLE : View.GONE);
                if (showPoint) {
                    tv_points.setText(context.getString(R.string.checkin_points_list_new, Integer.toString(point)));
                }
                // The listener is replaced on each show, so a tap opens the summary with this
                // call's feedback, guid and venue, captured as final locals.
                dedicatedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent checkinSummaryIntend = new Intent(context, CheckInSummaryNewbieActivity.class);
                        checkinSummaryIntend.putExtra("feed_back", checkInFeedBack);
                        checkinSummaryIntend.putExtra("guid", guid);
                        checkinSummaryIntend.putExtra("venue", venue);
                        context.startActivity(checkinSummaryIntend);
                    }
                });
                startAnimation(true);

                // Dismisses after 5 × 1000 = 5000 ms; each show posts its own separate timer
                // against the shared popup.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(false);
                    }
                }, ANIMATION_TIME * 1000);
            }
        }
    }

    private void startAnimation(boolean start) {
        // Built once with the full display width; later calls reuse it with its settings.
        if (popupWindow == null) {
            // Full screen width; the height wraps the content.
            popupWindow = new PopupWindow(dedicatedView, displayWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            // Not focusable, so the activity underneath keeps key focus while the popup is up.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            // With clipping off, the popup may extend past the screen edges instead of being
            // pushed back inside them.
            popupWindow.setClippingEnabled(false);
        }

        if (start) {
            // Posted to the anchor's queue, so showing is deferred until after the current
            // UI work; a dismiss issued before that runnable runs will not prevent the show.
            anchor.post(new Runnable() {
                public void run() {
                    // showAsDropDown places the popup just below the anchor's bottom-left corner.
                    popupWindow.showAsDropDown(anchor);
                }
            });
        } else {
            popupWindow.dismiss();
        }
    }
}
