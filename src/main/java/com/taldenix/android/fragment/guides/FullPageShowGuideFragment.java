/*
 * Last page of a guide flow. Its button marks the leading guide as shown, turns the transparent
 * guide flag off, starts FeedActivityNew in recommended mode and finishes the host activity. If
 * the share checkbox is ticked, it first starts a background task that sends the installed version
 * code to the server. The checkbox is visible only when a stored flag is set, the default locale
 * contains "CN", and setHasSyncSina(true) ran before the view was built. The guide mode is written
 * to the saved-instance bundle and read back on recreation.
 */
package com.taldenix.android.fragment.guides;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.taldenix.android.FeedActivityNew;
import com.taldenix.android.R;
import com.taldenix.android.ShowGuideV2Activity;
import com.taldenix.android.UserVenueListActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;

public class FullPageShowGuideFragment extends Fragment {
    private static final String EXTRA_GUIDE_MODE = "extra_guide_mode";

    public FullPageShowGuideFragment() {

    }

    /**
     * The framework rebuilds fragments with the no-argument constructor, so after recreation the
     * mode comes only from the saved bundle.
     */
    public FullPageShowGuideFragment(ShowGuideV2Activity.GUIDEMODE guideMode) {
        this.mode = guideMode;
    }

    private final Logger logger = Logger.getInstance(getClass());

    private View root;

    private Button gotoExploreBtn;
    private CheckBox shareCb;

    /**
     * Read only in init, so it must be set before onCreateView to change the checkbox.
     */
    private boolean hasSyncSina = false;

    private ShowGuideV2Activity.GUIDEMODE mode;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null mode is not written, so restoring leaves the field as it is.
        if (mode != null)
            outState.putSerializable(EXTRA_GUIDE_MODE, mode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ShowGuideV2Activity.GUIDEMODE savedMode = null;
        if (savedInstanceState != null) {
            savedMode = (ShowGuideV2Activity.GUIDEMODE) savedInstanceState.getSerializable(EXTRA_GUIDE_MODE);
        }

        // A saved mode replaces the current value; without one the field is kept.
        if (savedMode != null) {
            mode = savedMode;
        }

        root = inflater.inflate(R.layout.fragment_showguide_v2_page4_newuser_40, container, false);
        init();
        return root;
    }

    private void init() {
        gotoExploreBtn = (Button)root.findViewById(R.id.gotoExploreBtn);
        gotoExploreBtn.setText(R.string.text_newuser_showguide_v2_page_4_40_button_goto_venuelist);
        gotoExploreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shareCb is looked up later in init, but a click can only come after init
                // returns, so it is set by then.
                if (shareCb.isChecked()) {
                    // The sync is not awaited; the activity finishes right after it starts.
                    new NewVersionSyncTask(getActivity()).execute();
                }
                PrefUtil.setShowLeadingGuide(FullPageShowGuideFragment.this.getActivity());
                Intent intent = new Intent();

                intent.setClass(FullPageShowGuideFragment.this.getActivity(), FeedActivityNew.class);
                PrefUtil.setTransparentGuide(FullPageShowGuideFragment.this.getActivity(), false);
                intent.putExtra("MODE_TYPE", UserVenueListActivity.TYPE.RECOMMANDED);
                FullPageShowGuideFragment.this.getActivity().startActivity(intent);
                FullPageShowGuideFragment.this.getActivity().finish();

            }
        });

        shareCb = (CheckBox)root.findViewById(R.id.share2_weibo);

        // INVISIBLE, not GONE, so the checkbox keeps its layout space when hidden.
        if (!PrefUtil.getShowLeadingGuide41(getActivity())) {
            shareCb.setVisibility(View.INVISIBLE);
        } else {
            // For example, a zh_CN locale matches "CN", while en_US hides the checkbox even when
            // hasSyncSina is true.
            if (ActivityUtil.getDefaultLocale(getActivity()).toString().contains("CN") && hasSyncSina) {
                shareCb.setVisibility(View.VISIBLE);
            } else {
                shareCb.setVisibility(View.INVISIBLE);
            }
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
                // Stays 0 if the package lookup throws; the sync is still sent with that value.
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
