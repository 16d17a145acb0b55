/*
 * Inflates a layout chosen by resource id and keeps that id in the saved state, so a recreated
 * fragment inflates the same layout.
 */
package com.taldenix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {
    private static final String EXTRA_LAYOUT_ID = "extra_layout_id";
    private int layoutId;

    public LayoutFragment() {
    }

    public LayoutFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_LAYOUT_ID, layoutId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved id of 0, or no saved state, keeps the current field; after recreation through
        // the no-argument constructor, the saved id restores a layout that would otherwise stay 0.
        int argLayoutId = 0;
        if (savedInstanceState != null) {
            argLayoutId = savedInstanceState.getInt(EXTRA_LAYOUT_ID, 0);
        }
        if (argLayoutId != 0) {
            layoutId = argLayoutId;
        }
        return inflater.inflate(layoutId, container, false);
    }
}
