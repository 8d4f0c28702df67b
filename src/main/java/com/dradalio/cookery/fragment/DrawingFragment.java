/*
 * Shows the "Draw & Win" screen: a localized explanation, the user's stored draw code, and a
 * button that opens a link fetched from the server. The work starts in onActivityCreated, which
 * calls goToMain only when Constant.isGoFragFeatures is set. goToMain sets the title and body
 * text, then starts GetDrawUrl if the network is up. GetDrawUrl fills facebook_draw_link and
 * facebook_draw_status, shows the code, and attaches the copy and open-link listeners. The shared
 * ProgressDialog is shown before the request and hidden when it finishes.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingFragment extends Fragment {

    /**
     * Created once in onCreate and reused for every request, so showProgressDialog and
     * hideProgressDialog never need to create one.
     */
    private ProgressDialog dialog;
    private TextView text_draw_code, text_draw_body;
    /**
     * Both start as empty strings in initValue and are only set by a successful GetDrawUrl
     * response; goToDraw reads the link.
     */
    private String facebook_draw_status, facebook_draw_link;
    private SharedPreferences preferences;

    private LinearLayout lay_drawing_body;
    private RelativeLayout lay_go_facebook, lay_menu;

    public DrawingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file is named after the app_name string resource; the "language",
        // "draw_code" and "isLogin" keys are read from it later.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // Neither the back key nor an outside tap can dismiss the dialog, so only
        // hideProgressDialog closes it.
        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views; no content is set until goToMain runs after the activity exists.
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);

        lay_drawing_body = (LinearLayout) rootView.findViewById(R.id.lay_drawing_body);
        text_draw_code = (TextView) rootView.findViewById(R.id.text_draw_code);
        text_draw_body = (TextView) rootView.findViewById(R.id.text_draw_body);
        lay_go_facebook = (RelativeLayout) rootView.findViewById(R.id.lay_go_facebook);
        lay_menu = (RelativeLayout) rootView.findViewById(R.id.lay_menu);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Constant.isGoFragFeatures is shared with other fragments; while it is false, the screen
        // stays blank and no request is made.
        if (Constant.isGoFragFeatures) {
            goToMain();
        }
    }

    private void initValue() {
        facebook_draw_link = "";
        facebook_draw_status = "";
    }

    /**
     * Assumes the host is a MainCategoryActivity, because it casts getActivity() to reach
     * text_top_bar and initTopRight.
     */
    private void goToMain() {
        // Records this screen as number 6 in the shared Constant.fragmentNumber.
        Constant.fragmentNumber = 6;

        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Draw & Win");
        ((MainCategoryActivity) getActivity()).initTopRight();
        // Resets the draw fields so values from an earlier load are not reused before the new
        // response arrives.
        initValue();

        App app = (App) getActivity().getApplication();
        // Requests an interstitial ad each time this screen is opened.
        app.showAd(getActivity(), "interstitial", null, null);

        // Only the stored value "0" chooses the first text; any other value, including the ""
        // default when no language was saved, gets the English text.
        if (preferences.getString("language", "").equals("0")) {
            text_draw_body.setText("\u0d2a\u0d3e\u0d1a\u0d15\u0d24\u0d4d\u0d24\u0d3f\u0d28\u0d4a\u0d2a\u0d4d\u0d2a\u0d02 \u0d2d\u0d3e\u0d17\u0d4d\u0d2f\u0d35\u0d41\u0d02 \u0d2a\u0d30\u0d40\u0d15\u0d4d\u0d37\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d02..\n\n\u0d2e\u0d41\u0d15\u0d33\u0d3f\u0d7d \u0d15\u0d3e\u0d23\u0d41\u0d28\u0d4d\u0d28 \u0d15\u0d4b\u0d21\u0d4d \u0d28\u0d2e\u0d4d\u0d2a\u0d31\u0d41\u0d02 \u0d06\u0d2a\u0d4d\u0d2a\u0d41\u0d02 \u0d21\u0d3f\u0d32\u0d40\u0d31\u0d4d\u0d31\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d24\u0d46 \u0d38\u0d42\u0d15\u0d4d\u0d37\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15.\n\n\u0d38\u0d4d\u0d25\u0d3f\u0d30\u0d2e\u0d3e\u0d2f\u0d3f \u0d1e\u0d19\u0d4d\u0d19\u0d7e \u0d28\u0d1f\u0d24\u0d4d\u0d24\u0d3e\u0d28\u0d41\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28 \u0d28\u0d31\u0d41\u0d15\u0d4d\u0d15\u0d46\u0d1f\u0d41\u0d2a\u0d4d\u0d2a\u0d41\u0d15\u0d33\u0d3f\u0d7d\n\u0d12\u0d30\u0d41 \u0d2a\u0d15\u0d4d\u0d37\u0d46 \u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d7e\u0d15\u0d4d\u0d15\u0d3e\u0d2f\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d02 \u0d35\u0d3f\u0d32\u0d2a\u0d3f\u0d1f\u0d3f\u0d2a\u0d4d\u0d2a\u0d41\u0d33\u0d4d\u0d33 \u0d38\u0d2e\u0d4d\u0d2e\u0d3e\u0d28\u0d19\u0d4d\u0d19\u0d7e \u0d32\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15.\n\u0d2e\u0d24\u0d4d\u0d38\u0d30\u0d24\u0d4d\u0d24\u0d3f\u0d7d \u0d2a\u0d19\u0d4d\u0d15\u0d46\u0d1f\u0d41\u0d15\u0d4d\u0d15\u0d3e\u0d7b \u0d06\u0d2a\u0d4d\u0d2a\u0d3f\u0d7d \u0d32\u0d4b\u0d17\u0d3f\u0d7b \u0d1a\u0d46\u0d2f\u0d4d\u0d24\u0d41 \u0d30\u0d1c\u0d3f\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d7c \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d7d \u0d28\u0d3f\u0d7c\u0d2c\u0d28\u0d4d\u0d27\u0d2e\u0d3e\u0d23\u0d4d.\n\u0d32\u0d4b\u0d17\u0d3f\u0d7b \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d24\u0d4d\u0d24\u0d35\u0d7c\u0d15\u0d4d\u0d15\u0d3e\u0d23\u0d4d  \u0d38\u0d2e\u0d4d\u0d2e\u0d3e\u0d28\u0d02 \u0d32\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d38\u0d2e\u0d4d\u0d2e\u0d3e\u0d28\u0d02 \u0d05\u0d1f\u0d41\u0d24\u0d4d\u0d24 \u0d28\u0d2e\u0d4d\u0d2a\u0d31\u0d3f\u0d28\u0d4d \u0d32\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d02.\n\u0d05\u0d7a \u0d07\u0d7b\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d3e\u0d7e  \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d24\u0d4d\u0d24 \u0d06\u0d2a\u0d4d\u0d2a\u0d41\u0d02 \u0d15\u0d4b\u0d21\u0d4d \u0d28\u0d2e\u0d4d\u0d2a\u0d31\u0d41\u0d02 \u0d09\u0d33\u0d4d\u0d33\u0d35\u0d7c\u0d15\u0d4d\u0d15\u0d4d \u0d2e\u0d3e\u0d24\u0d4d\u0d30\u0d2e\u0d47  \u0d38\u0d2e\u0d4d\u0d2e\u0d3e\u0d28\u0d02 \u0d15\u0d4d\u0d32\u0d46\u0d2f\u0d3f\u0d02 \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d7b \u0d05\u0d35\u0d15\u0d3e\u0d36\u0d2e\u0d41\u0d33\u0d4d\u0d33\u0d42.\n\u0d15\u0d42\u0d1f\u0d41\u0d24\u0d7d \u0d35\u0d3f\u0d35\u0d30\u0d19\u0d4d\u0d19\u0d7e\u0d15\u0d4d\u0d15\u0d4d Golden Ladle \u0d2b\u0d47\u0d38\u0d4d\u0d2c\u0d41\u0d15\u0d4d \u0d2a\u0d47\u0d1c\u0d4d \u0d38\u0d28\u0d4d\u0d26\u0d7c\u0d36\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15.");
        } else {
            text_draw_body.setText("“Try Your Luck with Cooking Recipes”\n\nEach users have specific code number.\n\nThis code number will enter our monthly draw.\nLots of valuable gifts waiting for winners.\nKeep this app and draw code.\nFor more details pls visit our Facebook page.\nT&C:Only Registered users can participate the draw.\nWinner Must show the app and draw code for redeem prize.\nAll final decision about this draw by under Golden Ladle Team.");
        }

        // Without a connection, the body is hidden and no request is made, so the code and link
        // button are never filled in.
        if (utilities.isNetworkAvailable(getActivity())) {
            lay_drawing_body.setVisibility(View.VISIBLE);
            new GetDrawUrl().execute();
        } else {
            utilities.errordlg_network(getActivity());
            lay_drawing_body.setVisibility(View.GONE);
        }
    }

    public void goToDraw() {
        if (!facebook_draw_link.startsWith("http://") && !facebook_draw_link.startsWith("https://"))
            facebook_draw_link = "http://" + facebook_draw_link;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_draw_link)));
    }

    /**
     * Runs one POST in the background and applies the JSON reply on the UI thread. A null or empty
     * result means the request failed.
     */
    private class GetDrawUrl extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loading dialog is visible for
            // the whole request.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            PostData postData = new PostData(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_draw_setting");
                // Asks the endpoint for its draw settings, identified by the "method" value and
                // API version "3".
                jsonObject.put("api_version", "3");
                URL url = new URL("https://cookery.example/cook/api/main/index");
                return postData.JSON_POST(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A JSONException or IOException ends here with null, and onPostExecute treats null as
            // a failed request.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is hidden before the detached check, so it never stays open after the
            // request ends.
            hideProgressDialog();
            // If the fragment has been detached while the request ran, nothing more is done,
            // because every step below needs the activity.
            if (getActivity() == null) return;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject job = new JSONObject(result);
                    // Success requires a "result" field equal to "OK" in any letter case.
                    // Otherwise the server's "message" is shown, or a generic failure toast if
                    // there is none.
                    if (job.has("result") && job.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject jsonObj = job.getJSONObject("app_setting");
                        // Both keys must be present in "app_setting"; a missing one throws
                        // JSONException, which falls to the generic failure toast below.
                        facebook_draw_link = jsonObj.getString("facebook_draw_link");
                        facebook_draw_status = jsonObj.getString("facebook_draw_status");

                        // The draw code comes from local preferences, not from this response; it
                        // shows as empty if "draw_code" was never saved.
                        text_draw_code.setText(preferences.getString("draw_code", ""));
                        text_draw_code.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Devices older than Honeycomb only have the android.text
                                // ClipboardManager; newer ones use ClipData with the
                                // android.content class.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(text_draw_code.getText().toString());
                                } else {
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text_draw_code.getText().toString());
                                    clipboard.setPrimaryClip(clip);
                                }
                                Toast.makeText(getActivity(), "Copied Draw Code!", Toast.LENGTH_SHORT).show();
                                // Returning false leaves the long-click unconsumed, so other
                                // long-click handling on the view still runs after the copy.
                                return false;
                            }
                        });

                        // A status of "0" hides the button with INVISIBLE, which keeps its layout
                        // space. Any other value shows it.
                        if (facebook_draw_status.equals("0")) {
                            lay_go_facebook.setVisibility(View.INVISIBLE);
                        } else {
                            lay_go_facebook.setVisibility(View.VISIBLE);
                        }

                        lay_go_facebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only logged-in users open the link; others get the login dialog,
                                // tagged "draw".
                                if (preferences.getBoolean("isLogin", false)) {
                                    goToDraw();
                                } else {
                                    utilities.errordlg_login(getActivity(), "draw");
                                }
                            }
                        });
                    } else {
                        if (job.has("message")) {
                            Toast.makeText(getActivity(), job.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgressDialog() {
        // The guard keeps the dialog from being shown twice when requests overlap.
        if (dialog.isShowing())
            return;
        dialog.show();
        // The custom layout is set after show() because ProgressDialog builds its own default
        // content on first show, which would replace a layout set earlier.
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        // The check avoids calling dismiss on a dialog that is not showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
