/*
 * Initializes the PersistentManager singleton with the application context, which looks up and
 * registers with the boot persistent system service, then logs the package name and calls stopSelf
 * at once so the service does not keep running.
 */
package com.zaltatro.boot.persistent.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PersistentAliveService extends Service {

    private static final String LOG_TAG = "PersistentAliveService";
    private static final boolean DEBUG = true;

    @Override
    public void onCreate() {
        super.onCreate();
        PersistentManager.getInstance().initManager(getApplicationContext());
        Log.d(LOG_TAG,"persistent app start:" + "packagename=" + getPackageName());
        destoryService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // START_NOT_STICKY means the system will not recreate this service after killing it, since
        // its work is already done in onCreate.
        return START_NOT_STICKY;
    }

    private void destoryService() {
        stopSelf();
    }
}
