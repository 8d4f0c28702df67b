/*
 * Shows a one-screen introduction to the app's features, in one of two languages picked from the
 * saved "language" preference, and closes when the OK area is tapped. While it is alive it also
 * listens for the notification broadcast and, depending on the "type" extra, shows a dialog that
 * can open a post, opens the notification images screen, or shows a plain message dialog. The
 * receiver is registered in onCreate and unregistered in onDestroy, so those two calls must stay
 * paired.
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

/**
 * Static intro screen that also handles push-notification broadcasts while it is in the foreground
 * or background.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * One TextView per feature paragraph; each is filled exactly once in onCreate from a string
     * literal in the chosen language.
     */
    private TextView text_title,text_header,text_shake,text_shopping,text_login,
             text_draw,text_footer,text_language,text_trending,text_cooking_video,text_save;
    /**
     * Tappable OK area; its click listener is the only way this screen closes itself.
     */
    private RelativeLayout lay_ok;
    /**
     * The app-private preferences file, read here only for the "language" key.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The broadcast field is already non-null here, because instance field initializers run at
        // construction before onCreate. This registration is undone in onDestroy.
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        // The file name comes from the app_name string resource. Opening it under any other name
        // would read a different preferences file and miss the stored language.
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);


        text_title = findViewById(R.id.text_title);
        text_header = findViewById(R.id.text_header);
        text_language = findViewById(R.id.text_language);
        text_trending = findViewById(R.id.text_trending);
        text_cooking_video   = findViewById(R.id.text_cooking_video);
        text_save      = findViewById(R.id.text_save);
        text_shake = findViewById(R.id.text_shake);
        text_shopping = findViewById(R.id.text_shopping);
        text_login= findViewById(R.id.text_login);
        text_draw = findViewById(R.id.text_draw);
        text_footer = findViewById(R.id.text_footer);
        lay_ok = findViewById(R.id.lay_ok);


        // Only the exact value "0" selects the Malayalam-script text. A missing key defaults to ""
        // and, like any other value such as "1", falls through to the English branch.
        if(preferences.getString("language","").equals("0")) {

            // Texts are hard-coded literals rather than string resources, so each language's
            // wording lives only in its own branch.
            text_title.setText("മലബാർ അടുക്കള റെസിപ്പീഡിയയിൽ ഏറെ പുതുമകൾ!");
            text_header.setText("പ്രത്യേകം ശ്രദ്ധിക്കുക : ആപ്പ് ഉപയോഗിക്കുമ്പോഴോ ഇൻസ്റ്റാൾ ചെയ്യുമ്പോഴോ ചോദിക്കുന്ന അക്സസ്സ് നോട്ടിഫിക്കേഷൻ(ഫോട്ടോസ്, ഡാറ്റാസ് ) എല്ലാം ആപ്പ് സുഗമമായി പ്രവർത്തിക്കുന്നതിന് ആവശ്യമാണ് .ആൻഡ്രോയിഡ് പ്രോഗ്രാമിന്റെ ഭാഗമായുള്ള ഈ നോട്ടിഫിക്കേഷൻസ് ഡവലപ്പർക്ക് വിവരങ്ങൾ ലഭിക്കാനുള്ളതല്ല. ഉദാഹരണത്തിന്  അക്സസ്സ് ഫോട്ടോസ് അനുവദിച്ചില്ലെങ്കിൽ ഒരു റെസിപിയുടെ ഫോട്ടോ എടുത്ത് അപ്ലോഡ് ചെയ്യാനോ ഷെയർ ചെയ്യാനോ സാധിക്കില്ല .അപ്ലിക്കേഷൻ സുഗമമായി പ്രവർത്തിക്കാൻ വൈഫൈ കണക്ഷൻ അഭികാമ്യം.");
            text_language.setText("മലബാർ അടുക്കള റെസിപ്പീഡിയ മലയാളത്തിന്  പുറമെ ഇപ്പോൾ ഇംഗ്ലീഷിലും. മെനുവിൽ നിന്ന് നിങ്ങൾക്കിഷ്ടമുള്ള ഭാഷ തെരഞ്ഞെടുക്കാം.");
            text_trending.setText("ഏറ്റവും കൂടുതൽ ലൈക് കിട്ടുന്ന റെസിപ്പികൾ ഇനി ട്രെൻഡിങ്  വിഭാഗത്തിലും.");
            text_cooking_video.setText("മികച്ച പാചക വിഡിയോകൾ ഒരു കുടക്കീഴിൽ.വീഡിയോകൾക്കായി മാത്രമായി  ഒരു വിഭാഗം.");
            text_save.setText("റെസിപ്പീഡിയയിൽ വരുന്ന പാചകകുറിപ്പുകൾ  നിങ്ങൾക്ക് ഇനി സേവ് ചെയ്യാം..നെറ്റ് കണക്ഷൻ ഇല്ലാതെ പിന്നീട്  വായിക്കാനും സൗകര്യം.");
            text_shake.setText("ഇഷ്ടപ്പെട്ട ചേരുവകൾ അടങ്ങിയ പാചകകുറിപ്പുകൾ കണ്ടെത്താൻ ഒരു പുതിയ മാർഗം. മെനുവിൽ “shake&Find” കാറ്റഗറിയിൽ നിന്ന് ആവശ്യമുള്ള ചേരുവ ക്ലിക്ക് ചെയ്യുക. ഫോൺ രണ്ടുവട്ടം കുലുക്കുക. നിങ്ങൾ തേടുന്ന റെസിപ്പി മുന്നിലെത്തും.");
            text_shopping.setText("ഷോപ്പിംഗ് ലിസ്റ്റുണ്ടാക്കാൻ പേനയും പേപ്പറും മറന്നേക്കൂ. നിങ്ങൾക്കിഷ്ടപ്പെട്ട റെസിപ്പിയിലുള്ള  സാധനങ്ങളുടെ ലിസ്റ്റ് ഒരു ക്ലിക്കിലൂടെ നമ്മുടെ ആപ്പിൽ തന്നെ സേവ് ചെയ്യാം.ഷോപ്പിംഗ് സമയത്ത് നെറ്റ് കണക്ഷൻ ഇല്ലെങ്കിലും ഈ ലിസ്റ്റ് കാണാൻ കഴിയും.");
            text_login.setText("റെസിപ്പീഡിയ ആപ്പിൽ  ഇമെയിൽ അഡ്രസ് നൽകി ലോഗിൻ  ചെയ്യുന്നവർക്ക്   വിഭവങ്ങളുടെ ഫോട്ടോ അപ്ലോഡ്  ചെയ്യാനും കമൻറ് ചെയ്യാനും അവസരം.ഫേസ്ബുക്ക് വഴിയോ  ജിമെയിൽ  വഴിയോ ആപ്പിൽ  രജിസ്റ്റർ  ചെയ്യാവുന്നതാണ്.ഞങ്ങളുടെ സമ്മാനപദ്ധതികളിലെല്ലാം വിജയികളെ  തെരഞ്ഞെടുക്കുന്നതിൽ ഇമെയിൽ  അഡ്രസ്സിനു പ്രാധാന്യമുണ്ട് .നിങ്ങളുടെ ഇമെയിൽ  അഡ്രസ് ഒഴിച്ച്  വേറെ ഒരു ഡാറ്റയും നമുക്ക് ലഭിക്കുന്നതല്ല..");
            text_draw.setText("മലബാർ അടുക്കള മെമ്പർമാർക്ക് ഭാഗ്യപരീക്ഷണത്തിനുള്ള  അവസരവും.”Draw and Win” വിഭാഗത്തിൽ  നിങ്ങൾക്ക് ലഭിക്കുന്ന കോഡ് നമ്പറുകൾ ഫേസ്ബുക് പേജിൽ നറുക്കെടുപ്പ് പോസ്റ്റിനു കീഴിൽ കമന്റ് ആയി പോസ്റ്റ് ചെയ്യുക.തുടർച്ചയായി നടക്കുന്ന നറുക്കെടുപ്പുകളിൽ ഈ കോഡ് നമ്പർ ഉൾപ്പെടുത്തും,വിജയികൾക്ക് മൊബൈൽ ഫോണുകളടക്കമുള്ള  വില പിടിപ്പുള്ള സമ്മാനങ്ങൾ ലഭിക്കും . \n രീതികൾ മാറ്റം വരാമെങ്കിലും ആപിലുള്ള കോഡ് നമ്പർ അടിസ്ഥാനപ്പെടുത്തിയിട്ടാണ് എല്ലാ മത്സരവും നടക്കുക.സമ്മാനം ക്ലെയിം ചെയ്യാൻ വിജയികളുടെ മൊബൈലിൽ ഈ ആപ്പും കോഡ് നമ്പറും നിര്ബന്ധമാണ്.");
            text_footer.setText("പരസ്യങ്ങളുടെ ആധിക്യം ബുദ്ധിമുട്ടുണ്ടാക്കുന്നതിൽ  ഖേദിക്കുന്നു.ആപ്പ്  നിർമാണത്തിനും മറ്റു സെർവർ അധിഷ്ഠിത ചെലവുകൾക്കും വരുന്ന ഭീമമായ  തുക  കണ്ടെത്താൻ പരസ്യ  വരുമാനം ആവശ്യമാണെന്ന് ഏവർക്കും അറിയാമല്ലോ.അടുത്ത അപ്ഡേറ്റുകളിൽ  പരസ്യങ്ങൾ ചുരുക്കാൻ ഞങ്ങൾ ശ്രമിക്കുന്നതാണ്.ഏവരുടെയും സഹകരണവും  പോസറ്റീവ്  മനസ്സും പ്രതീക്ഷിക്കുന്നു.");
        }
        else{

            // English texts. They must cover the same eleven views as the other branch, or a view
            // keeps its layout default.
            text_title.setText("ENJOY OUR NEW UPDATES!!");
            text_header.setText("Please Note : Access Permissions (Photos and Datas) which asking when install this app coming from android programme.Developers have no role about this  kind of permissions and nobody can access any personal datas through this permissions.\nAll kind of permissions is mandatory work this app with full functionality. For example, if the photos are not allowed access, you can not upload photos of recipes.\nUse Wifi connection for better app performance include the video streaming.");
            text_language.setText("Our App is now available both in English & Malayalam and user can go for their choice from the menu.");
            text_trending.setText("Recipes that scores more likes will be entered to the Trending Category.");
            text_cooking_video.setText("Now watch HD quality cooking videos from Malabar Adukkala Experts.");
            text_save.setText("New updates Allow save the recipes .User can  read the recipe even without an internet connection.");
            text_shake.setText("Finding a recipe is much more easier than ever !!!\nSelect one or two ingredients from the list and then ” shake” your phone . Recipes will appear matching the ingredients .");
            text_shopping.setText("Save ingredients  from your favorite receipe and read the same later on during shopping or so even when you are offline.");
            text_login.setText("Register with gmail or facebook.User can avail the facility of upload dish photo which made as per the app recipes. Also  comment option enabled for registered users. We will not collect any data other than email address. Email address is mandatory for our contests and selection of winners.");
            text_draw.setText("Who knows ???  Perhaps you are a winner !!!\nAll you have to do is just add your code number on our facebook page and you could be a winner for our monthly draw (T&C apply).");
            text_footer.setText("We apologize for the inconvenience causes on advertisement that pops up on this site. We have no other option but to meet our expenses involved on maintaing the App.  We will try to reduce the ads with next updates.");


        }


        // Finishing returns to whatever activity started this one; no result is set for it.
        lay_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroActivity.this.finish();
            }
        });



    }

    /**
     * Created with the activity and held for its whole life, so the same instance is given to both
     * registerReceiver and unregisterReceiver.
     */
    BroadcastReceiver broadcast = new Broadcast();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate. The receiver is an inner class
        // that references this activity, so leaving it registered would keep the destroyed
        // activity reachable.
        unregisterReceiver(broadcast);
    }

    /**
     * Non-static inner class so it can use IntroActivity.this to start activities from a
     * notification.
     */
    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // The filter only admits this action, and the check repeats it, so any other intent is
            // ignored.
            if (intent.getAction()
                    .equals(Constant.BroadCastNotification)) {

                // Body and title are read once for every type. They are then either shown in a
                // dialog or forwarded as extras.
                final String body = intent.getExtras().getString("body");
                final String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");

                // A missing or empty type does nothing, and so does any type other than the three
                // handled below.
                if(!TextUtils.isEmpty(type)){

                    if(type.equals("alert_post")){

                        // Captured as final so the "View" button listener can use it after this
                        // method returns.
                        final String post_id = intent.getExtras().getString("post_id");

                        // Post alert: a cancelable dialog where "View" may open the post and
                        // "Close" only dismisses.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage(body).setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        // The dialog is dismissed first, so it is gone whether the
                                        // post opens or the network error is shown.
                                        di.dismiss();
                                        // Connectivity is checked when the button is tapped, not
                                        // when the broadcast arrives. Offline, the utility error
                                        // dialog is shown and no activity starts.
                                        if (utilities.isNetworkAvailable(context)) {
                                            Intent intent = new Intent(IntroActivity.this, DetailActivity.class);
                                            // These extras mark the launch as coming from a
                                            // notification and carry the post id taken from the
                                            // broadcast.
                                            intent.putExtra("type", "notification");
                                            intent.putExtra("post_id", post_id);
                                            startActivity(intent);
                                        } else {
                                            utilities.errordlg_network(context);
                                        }
                                    }
                                }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                            }
                        })
                                .show();

                    }else if(type.equals("alert_images")){

                        // The image list is forwarded unparsed as a single string, together with
                        // body and title.
                        String image_list = intent.getExtras().getString("image_list");

                        // Unlike the other two types, this opens a screen right away without
                        // asking the user first.
                        Intent intent_images = new Intent(IntroActivity.this, NotificationImagesActivity.class);
                        intent_images.putExtra("image_list", image_list);
                        intent_images.putExtra("body", body);
                        intent_images.putExtra("title", title);
                        startActivity(intent_images);

                    }else if(type.equals("alert_message")){

                        // Plain message: its single button only dismisses the dialog, and nothing
                        // else happens.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage(body).setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                    }
                                }).show();

                    }

                }


            }
        }
    }

}
