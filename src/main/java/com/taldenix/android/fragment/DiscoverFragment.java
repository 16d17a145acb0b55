/*
 * Builds a summary screen of five count tiles, a latest-photos button and a grid of nearby
 * check-in images, each of which opens its own activity. Data arrives through setData, which may
 * run before or after the view exists. setData stores the values in fields, and updateView copies
 * them into the widgets, both at the end of onCreateView and on later setData calls while the
 * fragment is added. Tile taps go through only when the stored summary is present or the matching
 * count is positive.
 */
package com.taldenix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.taldenix.android.LatestPhotosActivity;
import com.taldenix.android.NewsActivity;
import com.taldenix.android.PlanVisitListActivity;
import com.taldenix.android.R;
import com.taldenix.android.SquareFavoriteTipActivity;
import com.taldenix.android.SquareGreatTipActivity;
import com.taldenix.android.SquareHottestVenueActivity;
import com.taldenix.android.SquareRecommendedVeuneActivity;
import com.taldenix.android.adapter.AlbumImageAdapter;
import com.taldenix.android.nativeapp.model.DiscoverSummary;
import com.taldenix.android.nativeapp.model.FriendCheckin;

import java.util.List;

/**
 * 发现样式，已弃用。
 */
@Deprecated
public class DiscoverFragment extends Fragment {
    private TextView planToVisitCountText;
    private TextView favoriteTipsCountText;
    private TextView nearbyRecommendCountText;
    private TextView hottestLocationsCountText;
    private TextView greatTipsCountText;

    private View planToVisitCountLayout;
    private View favoriteTipsCountLayout;
    private View nearbyRecommendCountLayout;
    private View hottestLocationsCountLayout;
    private View greatTipsCountLayout;
    private Button lastestPhotoBotton;
    private View nearbyInterestingLayout;

    private GridView nearbyInterestingGridview;
    private AlbumImageAdapter nearbyInterestingImageAdapter;

    /**
     * Null until setData supplies it. While null, the three summary-backed tiles ignore taps and
     * updateView leaves all five counts untouched.
     */
    private DiscoverSummary discoverSummary;
    private List<FriendCheckin> nearbyInterestingList;
    /**
     * These two counts arrive through setData separately from the summary, and a value of zero
     * makes their tiles ignore taps.
     */
    private int nearbyRecommendCount;
    private int hottestLocationsCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        planToVisitCountLayout = rootView.findViewById(R.id.plantovisit_count_layout);
        planToVisitCountText = (TextView) rootView.findViewById(R.id.plantovisit_count);
        favoriteTipsCountLayout = rootView.findViewById(R.id.favorite_tips_count_layout);
        nearbyRecommendCountLayout = rootView.findViewById(R.id.nearby_recommend_count_layout);
        hottestLocationsCountLayout = rootView.findViewById(R.id.hottest_locations_count_layout);
        greatTipsCountLayout = rootView.findViewById(R.id.great_tips_count_layout);
        favoriteTipsCountText = (TextView) rootView.findViewById(R.id.favorite_tips_count);
        nearbyRecommendCountText = (TextView) rootView.findViewById(R.id.nearby_recommend_count);
        hottestLocationsCountText = (TextView) rootView.findViewById(R.id.hottest_locations_count);
        greatTipsCountText = (TextView) rootView.findViewById(R.id.great_tips_count);
        lastestPhotoBotton = (Button) rootView.findViewById(R.id.lastest_photo_button);
        nearbyInterestingLayout = rootView.findViewById(R.id.nearby_interest_layout);
        nearbyInterestingGridview = (GridView)rootView.findViewById(R.id.nearby_interest_gridview);
        // The adapter is assigned only here; onDestroy relies on it being set.
        nearbyInterestingImageAdapter = new AlbumImageAdapter(getActivity());
        nearbyInterestingGridview.setAdapter(nearbyInterestingImageAdapter);

        // The plan-to-visit, favorite-tips and great-tips tiles check for a non-null summary,
        // while the nearby-recommend and hottest tiles check their own counts, because those
        // counts are supplied apart from the summary.
        planToVisitCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discoverSummary != null) {
                    Intent intent = new Intent(getActivity(),PlanVisitListActivity.class);
                    startActivity(intent);
                }
            }
        });
        favoriteTipsCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discoverSummary != null) {
                    Intent intent = new Intent(getActivity(),SquareFavoriteTipActivity.class);
                    startActivity(intent);
                }
            }
        });
        nearbyRecommendCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If setData has not run, the count is 0 and updateView has not changed the tile,
                // which stays clickable from setOnClickListener, so this check is what stops the
                // navigation.
                if (nearbyRecommendCount > 0) {
                    Intent intent = new Intent(getActivity(),SquareRecommendedVeuneActivity.class);
                    startActivity(intent);
                }
            }
        });
        hottestLocationsCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hottestLocationsCount > 0) {
                    Intent intent = new Intent(getActivity(),SquareHottestVenueActivity.class);
                    startActivity(intent);
                }
            }
        });
        greatTipsCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discoverSummary != null) {
                    Intent intent = new Intent(getActivity(),SquareGreatTipActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Item clicks, the touch listener below and taps on the surrounding layout all open
        // NewsActivity; the chosen position is not used.
        nearbyInterestingGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
            }
        });
        nearbyInterestingGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP starts the activity, so one tap opens it once. Returning true
                // consumes every touch event on the grid.
                if(MotionEvent.ACTION_UP == motionEvent.getAction()){
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        nearbyInterestingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
            }
        });
        // The latest-photos button is not gated on any stored data.
        lastestPhotoBotton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),LatestPhotosActivity.class);
                startActivity(intent);
            }
        });
        // Fills the new widgets from any data that setData stored before the view existed.
        updateView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requires onCreateView to have run, since nearbyInterestingImageAdapter is assigned only
        // there.
        nearbyInterestingImageAdapter.removeObserver();
    }

    /**
     * Stores all four values even when the fragment is not added, so that onCreateView can show
     * them later. The widgets are refreshed at once only while isAdded is true. A null summary or
     * list leaves the matching widgets as they were.
     */
    public void setData(DiscoverSummary discoverSummary, List<FriendCheckin> nearbyInterestingList,int nearbyRecommendCount,int hottestLocationsCount) {
        this.nearbyInterestingList = nearbyInterestingList;
        this.discoverSummary = discoverSummary;
        this.nearbyRecommendCount = nearbyRecommendCount;
        this.hottestLocationsCount = hottestLocationsCount;
        if (isAdded()) {
            updateView();
        }

    }

    private void updateView() {
        // Each count is shown as decimal text, and its tile is clickable only when the count is
        // above zero; for example, a schedules count of 0 shows "0" on a non-clickable tile.
        if (discoverSummary != null) {
            planToVisitCountText.setText(String.valueOf(discoverSummary.getSchedulesCount()));
            planToVisitCountLayout.setClickable(discoverSummary.getSchedulesCount() > 0);
            favoriteTipsCountText.setText(String.valueOf(discoverSummary.getFavoritesCount()));
            favoriteTipsCountLayout.setClickable(discoverSummary.getFavoritesCount() > 0);
            nearbyRecommendCountText.setText(String.valueOf(nearbyRecommendCount));
            nearbyRecommendCountLayout.setClickable(nearbyRecommendCount > 0);
            hottestLocationsCountText.setText(String.valueOf(hottestLocationsCount));
            hottestLocationsCountLayout.setClickable(hottestLocationsCount > 0);
            greatTipsCountText.setText(String.valueOf(discoverSummary.getGreatTipsCount()));
            greatTipsCountLayout.setClickable(discoverSummary.getGreatTipsCount() > 0);
        }
        if (nearbyInterestingList != null) {
            // The adapter is cleared, refilled from the stored list and then given
            // notifyDataSetChanged so the grid redraws with the new entries.
            nearbyInterestingImageAdapter.clear();
            nearbyInterestingImageAdapter.addAll(nearbyInterestingList);
            nearbyInterestingImageAdapter.notifyDataSetChanged();
        }
    }
}
