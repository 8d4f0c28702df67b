/*
 * Shows the shopping list and opens CommonIngredientsActivity from the add bar. goToMain runs only
 * when Constant.isGoFragFeatures is set; it sets the title, the top-right controls and an
 * interstitial ad, and wires the add bar.
 */
package com.dradalio.cookery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.CommonIngredientsActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.adapter.ShoppingListAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.utils.Constant;

public class ShoppingListFragment extends Fragment {

    private ListView listView;
    private ShoppingListAdapter adapter;
    private RelativeLayout layAddBottom;

    public ShoppingListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        layAddBottom = (RelativeLayout) view.findViewById(R.id.layAddBottom);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the flag, the add bar has no click handler, but the list still loads in
        // onResume.
        if(Constant.isGoFragFeatures){
            goToMain();
        }
    }

    private void goToMain(){
        Constant.fragmentNumber=4;
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Shopping List");

        ((MainCategoryActivity) getActivity()).initTopRight();


        ((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null,null);

        layAddBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonIngredientsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The adapter is built with only the activity, so it loads its own entries each time it is
     * created.
     */
    private void setAdapter() {
        adapter = new ShoppingListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so items added in CommonIngredientsActivity
        // appear on return.
        setAdapter();
    }
}
