/*
 * Shows one of five splash layouts, rotating to the next one on each launch, and lets the user
 * continue to the main category screen. A SharedPreferences key stores the layout for the next
 * launch: it is set to the first layout if missing, and each launch shows the stored layout and
 * saves its successor, wrapping from the fifth back to the first. On first run a non-cancelable
 * dialog asks for a language, saves the code and opens the intro screen. A notification passed in
 * the Intent extras is shown as a dialog. Leaving by any path other than the next buttons stops
 * the left-menu counter service in onDestroy.
 */
package com.dradalio.cookery.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradalio.cookery.R;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.service.LeftMenuCounterService;

public class SplashActivity extends AppCompatActivity {

    //...Variable Declaration...//

    private boolean isDestroyService = true;

    private RelativeLayout lay_01, lay_02, lay_03, lay_04, lay_05;
    private ImageView image_next_01, image_next_02, image_next_03, image_next_04, image_next_05;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        lay_01 = (RelativeLayout) findViewById(R.id.lay_01);
        lay_02 = (RelativeLayout) findViewById(R.id.lay_02);
        lay_03 = (RelativeLayout) findViewById(R.id.lay_03);
        lay_04 = (RelativeLayout) findViewById(R.id.lay_04);
        lay_05 = (RelativeLayout) findViewById(R.id.lay_05);

        image_next_01 = (ImageView) findViewById(R.id.image_next_01);
        image_next_02 = (ImageView) findViewById(R.id.image_next_02);
        image_next_03 = (ImageView) findViewById(R.id.image_next_03);
        image_next_04 = (ImageView) findViewById(R.id.image_next_04);
        image_next_05 = (ImageView) findViewById(R.id.image_next_05);

        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        editor = preferences.edit();

        // Ensures the rotation key holds a value, so the first launch shows the first layout.
        if (TextUtils.isEmpty(preferences.getString("loadFirstImage", ""))){
            editor.putString("loadFirstImage","lay_01");
            editor.commit();
        }

        //...Display Select Language Dialog Box...//
        if (!preferences.getBoolean("setLanguage", false)){
            // Shown until a language is chosen; the "language" code saved here is the value sent
            // with search requests, "1" for English and "0" for Malayalam.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setMessage("Choose A Language").setCancelable(false)
                    .setPositiveButton("English", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean("setLanguage", true);
                            editor.putString("language", "1");      // English
                            editor.commit();
                            dialog.dismiss();
                            Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Malayalam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean("setLanguage", true);
                            editor.putString("language", "0");      // Malayalam
                            editor.commit();
                            dialog.dismiss();
                            Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
                            startActivity(intent);
                        }
                    });
            builder.create().show();
        }

        // Each case shows its layout and commits the next key, so launches cycle 01, 02, 03, 04,
        // 05 and back to 01; any other stored value matches no case and leaves all layouts as
        // inflated.
        String image = preferences.getString("loadFirstImage", "");
        switch (image) {
            case "lay_01":
                editor.putString("loadFirstImage", "lay_02");
                editor.commit();
                lay_01.setVisibility(View.VISIBLE);
                lay_02.setVisibility(View.GONE);
                lay_03.setVisibility(View.GONE);
                lay_04.setVisibility(View.GONE);
                lay_05.setVisibility(View.GONE);
                break;
            case "lay_02":
                editor.putString("loadFirstImage", "lay_03");
                editor.commit();
                lay_01.setVisibility(View.GONE);
                lay_02.setVisibility(View.VISIBLE);
                lay_03.setVisibility(View.GONE);
                lay_04.setVisibility(View.GONE);
                lay_05.setVisibility(View.GONE);
                break;
            case "lay_03":
                editor.putString("loadFirstImage", "lay_04");
                editor.commit();
                lay_01.setVisibility(View.GONE);
                lay_02.setVisibility(View.GONE);
                lay_03.setVisibility(View.VISIBLE);
                lay_04.setVisibility(View.GONE);
                lay_05.setVisibility(View.GONE);
                break;
            case "lay_04":
                editor.putString("loadFirstImage", "lay_05");
                editor.commit();
                lay_01.setVisibility(View.GONE);
                lay_02.setVisibility(View.GONE);
                lay_03.setVisibility(View.GONE);
                lay_04.setVisibility(View.VISIBLE);
                lay_05.setVisibility(View.GONE);
                break;
            case "lay_05":
                editor.putString("loadFirstImage", "lay_01");
                editor.commit();
                lay_01.setVisibility(View.GONE);
                lay_02.setVisibility(View.GONE);
                lay_03.setVisibility(View.GONE);
                lay_04.setVisibility(View.GONE);
                lay_05.setVisibility(View.VISIBLE);
                break;
        }

        // All five next buttons act the same: they clear isDestroyService before finishing, so
        // onDestroy leaves the service running when the user moves on to the main category screen.
        image_next_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDestroyService = false;
                Intent intent = new Intent(SplashActivity.this, MainCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        image_next_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDestroyService = false;
                Intent intent = new Intent(SplashActivity.this, MainCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        image_next_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDestroyService = false;
                Intent intent = new Intent(SplashActivity.this, MainCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        image_next_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDestroyService = false;
                Intent intent = new Intent(SplashActivity.this, MainCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        image_next_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDestroyService = false;
                Intent intent = new Intent(SplashActivity.this, MainCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Only a "type" extra equal to "notification" shows the message dialog; a launch with no
        // extras skips this.
        if (getIntent().getExtras()!= null && getIntent().getExtras().containsKey("type")){
            String type = getIntent().getExtras().getString("type");

            if (!TextUtils.isEmpty(type)){
                if (type.equals("notification")){
                    final String body = getIntent().getExtras().getString("body");
                    final String title = getIntent().getExtras().getString("title");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(body).setTitle(title).setCancelable(true)
                            .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }

    } // End onCreate(Bundle savedInstanceState)

    @Override
    protected void onDestroy() {
        // True unless a next button was pressed, so backing out of the splash stops
        // LeftMenuCounterService.
        if (isDestroyService){
            ((App) getApplication()).stopService(LeftMenuCounterService.class);
        }
        super.onDestroy();
    } // End onDestroy()

}
