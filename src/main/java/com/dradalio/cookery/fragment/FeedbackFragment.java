/*
 * Shows a contact screen with a feedback message and two tappable rows: one opens an email
 * composer and the other opens a WhatsApp chat. onCreate loads the shared preferences and
 * onCreateView inflates the layout and keeps its three views. onActivityCreated then wires
 * everything up through goToMain, but only when Constant.isGoFragFeatures is set. The stored
 * "language" preference picks the message text, and the stored "whats_app_number" decides whether
 * the chat row can open anything.
 */
package com.dradalio.cookery.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.utils.Constant;

public class FeedbackFragment extends Fragment {
    private RelativeLayout lay_send_email, lay_send_whatsapp;
    private SharedPreferences preferences;

    private TextView text_content;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file is named after the app_name string resource, the same file
        // FindChannelsFragment reads, so "language" and "whats_app_number" hold whatever other
        // code stored there.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        lay_send_email = (RelativeLayout) view.findViewById(R.id.lay_send_email);
        lay_send_whatsapp = (RelativeLayout) view.findViewById(R.id.lay_send_whatsapp);
        text_content = (TextView) view.findViewById(R.id.text_content);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the flag is unset, the views keep the layout's defaults and no click listeners are
        // attached, so both rows do nothing.
        if (Constant.isGoFragFeatures) {
            goToMain();
        }
    }


    /**
     * Must run after onCreate and onCreateView, since it uses preferences, text_content and both
     * row layouts, all assigned there.
     */
    private void goToMain() {
        // Records this screen's number in the shared Constant.fragmentNumber, then updates the
        // host's top bar; the casts assume the host activity is MainCategoryActivity.
        Constant.fragmentNumber = 15;
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Contact Us");
        ((MainCategoryActivity) getActivity()).initTopRight();

        ((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null, null);

        // Only the exact value "0" selects the escaped-text message; a missing preference, an
        // empty one or any other value falls through to the English text.
        if (preferences.getString("language", "").equals("0")) {
            text_content.setText("\u0d08  \u0d06\u0d2a\u0d4d\u0d2a\u0d3f\u0d28\u0d46 \u0d15\u0d41\u0d31\u0d3f\u0d1a\u0d4d\u0d1a\u0d41\u0d33\u0d4d\u0d33 \u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d1f\u0d46 \u0d28\u0d3f\u0d7c\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d02 \u0d2a\u0d30\u0d3e\u0d24\u0d3f\u0d15\u0d33\u0d41\u0d02 \u0d1e\u0d19\u0d4d\u0d19\u0d33\u0d46 \u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15. \u0d35\u0d30\u0d41\u0d28\u0d4d\u0d28 \u0d05\u0d2a\u0d4d\u0d21\u0d47\u0d31\u0d4d\u0d31\u0d41\u0d15\u0d33\u0d3f\u0d7d \u0d1e\u0d19\u0d4d\u0d19\u0d7e\u0d15\u0d4d\u0d15\u0d4d \u0d07\u0d24\u0d4d \u0d0f\u0d31\u0d46 \u0d38\u0d39\u0d3e\u0d2f\u0d15\u0d2e\u0d3e\u0d2f\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d02.");
        } else {
            text_content.setText("Please send us your valuable suggestions and complaints. It will support us solve the errors and provide you good bug free app.");
        }


        lay_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI carries the recipient in the data, so no address
                // extras are needed.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:feedback@recipe-support.example")); // only email apps should handle this

                // startActivity throws ActivityNotFoundException when no app handles the intent;
                // catching it shows a toast instead of crashing.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(getActivity(), "There is no email to share", Toast.LENGTH_LONG).show();
                }

            }
        });
        lay_send_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read again on every tap, so a value saved after the screen opened
                // is still picked up.
                if (TextUtils.isEmpty(preferences.getString("whats_app_number", ""))) {
                    Toast.makeText(getActivity(), "There is no whatsapp number to contact us now! Please check it later.", Toast.LENGTH_LONG).show();
                } else {
                    Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                    // Targets the chat activity by explicit package and class name, so when that
                    // app is absent the catch below shows a toast.
                    whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(preferences.getString("whats_app_number", "")) + "@s.whatsapp.net");
                    try {
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException activityException) {
                        Toast.makeText(getActivity(), "There is no whatsapp to share", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
