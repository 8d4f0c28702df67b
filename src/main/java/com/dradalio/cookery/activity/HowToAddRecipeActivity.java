/*
 * Shows a static guide screen whose text depends on a stored language setting, counts each opening
 * in shared preferences, and closes when the OK area is tapped. While the activity exists it also
 * listens for a notification broadcast, registered in onCreate and unregistered in onDestroy. The
 * inner receiver reads the intent's type extra and then either shows a dialog that can open
 * DetailActivity, starts NotificationImagesActivity directly, or shows a plain message dialog. The
 * preferences file is named after the app_name string resource, so its values are shared with any
 * other code that opens a file of that name.
 */
package com.dradalio.cookery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.cookery.R;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.utilities;

public class HowToAddRecipeActivity extends AppCompatActivity{

    /**
     * Created along with the activity so that the same object is registered in onCreate and later
     * unregistered in onDestroy; as an inner class it holds a reference to this activity.
     */
    BroadcastReceiver broadcast = new Broadcast();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView text_body, text_button;
    private RelativeLayout lay_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_add_recipe);

        // Registered on every creation of the activity, so the matching unregister in onDestroy is
        // required or the receiver outlives the screen and leaks it.
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        // Counts how many times this guide has been opened
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Read, increment, write: a missing key counts as 0, so the first opening stores 1 and the
        // second stores 2.
        editor.putInt("numberHowAddPost", preferences.getInt("numberHowAddPost", 0) + 1);
        // commit writes synchronously on the main thread, so the new count is saved before the
        // views are set up.
        editor.commit();

        text_body = (TextView) findViewById(R.id.text_body);
        text_button = (TextView) findViewById(R.id.text_button);
        lay_ok = (RelativeLayout)findViewById(R.id.lay_ok);

        // A missing "language" key yields an empty string, which falls through to the English
        // branch; only the exact value "0" selects the first text set.
        if (preferences.getString("language", "").equals("0")){
            text_body.setText("1) മലയാളത്തിൽ  ടൈപ്പ് ചെയ്യാൻ ശ്രമിക്കുക. എല്ലാവർക്കും മംഗ്ലീഷ് മനസ്സിലാക്കണമെന്നില്ല.\n\n" +
                    "ഫേസ്ബുക്ക് പേജിൽ പോസ്റ്റ് ചെയ്യുന്ന സ്വന്തം റെസിപ്പികൾ കോപ്പി പേസ്റ്റ് ചെയ്തു സമർപ്പിച്ചാൽ മതിയാകും.\n\n" +
                    "2) ചാനൽ ക്രിയേറ്റ് ചെയ്യുന്നവർ വളരെ പെട്ടെന്ന് തന്നെ  സ്വന്തം ചാനലിന് കീഴെ  റെസിപ്പികൾ പോസ്റ്റ് ചെയ്യുക.നിശ്ചിത ദിവസത്തിനുള്ളിൽ റെസിപ്പികൾ പോസ്റ്റ് ചെയ്തിട്ടില്ലെങ്കിൽ ചാനലുകൾ ഡിലീറ്റ് ചെയ്യുന്നതാണ്\n\n" +
                    "3) വ്യക്തതയുള്ള ചിത്രങ്ങൾ സമർപ്പിക്കുക. മങ്ങിയതും കോപ്പി പേസ്റ്റ് ചെയ്യുന്നതുമായ ചിത്രങ്ങൾ അടങ്ങിയ റെസിപ്പികൾ നിരാകരിക്കുന്നതായിരിക്കും\n\n" +
                    "4) ചേരുവകൾ ടൈപ്പ് ചെയ്യുമ്പോൾ ഒന്നിന് പിറകെ ഒന്നായി \"Add\" ബട്ടൺ അമർത്തി ചെയ്യുക.\n\n\n" +
                    "ഏറ്റവും മികച്ച പാചകക്കുറിപ്പുകൾക്കുംഏറ്റവും കൂടുതൽ ഫോളോവേഴ്സുള്ള ചാനലുകൾക്കും പ്രത്യേക സമ്മാനങ്ങൾ ഉണ്ടായിരിക്കും.");
            text_button.setText("OK, എല്ലാം മനസ്സിലായി");
        } else {
            text_body.setText("* Photos need to be of high resolution and clear. If it is pixelated, blurry, too dark, out of focus, it may not be published.\n\n" +
                    "* Avoid photographer’s logo/contact details on images.\n\n" +
                    "* Users must submit an original recipe with correct ingredients, measurements and preparation. Please add ingredients by clicking add button. Otherwise recipe may rejected.\n\n" +
                    "* Try to submit max number of recipes while creating the channel.");
            text_button.setText("OK, Thanks");
        }

        // Tapping the OK area only finishes the activity; no result is returned to the caller.
        lay_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        unregisterReceiver(broadcast);
    }


    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BroadCastNotification)) {
                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");
                // Broadcasts with no type extra, or with a type other than the three handled
                // below, are ignored without any visible effect.
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        // Declared final so the positive button's listener can capture it and pass
                        // it on later.
                        final String post_id = intent.getExtras().getString("post_id");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // Connectivity is checked only when View is tapped, not
                                        // when the broadcast arrives; with no connection an error
                                        // dialog appears instead of the detail screen.
                                        if (utilities.isNetworkAvailable(context)) {
                                            Intent detailIntent = new Intent(HowToAddRecipeActivity.this, DetailActivity.class);
                                            detailIntent.putExtra("type", "notification");
                                            detailIntent.putExtra("post_id", post_id);
                                            startActivity(detailIntent);
                                        } else {
                                            utilities.errordlg_network(context);
                                        }
                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else if (type.equals("alert_images")) {
                        // The image list, body and title are forwarded as raw strings with no
                        // parsing here, and the new activity starts at once without asking the
                        // user.
                        String imageList = intent.getExtras().getString("image_list");
                        Intent imageIntent = new Intent(HowToAddRecipeActivity.this, NotificationImagesActivity.class);
                        imageIntent.putExtra("image_list", imageList);
                        imageIntent.putExtra("body", body);
                        imageIntent.putExtra("title", title);
                        startActivity(imageIntent);
                    } else if (type.equals("alert_message")) {
                        // Message alerts offer a single dismiss button and never navigate
                        // anywhere.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                }
            }
        }
    }
}
