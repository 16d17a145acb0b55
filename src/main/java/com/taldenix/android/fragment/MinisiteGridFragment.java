/*
 * Shows Minisite items in a grid, or a "coming soon" view when there are none; tapping a cell
 * opens BrandMinisiteActivity with that item's id. Data comes in through setData, which may run
 * before or after the views exist, so the list is kept in a field and updateView applies it.
 * onResume and onPause together time each visible stretch and log an event through MobclickAgent
 * only when it lasts over one second.
 */
package com.taldenix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.taldenix.android.BrandMinisiteActivity;
import com.taldenix.android.R;
import com.taldenix.android.adapter.MinisiteGridAdapter;
import com.taldenix.android.nativeapp.model.Minisite;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class MinisiteGridFragment extends Fragment {
    
    private GridView minisiteGridView;
    
    private MinisiteGridAdapter minisiteGridAdapter;
    private View noResultLayout;
    /**
     * Latest list given to setData, possibly null; kept so that onCreateView can render a list
     * that arrived before the views were built.
     */
    private List<Minisite> minisiteList;
    
    /**
     * Wall-clock time of the last onResume; onPause subtracts it to get the visible duration.
     */
    private long timeStamp = 0L;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_minisite_grid, container, false);
        
        noResultLayout = fragmentView.findViewById(R.id.no_result_view);
        minisiteGridView = (GridView)fragmentView.findViewById(R.id.minisite_gridview);
        ((TextView)fragmentView.findViewById(R.id.text_no_result)).setText(R.string.text_coming_soon);
        
        minisiteGridAdapter = new MinisiteGridAdapter(getActivity());
        minisiteGridView.setAdapter(minisiteGridAdapter);
        minisiteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The Minisite comes from the tapped cell view's tag, not from the position; a
                // cell with no tag does nothing.
                if (view.getTag() != null) {
                    Minisite minisite = (Minisite) view.getTag();
                    Intent intent = new Intent(getActivity(), BrandMinisiteActivity.class);
                    intent.putExtra("id", minisite.getId());
                    startActivity(intent);
                }
                
            }
        });
        
        // Renders any list that setData stored before the views existed.
        updateView();
        
        return fragmentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        timeStamp = System.currentTimeMillis();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        long time = System.currentTimeMillis() - timeStamp;
        // For example, resuming at 10,000 ms and pausing at 10,800 ms gives 800, so no event is
        // logged.
        if(time > 1000) {
            MobclickAgent.onEvent(getActivity(), getString(R.string.umeng_listener_minisitegridfragment));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        minisiteGridAdapter.removeObserver();
    }

    public void setData(List<Minisite> minisiteList) {
        this.minisiteList = minisiteList;
        // The list is applied at once only when the fragment is added; otherwise it waits for
        // onCreateView.
        if (isAdded())
            updateView();
    }
    
    private void updateView() {
        // A null or empty list shows the no-result view and hides the grid.
        if (minisiteList == null || minisiteList.size() <= 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            minisiteGridView.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.GONE);
            minisiteGridView.setVisibility(View.VISIBLE);
            // Clearing first makes each setData call replace the grid contents rather than append
            // to them.
            minisiteGridAdapter.clear();
            minisiteGridAdapter.addAll(minisiteList);
            minisiteGridAdapter.notifyDataSetChanged();
        }
    }
    
}
