/*
 * Holds process-wide setup and shared helpers. onCreate starts the image loader once, counts
 * started activities through lifecycle callbacks, and hooks push handling. Received pushes are
 * rebroadcast inside the app. Opened pushes launch the splash only when no activity is started.
 * The backend calls build a JSON request and send it on a separate thread without waiting for the
 * reply. showAd reads the same private preferences file and hides the ad views once the user has
 * paid.
 */
package com.dradalio.cookery.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradalio.cookery.Manifest;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.FirstSplashActivity;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;

/**
 * The application: sets up the image loader and push, keeps the push id and the liked recipes in
 * step with the backend, and shows the ads unless they were paid away (preference isInAppPaid).
 */
public class App extends Application {
    private static final String SERVER_URL = "https://api.example/cook/api/main/index";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000001";

    /**
     * Written by LeftMenuCounterService in its onCreate and onDestroy; other code reads it to tell
     * whether that service is running.
     */
    public boolean isRunningService = false;
    /**
     * Number of activities between onStart and onStop. A value above zero means some screen of the
     * app is visible.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Guarded because the singleton loader lives for the whole process and needs init only
        // once.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) { startedActivities++; }
            public void onActivityStopped(Activity activity) { startedActivities--; }
            public void onActivityCreated(Activity activity, Bundle bundle) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            public void onActivityDestroyed(Activity activity) { }
        });

        OneSignal.init(this, new OneSignal.NotificationHandler() {
            @Override
            public void onReceived(JSONObject data, String title, String body) {
                // Chat pushes are dropped while Constant.SHOW_NOTIFICATION is false; every other
                // type is always rebroadcast.
                if ("chat".equals(data.optString("type")) && !Constant.SHOW_NOTIFICATION)
                    return;
                Intent intent = new Intent(Constant.BroadCastNotification);
                intent.putExtra("type", data.optString("type"));
                intent.putExtra("body", body);
                intent.putExtra("title", title);
                intent.putExtra("post_id", data.optString("post_id"));
                intent.putExtra("image_list", data.optString("image_list"));
                // Only receivers holding the C2D_MESSAGE permission get this broadcast. Missing
                // push fields arrive as empty strings because of optString.
                sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
            }

            @Override
            public void onOpened(JSONObject data, String title, String body) {
                // Nothing is launched while the app is visible. Otherwise the splash starts from
                // the Application context, which requires FLAG_ACTIVITY_NEW_TASK.
                if (startedActivities > 0)
                    return;
                Intent intent = new Intent(App.this, FirstSplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "notification"); // the type SplashActivity shows
                intent.putExtra("body", body);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    public void startService(Class<?> service) {
        startService(new Intent(this, service));
    }

    public void stopService(Class<?> service) {
        stopService(new Intent(this, service));
    }

    /**
     * A failure while building the JSON is only printed; the request is still posted with whatever
     * fields were added.
     */
    public void sendRegistrationToServer(final String oneSignalUserId) {
        final JSONObject json = new JSONObject();
        try {
            json.put("method", "register_device");
            json.put("device_key", deviceKey());
            json.put("push_id", oneSignalUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(json);
    }

    /**
     * Sends every liked post id stored in the local database, so the backend's list can match this
     * device. userId is "" when the preference is absent.
     */
    public void SyncFavData() {
        JSONObject json = new JSONObject();
        try {
            json.put("method", "sync_liked_posts");
            json.put("device_key", deviceKey());
            json.put("user_id", preferences().getString("userId", ""));
            json.put("post_ids", new JSONArray(new MySQLiteHelper(this).getFavPostIds()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(json);
    }

    /**
     * Paid users get both views hidden and nothing loaded. "interstitial" loads an ad and shows it
     * as soon as it arrives. The banner kinds need their view to be non-null. An unknown kind does
     * nothing. kind must not be null.
     */
    public void showAd(Activity activity, String kind, AdView adView, RelativeLayout layout) {
        if (preferences().getBoolean("isInAppPaid", false)) {
            if (adView != null)
                adView.setVisibility(View.GONE);
            if (layout != null)
                layout.setVisibility(View.GONE);
            return;
        }
        if (kind.equals("interstitial")) {
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (kind.equals("adMobBanner") && adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else if (kind.equals("facebookBanner") && layout != null) {
            // The new banner replaces whatever the layout held, so repeated calls never stack
            // banners.
            com.facebook.ads.AdView banner = new com.facebook.ads.AdView(activity, getString(R.string.facebook_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            layout.removeAllViews();
            layout.addView(banner);
            layout.setVisibility(View.VISIBLE);
            banner.loadAd();
        }
    }

    /**
     * A private preferences file named after the app_name string, holding isInAppPaid and userId.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
    }

    /**
     * The platform ANDROID_ID, sent as device_key so the backend can tell devices apart.
     */
    private String deviceKey() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The request runs on a new thread because Android forbids network access on the main thread.
     * The reply is discarded and errors are only printed.
     */
    private void post(final JSONObject json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new PostData(App.this).JSON_POST(new URL(SERVER_URL), json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
