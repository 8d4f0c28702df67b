/*
 * Lets the user change their chat nickname and turn chat notifications on or off. On creation it
 * fills the nickname from SharedPreferences and starts getProfileInfo. That result sets the switch
 * and then raises isFirstLoadDone, after which each switch change posts an
 * update_chatting_notification_setting request. Saving a nickname updates the QBUser through
 * ChatHelper and, only on success, writes the name back to the "qbNickName" preference. Every
 * network call shares one ProgressDialog: it is shown before the request and hidden at the start
 * of each result handler.
 */
package com.dradalio.cookery.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.dradalio.cookery.R;
import com.dradalio.cookery.chat.ChatHelper;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingActivity extends AppCompatActivity {

    private RelativeLayout layBack, lay_save;
    private SwitchCompat switchCompat;
    private EditText edit_nick_name;
    private SharedPreferences preferences;
    /**
     * Kept for reuse by the save callback; commit() writes the nickname synchronously before the
     * callback returns.
     */
    private SharedPreferences.Editor editor;
    /**
     * Stays false until a profile load succeeds. This stops the setChecked calls made while
     * loading from echoing back to the server as a user change. Until then, toggling the switch
     * sends nothing.
     */
    private boolean isFirstLoadDone;
    /**
     * One dialog shared by every request; showProgressDialog and hideProgressDialog guard against
     * showing or dismissing it twice.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        utilities.activity_array.add(this);
        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        // Not cancelable, so the user cannot dismiss it while a request is still running.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        layBack = (RelativeLayout)findViewById(R.id.layBack);
        lay_save = (RelativeLayout)findViewById(R.id.lay_save);
        switchCompat = (SwitchCompat)findViewById(R.id.switchCompat);
        edit_nick_name = (EditText)findViewById(R.id.edit_nick_name);
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Shows an empty field when no nickname has been saved yet.
        edit_nick_name.setText(preferences.getString("qbNickName", ""));

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lay_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilities.hideKeyboard(ChatSettingActivity.this, edit_nick_name);
                // An empty nickname does nothing, with no message and no request.
                if (!TextUtils.isEmpty(edit_nick_name.getText().toString())) {
                    showProgressDialog();
                    QBUser qbUser = new QBUser();
                    // The chat user id is stored as a string and parsed to the int id that QBUser
                    // needs.
                    qbUser.setId(Integer.parseInt(preferences.getString("qbUserId", "")));
                    qbUser.setFullName(edit_nick_name.getText().toString());
                    // The preference is only changed after the chat service accepts the update, so
                    // the stored nickname follows the server. An error leaves it as it was and
                    // shows a toast.
                    ChatHelper.getInstance().updateQBUser(qbUser, new QBEntityCallback<QBUser>() {
                        @Override
                        public void onSuccess(QBUser qbUser, Bundle bundle) {

                            hideProgressDialog();
                            editor.putString("qbNickName", edit_nick_name.getText().toString());
                            editor.commit();

                        }

                        @Override
                        public void onError(QBResponseException e) {
                            hideProgressDialog();
                            Toast.makeText(ChatSettingActivity.this, "It seems some errors occur in the chatting service! Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only react to user changes after the initial state has been loaded
                if (isFirstLoadDone) {
                    utilities.hideKeyboard(ChatSettingActivity.this, edit_nick_name);
                    // The server takes the setting as the string "1" for on and "0" for off.
                    String checked = "0";
                    if (isChecked) {
                        checked = "1";
                    }
                    new update_chatting_notification_setting(checked).execute();

                }

            }
        });
        getProfileInfo();
    }

    /**
     * Without a network the profile is never loaded, so isFirstLoadDone stays false and the switch
     * sends no updates.
     */
    private void getProfileInfo() {
        if ( utilities.isNetworkAvailable(ChatSettingActivity.this)) {
            new getProfileInfo().execute();
        } else {
            utilities.errordlg_network(ChatSettingActivity.this);
        }
    }

    /**
     * Posts the chosen notification status for the stored "userId". Each toggle starts a new
     * instance.
     */
    private class update_chatting_notification_setting extends AsyncTask<Void,Void,String>{

        String checked;
        update_chatting_notification_setting(String checked) {
            this.checked = checked;
        }
        @Override
        protected String doInBackground(Void... voids) {
            PostData post = new PostData(ChatSettingActivity.this);
            JSONObject send_obj = new JSONObject();
            try {
                send_obj.put("method", "update_chatting_notification_setting");
                send_obj.put("user_id", preferences.getString("userId",""));
                send_obj.put("status", checked);
                URL url = new URL("https://api.example/cook/api/main/index");
                return post.JSON_POST(url, send_obj);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // An "OK" result is silent. Otherwise the server's "message" is shown if present, or
            // else a generic failure toast.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.has("result") && js.getString("result").equalsIgnoreCase("OK")) {
                        // Setting saved, nothing else to do
                    } else if (js.has("message")){
                        Toast.makeText(ChatSettingActivity.this,js.getString("message"), Toast.LENGTH_SHORT).show();
                    } else  {
                        Toast.makeText(ChatSettingActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChatSettingActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(ChatSettingActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the user's profile to learn the current chat notification setting.
     */
    private class getProfileInfo extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... voids) {
            PostData post = new PostData(ChatSettingActivity.this);
            JSONObject send_obj = new JSONObject();
            try {
                send_obj.put("method", "get_user_info");
                send_obj.put("user_id", preferences.getString("userId",""));
                URL url = new URL("https://api.example/cook/api/main/index");
                return post.JSON_POST(url, send_obj);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.has("result") && js.getString("result").equalsIgnoreCase("OK")) {

                        // Expects data.user_info.chatting_notification_is_approved; any missing
                        // key throws JSONException and ends in the generic failure toast.
                        JSONObject dataObj = js.getJSONObject("data");
                        JSONObject userObj = dataObj.getJSONObject("user_info");

                        // Only the exact string "1" checks the switch; "0", "true" or any other
                        // value leaves it unchecked.
                        if (userObj.getString("chatting_notification_is_approved").equals("1"))
                            switchCompat.setChecked(true);
                        else
                            switchCompat.setChecked(false);

                        // Set only after setChecked, so the listener ignores the load's own change
                        // and reacts only to later user toggles.
                        isFirstLoadDone = true;
                    } else if (js.has("message")){
                        Toast.makeText(ChatSettingActivity.this,js.getString("message"), Toast.LENGTH_SHORT).show();
                    } else  {
                        Toast.makeText(ChatSettingActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChatSettingActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(ChatSettingActivity.this,"Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns early when the dialog is already up, so overlapping tasks do not show it twice.
     */
    private void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        // Applied after show() so the custom loading layout replaces the dialog's default progress
        // content.
        dialog.setContentView(R.layout.dialog_loading);
    }

    /**
     * Does nothing when the dialog is not showing, so every result handler can call it
     * unconditionally.
     */
    private void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
