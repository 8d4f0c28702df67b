/*
 * Marks, through a flag on App, whether this service is alive. onCreate sets the flag and
 * onDestroy clears it; it does no other work and cannot be bound.
 */
package com.dradalio.cookery.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradalio.cookery.app.App;

/**
 * Runs from the launch while the left menu is still to be shown by itself (preference leftCount
 * below Constant.maxLeftCount); App.isRunningService tells whether it runs.
 */
public class LeftMenuCounterService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ((App) getApplication()).isRunningService = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((App) getApplication()).isRunningService = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start and stop are used.
        return null;
    }
}
