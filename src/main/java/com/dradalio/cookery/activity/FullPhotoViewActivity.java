/*
 * Full-screen, zoomable viewer for one image whose address comes in the url extra. It also shows
 * an optional header with a profile picture and name. The header is shown when either profileUrl
 * or profileName is non-empty; if both are empty it is hidden and the image's padding is cleared.
 * Tapping the image closes the screen. While the activity exists, a registered broadcast receiver
 * turns notifications into a dialog or a new screen, choosing by the type extra.
 */
package com.dradalio.cookery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.TouchImageView;
import com.dradalio.cookery.utils.utilities;

import de.hdodenhof.circleimageview.CircleImageView;

public class FullPhotoViewActivity extends AppCompatActivity {

    String url;
    String profileUrl;
    String profileName;

    ImageLoader imageLoader;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it handles notifications only
     * during this activity's life.
     */
    BroadcastReceiver broadcast = new Broadcast();

    TouchImageView imageView;

    LinearLayout lay_top_profile;
    CircleImageView image_profile;
    TextView text_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_photo);

        utilities.activity_array.add(this);
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        // The launching intent must carry extras; url is the image to show, and the two profile
        // extras may be absent.
        url = getIntent().getExtras().getString("url");
        profileUrl = getIntent().getExtras().getString("profileUrl");
        profileName = getIntent().getExtras().getString("profileName");

        imageLoader = ImageLoader.getInstance();

        imageView = (TouchImageView) findViewById(R.id.imageView);

        lay_top_profile = (LinearLayout) findViewById(R.id.lay_top_profile);
        image_profile = (CircleImageView) findViewById(R.id.image_profile);
        text_name = (TextView) findViewById(R.id.text_name);

        // The header is hidden only when both fields are empty; for example, a name with no
        // picture address still shows the header with the name.
        if (TextUtils.isEmpty(profileUrl) && TextUtils.isEmpty(profileName)){
            lay_top_profile.setVisibility(View.GONE);
            imageView.setPadding(0, 0, 0, 0);
        }else{
            lay_top_profile.setVisibility(View.VISIBLE);
            imageLoader.displayImage(profileUrl, image_profile);
            text_name.setText(profileName);
        }

        // Zoom is reset to 1 before the image is loaded, so the viewer opens unzoomed.
        imageView.setZoom(1f);
        imageLoader.displayImage(url, imageView);

        // A tap anywhere on the image closes the viewer, returning to the screen that opened it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
    }

    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only this action is handled; types other than the three below are ignored.
            if (intent.getAction().equals (Constant.BroadCastNotification)) {
                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");

                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        // post_id is read here so the View button can pass it to DetailActivity
                        // after the dialog is dismissed.
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Opens DetailActivity only with network; otherwise the
                                        // shared network error dialog is shown instead.
                                        if (utilities.isNetworkAvailable(context)){
                                            Intent intent = new Intent(FullPhotoViewActivity.this, DetailActivity.class);
                                            intent.putExtra("type", "notification");
                                            intent.putExtra("post_id", post_id);
                                            startActivity(intent);
                                        }else
                                            utilities.errordlg_network(context);
                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }else if (type.equals("alert_images")){
                        // For alert_images, no dialog is shown: NotificationImagesActivity opens
                        // at once with the raw image_list string and the body and title.
                        String imageList = intent.getExtras().getString("image_list");
                        Intent tempIntent = new Intent(FullPhotoViewActivity.this, NotificationImagesActivity.class);
                        tempIntent.putExtra("image_list", imageList);
                        tempIntent.putExtra("body" ,body);
                        tempIntent.putExtra("title", title);
                        startActivity(tempIntent);
                    }else if (type.equals("alert_message")){
                        // For alert_message, a dialog shows the text, and its only button
                        // dismisses it.
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }
}
