/*
 * Runs login in two steps. onCreate starts SignInActivity for the account, and onActivityResult
 * passes its name, email and photo URL to the Login task. Login posts them with the device's
 * ANDROID_ID to the backend. On an OK reply it writes the user's fields to the app's
 * SharedPreferences before finishing; any failure finishes with RESULT_CANCELED.
 */
package com.dradalio.cookery.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.utils.PostData;

import org.json.JSONObject;

import java.net.URL;

import signin.SignInActivity;

/**
 * The login behind utilities.errordlg_login: the account comes from the sign-in service, the
 * backend finds or creates its user, and the login preferences are stored. Returns RESULT_OK with
 * the extra "from" it was started with.
 */
public class LoginActivity extends AppCompatActivity {
    private static final int SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a recreation, the sign-in that was already started
        // delivers its result to the new instance, so starting it again would open a second one.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled sign-in or missing data, ends the login as
        // RESULT_CANCELED.
        if (requestCode == SIGN_IN && resultCode == RESULT_OK && data != null) {
            new Login(data.getStringExtra("name"), data.getStringExtra("email"), data.getStringExtra("photo_url")).execute();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private class Login extends AsyncTask<Void, Void, String> {
        private final String name, email, photoUrl;

        Login(String name, String email, String photoUrl) {
            this.name = name;
            this.email = email;
            this.photoUrl = photoUrl;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject json = new JSONObject();
                json.put("method", "login");
                json.put("name", name);
                json.put("email", email);
                json.put("user_image", photoUrl);
                // ANDROID_ID identifies this device to the backend as device_key.
                json.put("device_key", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                return new PostData(LoginActivity.this).JSON_POST(new URL("https://api.example/cook/api/main/index"), json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A null or empty response parses as {}, so it fails the OK check below and ends
                // with a toast and RESULT_CANCELED.
                JSONObject reply = new JSONObject(TextUtils.isEmpty(response) ? "{}" : response);
                if (reply.optString("result").equalsIgnoreCase("OK")) {
                    JSONObject user = reply.getJSONObject("data");
                    SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", true);
                    // getString throws if user_id is missing. The catch then cancels before
                    // commit, so no partial login is stored.
                    editor.putString("userId", user.getString("user_id"));
                    editor.putString("name", user.optString("user_name"));
                    editor.putString("email", user.optString("user_email"));
                    editor.putString("profile", user.optString("user_image"));
                    editor.putString("draw_code", user.optString("draw_code"));
                    // commit writes synchronously, so isLogin and userId are saved before finish
                    // hands control back to the caller.
                    editor.commit();
                    // from is echoed back so the caller can route the result to the screen that
                    // asked, as the toLogin branch of MainCategoryActivity does.
                    setResult(RESULT_OK, new Intent().putExtra("from", getIntent().getStringExtra("from")));
                } else {
                    Toast.makeText(LoginActivity.this, reply.optString("message", "Failed your request! Please try again."), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
            // Every path finishes, so the caller always gets a result.
            finish();
        }
    }
}
