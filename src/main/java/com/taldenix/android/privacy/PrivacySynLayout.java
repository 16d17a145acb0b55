/*
 * Sync bar view holding a privacy picker, a horizontally scrolling sync area with a settings
 * button, a loading spinner and an expired-account notice. It reads the saved privacy setting from
 * PrefUtil at construction and shows it on the collapsible privacy button. One shared click
 * listener routes every tap: the privacy button toggles the picker, each option saves the new
 * setting, refreshes the button and reports new and previous values, and the remaining controls
 * hide the notice and call their registered callbacks. The picker and the notice are kept from
 * showing together, and each callback is skipped while unset.
 */
package com.taldenix.android.privacy;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.APIAgent.PRIVACY_SETTING;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class PrivacySynLayout extends LinearLayout {
    /**
     * Integer codes for the three privacy levels, separate from the PRIVACY_SETTING values this
     * view stores.
     */
    public static final int PRIVACY_ALL = 1;
    public static final int PRIVACY_FRIENDS = 2;
    public static final int PRIVACY_ONESELF = 3;

    private LayoutInflater inflater;
    private LinearLayout privacyLayout, syncLayout;
    private RelativeLayout loseEfficacyLayout;
    private LinearLayout privacyAllButton, privacyFriendsButton, privacyOneselfButton, privacySettingButton;
    private ProgressBar loadingLayout;
    private ImageView privacyAllIcon, privacyFriendsIcon, privacyOneselfIcon, loseEfficacyButton,
            privacySettingIcon;
    private TextView privacyAllText, privacyFriendsText, privacyOneselfText, loseEfficacyTextView,
            privacySettingText;
    private Button synSettingButton;
    private PrivacyButtonCheckedListener privacyButtonCheckedListener;
    private SyncSettingButtonClickListener syncSettingButtonClickListener;
    private OutDateSyncRemoveListener outDateSyncRemoveListener;
    private OutDateViewOnClickListener outDateViewOnClickListener;
    private View view;
    /**
     * The setting currently in effect; replaced on each option tap and also saved through
     * PrefUtil.
     */
    private APIAgent.PRIVACY_SETTING privacyType = PRIVACY_SETTING.PUBLIC;
    /**
     * The setting that was in effect just before the last option tap, passed to the listener
     * beside the new one.
     */
    private APIAgent.PRIVACY_SETTING privacyOldType = PRIVACY_SETTING.PUBLIC;
    private HorizontalScrollReboundView scrollView;
    /**
     * Tracks whether the picker panel is open, so the privacy button knows whether to close or
     * open it and setLoseEfficacyView knows to close it.
     */
    private boolean privacyLayoutIsShow = false;

    public PrivacySynLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.removeAllViews();
        // Both fields start from the stored setting, so the first option tap reports it as the
        // previous value.
        privacyType = PrefUtil.getPrivacyType(context);
        privacyOldType = privacyType;
        inflater = LayoutInflater.from(context);
        // With a null parent the root's layout_ attributes in syn_privacy_layout are not applied;
        // addView gives it this LinearLayout's default params.
        view = inflater.inflate(R.layout.syn_privacy_layout, null);
        addView(view);
        init();
    }

    private void init() {
        privacyLayout = (LinearLayout) view.findViewById(R.id.privacy_layout);
        syncLayout = (LinearLayout) view.findViewById(R.id.sync_layout);
        loadingLayout = (ProgressBar) view.findViewById(R.id.sync_loading);
        scrollView = (HorizontalScrollReboundView) view.findViewById(R.id.syn_scrollview);
        loseEfficacyLayout = (RelativeLayout) view.findViewById(R.id.syn_lose_efficacy_layout);
        loseEfficacyTextView = (TextView) view.findViewById(R.id.syn_lose_efficacy_tip);
        loseEfficacyButton = (ImageView) view.findViewById(R.id.syn_lose_efficacy_button);
        privacyAllButton = (LinearLayout) view.findViewById(R.id.privacy_all);
        privacyFriendsButton = (LinearLayout) view.findViewById(R.id.privacy_friends);
        privacyOneselfButton = (LinearLayout) view.findViewById(R.id.privacy_oneself);
        privacySettingButton = (LinearLayout) view.findViewById(R.id.privacy_setting);
        privacyAllIcon = (ImageView) view.findViewById(R.id.privacy_all_icon);
        privacyFriendsIcon = (ImageView) view.findViewById(R.id.privacy_friends_icon);
        privacyOneselfIcon = (ImageView) view.findViewById(R.id.privacy_oneself_icon);
        privacySettingIcon = (ImageView) view.findViewById(R.id.privacy_setting_icon);
        privacyAllText = (TextView) view.findViewById(R.id.privacy_all_text);
        privacyFriendsText = (TextView) view.findViewById(R.id.privacy_friends_text);
        privacyOneselfText = (TextView) view.findViewById(R.id.privacy_oneself_text);
        privacySettingText = (TextView) view.findViewById(R.id.privacy_setting_text);
        synSettingButton = (Button) view.findViewById(R.id.syn_setting);

        // The picker, spinner and expired notice start hidden, and the privacy button is drawn for
        // the stored setting before any listener is attached.
        privacyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loseEfficacyLayout.setVisibility(View.GONE);
        initPirvacySettingButton(privacyType);

        // The option rows and the notice are plain layouts and images, so they are made clickable
        // to receive taps.
        loseEfficacyLayout.setClickable(true);
        privacyAllButton.setClickable(true);
        privacyFriendsButton.setClickable(true);
        privacyOneselfButton.setClickable(true);
        loseEfficacyButton.setClickable(true);

        // All seven controls share buttonClickListener, which tells them apart by view id.
        privacySettingButton.setOnClickListener(buttonClickListener);
        privacyAllButton.setOnClickListener(buttonClickListener);
        privacyFriendsButton.setOnClickListener(buttonClickListener);
        privacyOneselfButton.setOnClickListener(buttonClickListener);
        synSettingButton.setOnClickListener(buttonClickListener);

        loseEfficacyButton.setOnClickListener(buttonClickListener);
        loseEfficacyLayout.setOnClickListener(buttonClickListener);
    }

    /**
     * Shows or hides the privacy button and moves the scroll view's left margin to match:
     * syn_horizontalscrollview_margin_left leaves room for the button, and privacy_layout_padding
     * is used when it is gone.
     */
    public void setPrivacyButtonShow(boolean isShow) {
        if (isShow) {
            privacySettingButton.setVisibility(View.VISIBLE);
            // The cast requires the scroll view's parent in syn_privacy_layout to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
            laParams.leftMargin =getResources().getDimensionPixelSize(R.dimen.syn_horizontalscrollview_margin_left);
            scrollView.setLayoutParams(laParams);
        }else {
            privacySettingButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
            laParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.privacy_layout_padding);
            scrollView.setLayoutParams(laParams);
        }
    }

    public void setOnPrivacyButtonCheckedListener(PrivacyButtonCheckedListener listener) {
        privacyButtonCheckedListener = listener;
    }

    public void setOnSyncSettingButtonClickListener(SyncSettingButtonClickListener listener) {
        syncSettingButtonClickListener = listener;
    }

    public LinearLayout getSyncLayout() {
        return syncLayout;
    }

    /**
     * Toggles only the spinner's visibility and does nothing if the spinner was not found in the
     * layout.
     */
    public void setLoading(boolean isLoad) {
        if (loadingLayout != null) {
            if (isLoad) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setOnOutDateSynRemoveListener(OutDateSyncRemoveListener listener) {
        outDateSyncRemoveListener = listener;
    }

    public void setOnOutDateViewClickListener(OutDateViewOnClickListener listener) {
        outDateViewOnClickListener = listener;
    }

    /**
     * Shows the expired-account notice with name filled into text_sina_outdated, closing the
     * picker first if it is open so the two never show together; false just hides the notice.
     */
    public void setLoseEfficacyView(boolean isShow, String name) {
        if (isShow) {
            if (privacyLayoutIsShow) {
                privacyLayoutIsShow = false;
                privacyLayout.setVisibility(View.GONE);
            }
            String mString = getResources().getString(R.string.text_sina_outdated, name);
            loseEfficacyTextView.setText(mString);
            loseEfficacyLayout.setVisibility(View.VISIBLE);
        } else {
            loseEfficacyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Single handler for every control set up in init, dispatching on the tapped view's id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.privacy_setting:
                    // Acts as a toggle: a second tap closes the picker, and opening it hides any
                    // expired notice and highlights the current setting's row.
                    if (privacyLayoutIsShow) {
                        privacyLayout.setVisibility(View.GONE);
                        privacyLayoutIsShow = false;
                    }else {
                        loseEfficacyLayout.setVisibility(View.GONE);
                        privacyLayout.setVisibility(View.VISIBLE);
                        initPrivacyLayout(privacyType);
                        privacyLayoutIsShow = true;
                    }
                    break;
                case R.id.privacy_all:
                    privacyLayoutIsShow = false;
                    // Each option tap follows the same order: remember the old setting, switch,
                    // save to PrefUtil, close the picker, redraw the privacy button, then notify,
                    // so the listener sees the saved value. Picking the option already active
                    // still saves and notifies, with both arguments equal.
                    privacyOldType = privacyType;
                    privacyType = PRIVACY_SETTING.PUBLIC;
                    PrefUtil.setPrivacyType(getContext(), privacyType);
                    privacyLayout.setVisibility(View.GONE);
                    initPirvacySettingButton(privacyType);
                    if (privacyButtonCheckedListener != null) {
                        // The null check makes the listener optional; with none set the change is
                        // still saved and shown.
                        privacyButtonCheckedListener.privacyButtonChecked(privacyType, privacyOldType);
                    }
                    break;

                case R.id.privacy_friends:
                    privacyLayoutIsShow = false;
                    privacyOldType = privacyType;
                    privacyType = PRIVACY_SETTING.FRIEND;
                    PrefUtil.setPrivacyType(getContext(), privacyType);
                    privacyLayout.setVisibility(View.GONE);
                    initPirvacySettingButton(privacyType);
                    if (privacyButtonCheckedListener != null) {
                        privacyButtonCheckedListener.privacyButtonChecked(privacyType, privacyOldType);
                    }
                    break;

                case R.id.privacy_oneself:
                    privacyLayoutIsShow = false;
                    privacyOldType = privacyType;
                    privacyType = PRIVACY_SETTING.PRIVATE;
                    PrefUtil.setPrivacyType(getContext(), privacyType);
                    privacyLayout.setVisibility(View.GONE);
                    initPirvacySettingButton(privacyType);
                    if (privacyButtonCheckedListener != null) {
                        privacyButtonCheckedListener.privacyButtonChecked(privacyType, privacyOldType);
                    }
                    break;

                // The sync settings tap hides the expired notice before handing control to the
                // registered listener.
                case R.id.syn_setting:
                    loseEfficacyLayout.setVisibility(View.GONE);
                    if (syncSettingButtonClickListener != null) {
                        syncSettingButtonClickListener.settingButtonClick();
                    }
                    break;

                // The notice's close image hides it and then calls OnOutDateSyncRemove, if a
                // listener is set.
                case R.id.syn_lose_efficacy_button:
                    loseEfficacyLayout.setVisibility(View.GONE);
                    if (outDateSyncRemoveListener != null) {
                        outDateSyncRemoveListener.OnOutDateSyncRemove();
                    }
                    break;
                // A tap elsewhere on the notice also hides it but calls OnOutDateViewClick
                // instead; it then falls through to default, which does nothing more.
                case R.id.syn_lose_efficacy_layout:
                    loseEfficacyLayout.setVisibility(View.GONE);
                    if (outDateViewOnClickListener != null) {
                        outDateViewOnClickListener.OnOutDateViewClick();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Draws the collapsed privacy button with the icon and label of the given setting; a setting
     * other than the three handled leaves the button unchanged.
     */
    private void initPirvacySettingButton(PRIVACY_SETTING privacyType) {
        if (privacyType == PRIVACY_SETTING.PUBLIC) {
            privacySettingIcon.setImageResource(R.drawable.privacy_all_normal);
            privacySettingText.setText(R.string.privacy_all);
        } else if (privacyType == PRIVACY_SETTING.FRIEND) {
            privacySettingIcon.setImageResource(R.drawable.privacy_friends_normal);
            privacySettingText.setText(R.string.privacy_friends_setting);
        } else if (privacyType == PRIVACY_SETTING.PRIVATE) {
            privacySettingIcon.setImageResource(R.drawable.privacy_oneself_normal);
            privacySettingText.setText(R.string.privacy_oneself);
        }
    }

    /**
     * Highlights the given setting's row in the open picker with the checked background, checked
     * icon and white text, and resets the other two rows to no background and privacy_text_color;
     * for example FRIEND checks the middle row and leaves the all and oneself rows plain.
     */
    private void initPrivacyLayout(PRIVACY_SETTING privacyType) {
        if (privacyType == PRIVACY_SETTING.PUBLIC) {
            privacyAllButton.setBackgroundResource(R.drawable.privacy_button_checked);
            privacyFriendsButton.setBackgroundResource(0);
            privacyOneselfButton.setBackgroundResource(0);
            privacyAllIcon.setImageResource(R.drawable.privacy_all_checked);
            privacyFriendsIcon.setImageResource(R.drawable.privacy_friends_normal);
            privacyOneselfIcon.setImageResource(R.drawable.privacy_oneself_normal);
            privacyAllText.setTextColor(Color.WHITE);
            privacyFriendsText.setTextColor(getResources().getColor(R.color.privacy_text_color));
            privacyOneselfText.setTextColor(getResources().getColor(R.color.privacy_text_color));
        } else if (privacyType == PRIVACY_SETTING.FRIEND) {
            privacyAllButton.setBackgroundResource(0);
            privacyFriendsButton.setBackgroundResource(R.drawable.privacy_button_checked);
            privacyOneselfButton.setBackgroundResource(0);
            privacyAllIcon.setImageResource(R.drawable.privacy_all_normal);
            privacyFriendsIcon.setImageResource(R.drawable.privacy_friends_checked);
            privacyOneselfIcon.setImageResource(R.drawable.privacy_oneself_normal);
            privacyAllText.setTextColor(getResources().getColor(R.color.privacy_text_color));
            privacyFriendsText.setTextColor(Color.WHITE);
            privacyOneselfText.setTextColor(getResources().getColor(R.color.privacy_text_color));
        } else if (privacyType == PRIVACY_SETTING.PRIVATE) {
            privacyAllButton.setBackgroundResource(0);
            privacyFriendsButton.setBackgroundResource(0);
            privacyOneselfButton.setBackgroundResource(R.drawable.privacy_button_checked);
            privacyAllIcon.setImageResource(R.drawable.privacy_all_normal);
            privacyFriendsIcon.setImageResource(0);
            privacyOneselfIcon.setImageResource(R.drawable.privacy_oneself_checked);
            privacyAllText.setTextColor(getResources().getColor(R.color.privacy_text_color));
            privacyFriendsText.setTextColor(getResources().getColor(R.color.privacy_text_color));
            privacyOneselfText.setTextColor(Color.WHITE);
        }
    }


    /**
     * Returns the setting chosen in this view, which starts as the stored PrefUtil value.
     */
    public PRIVACY_SETTING getPrivacyType() {
        return privacyType;
    }


    /**
     * Notified after the sync settings button is tapped and the expired notice hidden.
     */
    public interface SyncSettingButtonClickListener {
        void settingButtonClick();
    }

    /**
     * Receives the new and previous setting after the new one has been saved and the button
     * redrawn.
     */
    public interface PrivacyButtonCheckedListener {
        void privacyButtonChecked(PRIVACY_SETTING privacyType, PRIVACY_SETTING privacyOldType);
    }

    /**
     * Called when the expired notice's close image is tapped, after the notice is hidden.
     */
    public interface OutDateSyncRemoveListener {
        void OnOutDateSyncRemove();
    }

    /**
     * Called when the expired notice itself is tapped, after it is hidden.
     */
    public interface OutDateViewOnClickListener {
        void OnOutDateViewClick();
    }
}
