/*
 * Splash screen that registers the device's push user id with the server, starts a favourites sync
 * and maybe a counter service, then opens SplashActivity after a delay. The push id is kept in
 * preferences under ONESIGNAL_USERID. The id already stored is sent on each launch. If none is
 * stored, the current subscription id is used if OneSignal has one. If not, the subscription
 * observer stores and sends the id once the device becomes subscribed.
 */
package com.dradalio.cookery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.dradalio.cookery.R;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.service.LeftMenuCounterService;
import com.dradalio.cookery.utils.Constant;

public class FirstSplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before moving on to SplashActivity.
     */
    int SPLASH_TIME_OUT = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_splash);

        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final App aController = (App) getApplicationContext();
        // Captured once, so the observer compares new ids with the value stored at launch, not
        // with one saved later.
        final String deviceToken = preferences.getString("ONESIGNAL_USERID", "");

        OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                // Reacts only to a change from unsubscribed to subscribed, and only when the new
                // id is non-empty and differs from the stored one.
                if (!stateChanges.getFrom().getSubscribed() && stateChanges.getTo().getSubscribed()) {
                    String userId = stateChanges.getTo().getUserId();
                    if (!TextUtils.isEmpty(userId) && !userId.equals(deviceToken)) {
                        editor.putString("ONESIGNAL_USERID", userId);
                        editor.apply();
                        aController.sendRegistrationToServer(userId);
                    }
                }
            }
        });

        // Send UserId to Server
        if (!TextUtils.isEmpty(deviceToken))
            aController.sendRegistrationToServer(deviceToken);
        else {
            // With nothing stored, asks OneSignal for the current id; if that is still empty, only
            // the observer above can register it later.
            String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                editor.putString("ONESIGNAL_USERID", userId);
                editor.apply();
                aController.sendRegistrationToServer(userId);
            }
        }

        //Fav Sync
        aController.SyncFavData();

        int leftCount = preferences.getInt("leftCount", 0);
        // The service starts only while leftCount is below Constant.maxLeftCount and the App
        // reports it is not already running.
        if (leftCount < Constant.maxLeftCount){
            if (!aController.isRunningService){
                editor.putBoolean("leftShow", true);
                // commit writes leftShow synchronously, so the flag is stored before the service
                // is started.
                editor.commit();
                aController.startService(LeftMenuCounterService.class);
            }
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the splash leaves the app: nothing opens after it.
                if (isFinishing()) return;
                Intent intent = new Intent(FirstSplashActivity.this, SplashActivity.class);
                // When launched from a notification with a type extra, the type, body and title
                // are passed on to SplashActivity.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")){
                    intent.putExtra("type", getIntent().getExtras().getString("type"));
                    intent.putExtra("body",getIntent().getExtras().getString("body"));
                    intent.putExtra("title", getIntent().getExtras().getString("title"));
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SPLASH_TIME_OUT);
    }
}
