/*
 * Last guide page whose next button sends the user on, based on how the guide was reached. The
 * source string and the guide mode are set by the constructor, saved in onSaveInstanceState and
 * read back in onCreateView. doNext picks the target: sign-in goes to the friend-finding screen,
 * while sign-up and the no-source case first compare stored check-in and photo sources with
 * desktop labels, opening PlaceActivity or FrontBackActivity, and otherwise fall back to the
 * friend screen or the feed. Each branch that picks a target starts it and finishes the host
 * activity.
 */
package com.taldenix.android.fragment.guides;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenix.android.AddFriendFromMailNewActivity;
import com.taldenix.android.FeedActivityNew;
import com.taldenix.android.PlaceActivity;
import com.taldenix.android.R;
import com.taldenix.android.ShowGuideV2Activity;
import com.taldenix.android.nativeapp.camera.FrontBackActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;

public class FullPageShowGuideFragmentNew extends Fragment {
    private static final String EXTRA_GUIDE_MODE = "extra_guide_mode";
    private static final String EXTRA_GUIDE_SOURCE = "extra_guide_source";

    /**
     * Values accepted for source; doNext compares source against these two with equals.
     */
    public static final String GUIDE_SOURCE_SIGN_IN = "guide_source_sign_in";
    public static final String GUIDE_SOURCE_SIGN_UP = "guide_source_sign_up";
    /**
     * Null or empty sends doNext down the feed branch; any other value must match one of the
     * constants.
     */
    private String source;

    public FullPageShowGuideFragmentNew() {

    }

    public FullPageShowGuideFragmentNew(ShowGuideV2Activity.GUIDEMODE guideMode) {
        this.mode = guideMode;
    }

    /**
     * The source is saved in onSaveInstanceState and restored after recreation.
     */
    public FullPageShowGuideFragmentNew(ShowGuideV2Activity.GUIDEMODE guideMode, String source) {
        this.mode = guideMode;
        this.source = source;
    }

    private final Logger logger = Logger.getInstance(getClass());

    private View root;

    private ImageView nextButton;

    private boolean hasSyncSina = false;

    private ShowGuideV2Activity.GUIDEMODE mode;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mode != null)
            outState.putSerializable(EXTRA_GUIDE_MODE, mode);
        // Only a non-null source is written, so containsKey below can tell whether one was saved.
        if (source != null)
            outState.putString(EXTRA_GUIDE_SOURCE, source);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ShowGuideV2Activity.GUIDEMODE savedMode = null;
        if (savedInstanceState != null) {
            savedMode = (ShowGuideV2Activity.GUIDEMODE) savedInstanceState.getSerializable(EXTRA_GUIDE_MODE);
            // Checking the key keeps the constructor's source when the bundle holds none.
            if (savedInstanceState.containsKey(EXTRA_GUIDE_SOURCE))
                source = savedInstanceState.getString(EXTRA_GUIDE_SOURCE);
        }

        if (savedMode != null) {
            mode = savedMode;
        }

        root = inflater.inflate(R.layout.fragment_showguide_v2_page3_newuser_50, container, false);
        init();
        return root;
    }

    private void init() {

        nextButton = (ImageView) root.findViewById(R.id.guide_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doNext();
            }
        });
    }

    public void doNext() {
        // TextUtils.isEmpty treats both null and "" as no source.
        if (!TextUtils.isEmpty(source)) {
            Intent intent = new Intent();
            // A non-empty source matching neither constant passes both tests, so nothing is
            // started and the activity stays open.
            if (source.equals(GUIDE_SOURCE_SIGN_IN)) {
                intent.setClass(getActivity(), AddFriendFromMailNewActivity.class);
                intent.putExtra("show_welcome_bar", true);
                intent.putExtra("show_welcome_title", true);
                intent.putExtra("is_newuser_first_login", true);
                intent.putExtra("is_from_sign", true);
                // CLEAR_TOP closes any activities above an existing AddFriendFromMailNewActivity
                // in the task instead of stacking a new copy over them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PrefUtil.setTransparentGuide(getActivity(), false);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else if (source.equals(GUIDE_SOURCE_SIGN_UP)) {
                // The check-in test runs first, so when both stored sources match their desktop
                // labels, PlaceActivity is chosen.
                if (getActivity().getString(R.string.td_event_label_checkin_via_desktop).equals(
                        PrefUtil.getTDcheckinSource(getActivity()))) {
                    intent.setClass(getActivity(), PlaceActivity.class);
                    // The check-in flag is set only when the place screen is chosen.
                    PrefUtil.setIsCheckIn(getActivity(), true);
                }
                else if (getActivity().getString(R.string.td_frontback_via_desktop).equals(
                        PrefUtil.getTDphotoSource(getActivity()))) {
                    intent.setClass(getActivity(), FrontBackActivity.class);
                } else {
                    // 否则就是标准的注册流程
                    intent.setClass(getActivity(), AddFriendFromMailNewActivity.class);
                    intent.putExtra("show_welcome_bar", true);
                    intent.putExtra("show_welcome_title", true);
                    intent.putExtra("is_newuser_first_login", true);
                    intent.putExtra("is_from_sign", true);
                    // is_new_user is forwarded only when the host activity's intent carries it.
                    if (getActivity().getIntent().hasExtra("is_new_user"))
                        intent.putExtra("is_new_user", getActivity().getIntent()
                                .getBooleanExtra("is_new_user", false));
                    intent.putExtra("show_welcome_bar", true);
                    intent.putExtra("show_welcome_title", true);
                    intent.putExtra("is_newuser_first_login", true);
                    // sync_target is forwarded only when present; a null or empty value becomes
                    // "Main Register", for example "" gives "Main Register" and "Settings" stays
                    // "Settings".
                    if (getActivity().getIntent().hasExtra("sync_target"))
                        intent.putExtra("sync_target",
                                TextUtils.isEmpty(getActivity().getIntent().getStringExtra("sync_target")) ? "Main Register"
                                        : getActivity().getIntent().getStringExtra("sync_target"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PrefUtil.setTransparentGuide(getActivity(), false);
                }

                // In this branch only the friend-screen fallback sets CLEAR_TOP and clears the
                // transparent guide flag; the place and photo targets start without them.
                startActivity(intent);
                getActivity().finish();
            }
        } else {
            // Only the no-source path marks the leading guide as shown.
            PrefUtil.setShowLeadingGuide(getActivity());
            Intent intent = new Intent();

            if (getActivity().getString(R.string.td_event_label_checkin_via_desktop).equals(
                    PrefUtil.getTDcheckinSource(getActivity()))) {
                intent.setClass(getActivity(), PlaceActivity.class);
                PrefUtil.setIsCheckIn(getActivity(), true);
            }
            else if (getActivity().getString(R.string.td_frontback_via_desktop).equals(
                    PrefUtil.getTDphotoSource(getActivity()))) {
                intent.setClass(getActivity(), FrontBackActivity.class);
            } else {
                // Only the feed target gets key_should_update_user, set to false.
                intent.putExtra("key_should_update_user", false);
                intent.setClass(getActivity(), FeedActivityNew.class);
            }

            // Here the transparent guide flag is cleared whichever of the three targets was
            // chosen.
            PrefUtil.setTransparentGuide(getActivity(), false);
            getActivity().startActivity(intent);
            getActivity().finish();

        }
    }

    public void setHasSyncSina(boolean hasSyncSina) {
        this.hasSyncSina = hasSyncSina;
    }

    private class NewVersionSyncTask extends AsyncTask<Void,Void,Void> {

        private Context mContext;
        private ResponseMessage response;

        private NewVersionSyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                APIAgent agent = ActivityUtil.getAgent(mContext);
                PackageManager packageManager = mContext.getPackageManager();
                int versionCode = 0;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (Exception e) {
                    logger.e(e.getMessage(), e);
                }
                String resultJson = agent.doNewVersionSync(PrefUtil.getAuthorization(mContext), versionCode);
                logger.d(resultJson);
                response = ResponseMessage.getSuccessResponseMessage();
            } catch (Exception e) {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return null;
        }

    }
}
