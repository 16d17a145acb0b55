/*
 * Shows the last page of the guide before sign-in from a fixed layout. toSignPage, which nothing
 * in this class calls, opens SignNewActivity and finishes the host activity.
 */
package com.taldenix.android.fragment.guides;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldenix.android.R;
import com.taldenix.android.SignNewActivity;

public class LastBeforeSignFragment extends Fragment {
    private View root;

    float x = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.show_guide_before_sign_fragment3, container, false);

        return root;
    }

    public void toSignPage() {
        Intent intent = new Intent(getActivity(), SignNewActivity.class);
        startActivity(intent);

        // Finishing takes the guide off the back stack, so pressing back on the sign page does not
        // return to it.
        getActivity().finish();
    }

}
