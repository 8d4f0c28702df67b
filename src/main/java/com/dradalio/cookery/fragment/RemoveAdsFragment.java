/*
 * Shows the remove-ads offer and hands the payment flow to MainCategoryActivity. goToMain, which
 * runs only when Constant.isGoFragFeatures is set, fills in the text for the stored language. It
 * then opens the loading dialog and starts billing setup through the activity. The public init,
 * error and purchase methods close that dialog and report the outcome, and purchase passes the
 * final status back to the activity's successInApp. Both setup and the pay button leave the dialog
 * open until one of these methods runs.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.utils.Constant;

public class RemoveAdsFragment extends Fragment {

    private TextView text_content;

    private RelativeLayout lay_pay;

    private SharedPreferences preferences;

    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same preferences file as the other screens. Only the "language" key is read here.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);

        lay_pay = (RelativeLayout) view.findViewById(R.id.lay_pay);
        text_content = (TextView) view.findViewById(R.id.text_content);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Constant.isGoFragFeatures) {
            goToMain();
        }
    }

    private void goToMain() {
        Constant.fragmentNumber = 12;
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Remove All Ads");
        ((MainCategoryActivity) getActivity()).initTopRight();

        // Only a stored value of "0" selects the long localized text. Any other value, including
        // the empty default when the key is missing, shows the English prompt.
        if (preferences.getString("language", "").equals("0"))
            text_content.setText("\u0d2a\u0d30\u0d38\u0d4d\u0d2f\u0d19\u0d4d\u0d19\u0d7e \u0d08 \u0d06\u0d2a\u0d4d\u0d2a\u0d3f\u0d28\u0d4d\u0d31\u0d46 \u0d28\u0d3f\u0d32\u0d28\u0d3f\u0d7d\u0d2a\u0d4d\u0d2a\u0d3f\u0d28\u0d41\u0d02 \u0d35\u0d3f\u0d15\u0d38\u0d28\u0d24\u0d4d\u0d24\u0d3f\u0d28\u0d41\u0d02 \u0d05\u0d24\u0d4d\u0d2f\u0d3e\u0d35\u0d36\u0d4d\u0d2f\u0d2e\u0d3e\u0d23\u0d4d. \u0d2a\u0d30\u0d38\u0d4d\u0d2f\u0d19\u0d4d\u0d19\u0d7e \u0d07\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d4d\u0d24 \u0d31\u0d46\u0d38\u0d3f\u0d2a\u0d4d\u0d2a\u0d40\u0d21\u0d3f\u0d2f \u0d06\u0d2a\u0d4d\u0d2a\u0d4d \u0d06\u0d23\u0d4d \u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d7e\u0d15\u0d4d\u0d15\u0d4d \u0d35\u0d47\u0d23\u0d4d\u0d1f\u0d24\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d24\u0d3e\u0d34\u0d46 \u0d15\u0d4a\u0d1f\u0d41\u0d24\u0d4d\u0d24 \u0d32\u0d3f\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d15\u0d4d\u0d32\u0d3f\u0d15\u0d4d\u0d15\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d24\u0d41 $3.99 \u0d28\u0d41 \u0d2a\u0d7c\u0d1a\u0d4d\u0d1a\u0d47\u0d38\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d35\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3e\u0d23\u0d4d. \u0d06\u0d2a\u0d4d\u0d2a\u0d4d \u0d05\u0d7a\u0d07\u0d7b\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d3e\u0d7e \u0d1a\u0d46\u0d2f\u0d4d\u0d24\u0d3e\u0d32\u0d41\u0d02 \u0d35\u0d40\u0d23\u0d4d\u0d1f\u0d41\u0d02 \u0d07\u0d7b\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d3e\u0d7e \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d2e\u0d4d\u0d2a\u0d4b\u0d7e \u0d2a\u0d46\u0d2f\u0d4d\u0d21\u0d4d \u0d06\u0d2a\u0d4d\u0d2a\u0d4d \u0d38\u0d57\u0d15\u0d30\u0d4d\u0d2f\u0d02 \u0d32\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3e\u0d23\u0d4d.");
        else
            text_content.setText("Do you want to remove all ads showing in the app by paying $3.99?");

        // The dialog is opened before billing setup starts and stays up until init, error or
        // purchase hides it.
        showProgressDialog();
        ((MainCategoryActivity) getActivity()).initInAppPurchase();

        lay_pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Showing the dialog again is harmless, because showProgressDialog returns early
                // when it is already up.
                showProgressDialog();
                ((MainCategoryActivity) getActivity()).inAppPurchase();
            }
        });
    }

    /**
     * Only dismisses the dialog opened in goToMain or by the pay button.
     */
    public void init() {
        hideProgressDialog();
    }

    /**
     * A resultCode of 7 is routed to purchase(false) instead of a toast. For other codes, the
     * throwable's message is shown when it has one. Otherwise the code itself is shown: for
     * example, resultCode 3 with a null error gives "Occur In-App Billing Errors: 3".
     */
    public void error(int resultCode, Throwable error) {
        hideProgressDialog();
        if (resultCode == 7) { // item already owned
            purchase(false);
        } else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Occur In-App Billing Errors: " + Integer.toString(resultCode), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the dialog first, then forwards status unchanged to the activity's successInApp.
     */
    public void purchase(boolean status) {
        hideProgressDialog();
        ((MainCategoryActivity) getActivity()).successInApp(status);
    }

    /**
     * Same guard as in the profile screen: a second call while the dialog is up does nothing, and
     * the layout is applied after show().
     */
    public void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
