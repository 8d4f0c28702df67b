/*
 * Shows a slideshow of pushed images with a caption, and reacts to further notification broadcasts
 * while it is open. onCreate reads a JSON array of image URLs and a body text from the launching
 * intent into list_ad, then init_ad_fliper adds one ImageView per URL to the ViewFlipper. Each
 * view is loaded through the shared ImageLoader, whose callbacks show or hide a single loading
 * dialog. When the list does not hold exactly one URL, a Timer posts to a main-thread Handler that
 * fades to the next view every five seconds. The registered receiver either shows an alert dialog
 * or restarts this activity with new images, and onDestroy unregisters it and cancels the timer.
 */
package com.dradalio.cookery.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.utilities;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationImagesActivity extends AppCompatActivity {

    ViewFlipper flipper;
    ImageLoader imageLoader;
    ImageView image_close;
    TextView text_body;
    String image_list,body;

    /**
     * Image URLs in the order they appear in the JSON array; filled only in onCreate.
     */
    ArrayList<String> list_ad = new ArrayList<>();
    /**
     * Created only in the multi-image branch of init_ad_fliper and null otherwise, which is why
     * onDestroy checks it before cancelling.
     */
    Timer timer;
    /**
     * Milliseconds before the first slide change; period is the milliseconds between later
     * changes.
     */
    int delay = 5000;
    int period = 5000;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it handles broadcasts only while
     * this instance exists.
     */
    BroadcastReceiver broadcast = new Broadcast();
    class Broadcast extends BroadcastReceiver
    {
    @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BroadCastNotification))
            {
                String body=intent.getExtras().getString("body");
                String title=intent.getExtras().getString("title");
                String type=intent.getExtras().getString("type");

                // A missing or empty type makes the broadcast do nothing, even though its action
                // matched.
                if(!TextUtils.isEmpty(type))
                {
                    if(type.equals("alert_post"))
                    {
                        // Final because the View button's listener reads it later, when the dialog
                        // is clicked.
                        final String post_id=intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                        // Network is checked at click time, not when the dialog
                                        // appears, so a connection lost in between still shows the
                                        // error dialog.
                                        if(utilities.isNetworkAvailable(context))
                                        {
                                            Intent intent =new Intent(NotificationImagesActivity.this,DetailActivity.class);
                                            intent.putExtra("type","notification");
                                            intent.putExtra("post_id",post_id);

                                            startActivity(intent);
                                        }else {
                                            utilities.errordlg_network(context);
                                        }
                                    }

                                })
                                .setNegativeButton("Close",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    else if(type.equals("alert_images"))
                    {
                        String imagelist=intent.getExtras().getString("image_list");

                        // Relaunches this same activity with the new extras. finish() ends the
                        // current instance, whose onDestroy then cancels its timer and unregisters
                        // its receiver, so only the new instance keeps reacting.
                        Intent intent2 =new Intent(NotificationImagesActivity.this,NotificationImagesActivity.class);
                        intent2.putExtra("image_list",imagelist);
                        intent2.putExtra("body",body);
                        intent2.putExtra("title",title);
                        finish();
                        startActivity(intent2);
                    }
                    else if(type.equals("alert_message"))
                    {
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();

                                    }

                                })
                                .show();

                    }
                }


            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        Log.e("Notification --> ","NotificationImagesActivity");
        // Adds this instance to the shared activity list kept in utilities.
        utilities.activity_array.add(NotificationImagesActivity.this);

        imageLoader=ImageLoader.getInstance();




        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));


        // Must exist before init_ad_fliper runs, because the image callbacks call
        // showProgressDialog and hideProgressDialog, which use this field.
        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        image_close=(ImageView)findViewById(R.id.image_close);
        text_body=(TextView)findViewById(R.id.text_body);
        // Assumes the launching intent has extras. image_list must be a JSON array whose elements
        // are strings; the cast below throws a ClassCastException for any other element type, and
        // the JSONException catch does not handle that.
        image_list=getIntent().getExtras().getString("image_list");
        body=getIntent().getExtras().getString("body");

        try {

            JSONArray jsonArray=new JSONArray(image_list);
            for (int i=0;i<jsonArray.length();i++)
        {
            list_ad.add((String) jsonArray.get(i));
        }
            init_ad_fliper();

            text_body.setText(body);
            text_body.setSelected(true);
            text_body.requestFocus();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    ProgressDialog dialog;

    /**
     * The isShowing guard stops overlapping image loads from showing the dialog twice. The custom
     * layout is set after show() so it replaces the default progress content.
     */
    public void showProgressDialog() {
        if (dialog.isShowing())
            return;

        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    /**
     * One dialog is shared by every image, so the first load to finish, fail or be cancelled hides
     * it even while other images are still loading.
     */
    public void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }


    /**
     * Example: with three URLs, three views are added and the timer first fires after 5000 ms.
     * Each showNext then moves index 0 to 1, then 1 to 2, then wraps back to 0, because
     * ViewFlipper wraps past its last child.
     */
    public void init_ad_fliper() {

        // A single image gets no timer, so it stays still.
        if (list_ad.size() == 1) {

            // Clearing first keeps views from stacking if this method runs again.
            flipper.removeAllViews();
            final ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(list_ad.get(0),
                    imageView, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                            showProgressDialog();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                            hideProgressDialog();

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {

                            hideProgressDialog();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {


                            hideProgressDialog();
                        }
                    });


            if (flipper != null)
                flipper.addView(imageView);

        } else {

            // An empty list also reaches this branch: it adds no views but still starts the timer.
            flipper.removeAllViews();
            for (int i = 0; i < list_ad.size(); i++) {
                final ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageLoader.displayImage(list_ad.get(i),
                        imageView, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                                showProgressDialog();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {

                                hideProgressDialog();

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {

                                hideProgressDialog();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                                hideProgressDialog();
                            }
                        });

                if (flipper != null)
                    flipper.addView(imageView);


            }
            /* Rotate through the images on a timer */
            final Handler handler = new Handler();
            // Flipper changes have to run on the UI thread. Timer tasks run on the timer's own
            // thread, so they only post this Runnable to a Handler created here on the main
            // thread.
            final Runnable Update = new Runnable() {
                public void run() {

                    if (flipper != null) {
                        flipper.setInAnimation(NotificationImagesActivity.this, R.anim.fade_in);
                        flipper.setOutAnimation(NotificationImagesActivity.this, R.anim.fade_out);
                        flipper.showNext();
                    }
                }
            };

            // Fixed-rate scheduling keeps slide changes on a steady 5000 ms grid measured from the
            // start, not from when each post runs.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);

                }
            }, delay, period);

        }
    }
@Override
protected void onDestroy() {
        super.onDestroy();

    // Must match the registerReceiver call in onCreate; otherwise the receiver outlives the
    // activity.
    unregisterReceiver(broadcast);
    // A dialog still showing when its activity is destroyed leaks its window, so it is dismissed
    // here.
    hideProgressDialog();
    // Stops the background thread from posting slide changes after the activity is gone.
    if (timer != null)
        timer.cancel();
    }
}
