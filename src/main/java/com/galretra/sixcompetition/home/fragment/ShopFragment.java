/*
 * Inflates the activity_main layout as its view and returns it with no further setup, since
 * initViews has an empty body.
 */
package com.galretra.sixcompetition.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galretra.sixcompetition.R;

public class ShopFragment extends Fragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false inflates without attaching; the fragment's returned view is added to
        // container by the framework.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_main, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

    }
}
