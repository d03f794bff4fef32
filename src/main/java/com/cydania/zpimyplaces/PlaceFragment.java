/*
 * Shows one place's name and categories on a page. newInstance stores them, with the screen shape,
 * in the arguments bundle. onCreate reads the name and category, and onCreateView binds them to
 * the layout. On rectangular screens the layout's own placement is replaced with fixed margins
 * anchored to the bottom.
 */
package com.cydania.zpimyplaces;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PlaceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaceFragment extends Fragment {
    /**
     * Keys into the arguments bundle, shared by newInstance and the readers below.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_CATEGORY = "cat";

    private static final String ARG_IS_ROUND = "round";

    private String name;
    private String category;

    private TextView textCategory;
    private TextView textName;

    private LinearLayout linear;


    public static PlaceFragment newInstance(String name, String category, boolean isRound) {
        PlaceFragment fragment = new PlaceFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than fields so the values survive when the framework
        // recreates the fragment through the empty constructor.
        args.putString(ARG_NAME, name);
        args.putString(ARG_CATEGORY, category);

        args.putBoolean(ARG_IS_ROUND, isRound);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so these fields are set when the views are bound.
        name = getArguments().getString(ARG_NAME);
        category = getArguments().getString(ARG_CATEGORY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.place_fragment, container, false);
        textName = (TextView) view.findViewById(R.id.tvPlaceName);
        textCategory = (TextView) view.findViewById(R.id.tvPlaceCategory);
        textName.setText(this.name);
        textCategory.setText(this.category);


        // Round screens keep the layout file's own parameters; only rectangular ones get the
        // values below.
        if(!getArguments().getBoolean(ARG_IS_ROUND)) {
            linear = (LinearLayout) view.findViewById(R.id.linearPlaceFragment);
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so these spacings do not scale with screen density.
            lParams.setMargins(10, 0, 10, 10);
            // Anchors the text block to the bottom of the enclosing FrameLayout.
            lParams.gravity = Gravity.BOTTOM;
            linear.setLayoutParams(lParams);

            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tParams.setMargins(30, 0, 30, 25);
            textCategory.setLayoutParams(tParams);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            nameParams.setMargins(20, 10, 30, 3);
            textName.setLayoutParams(nameParams);

        }
        return view;
    }
}
