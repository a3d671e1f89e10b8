/*
 * Shows a static open-source screen. onCreateView only inflates a layout and wires no listeners or
 * data, and newInstance returns an instance with no arguments.
 */
package com.dalsalin.voomvoom.UI.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalsalin.voomvoom.R;

public class OpenSourceFragment extends Fragment {


    public static OpenSourceFragment newInstance() {
        OpenSourceFragment fragment = new OpenSourceFragment();
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_open_source, container, false);


        return view;
    }
}
