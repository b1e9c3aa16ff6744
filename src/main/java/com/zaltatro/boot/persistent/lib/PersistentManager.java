/*
 * Connects this app to a system service looked up by name through ServiceManager and registers a
 * Binder token together with the app's package name. One shared instance is created lazily under a
 * class-level lock. initManager must run before any connection attempt, because that attempt reads
 * the package name from mContext. mService is static and is set only when registration succeeds,
 * so a failed lookup or a RemoteException leaves it null.
 */
package com.zaltatro.boot.persistent.lib;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.zaltatro.boot.persistent.IZDPersistentService;

public class PersistentManager {

    private static final String LOG_TAG = "PersistentManager";
    private static final boolean DEBUG = true;

    private static final String BOOT_PERSISTENT_SERVICE = "com.zaltatro.boot.persistent.service";

    private Context mContext;

    private static PersistentManager mInstance;

    private static final int MSG_SET_STATE = 1;

    /**
     * Created once per instance, so every registration call from this instance passes the same
     * Binder object.
     */
    private IBinder mToken;

    private final Object mLock = new Object();

    private static IZDPersistentService mService;

    /**
     * The Handler is bound to the Looper of the thread that first calls getInstance. Returning
     * false lets the Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                dispatchMsg(msg.what,msg.arg1,msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    PersistentManager() {
        mToken = new Binder();
    }

    public static PersistentManager getInstance() {
        synchronized(PersistentManager.class) {
            if (mInstance == null) {
                mInstance = new PersistentManager();
            }
        }
        return mInstance;
    }

    public void initManager(Context context) {
        mContext = context;
        synchronized (mLock) {
            tryConnectToServiceLocked();
        }
    }

    /**
     * Retries the connection only while mService is null. The result can still be null if the
     * service is not published or registration fails.
     */
    private IZDPersistentService getServiceLocked() {
        if (mService == null) {
            tryConnectToServiceLocked();
        }
        return mService;
    }

    private void tryConnectToServiceLocked() {
        IBinder b = ServiceManager.getService(BOOT_PERSISTENT_SERVICE);
        // The service is not published yet, so mService keeps its previous value.
        if (b == null) {
            return;
        }
        IZDPersistentService iService = IZDPersistentService.Stub.asInterface(b);
        try {
            // register token
            iService.registerPersistent(mToken, mContext.getPackageName());
            // Assigned only after registerPersistent returns, so a binder that threw is never
            // cached.
            mService = iService;
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Service is dead", e);
        }
        Log.d(LOG_TAG,"tryConnectToServiceLocked:" + mService);
    }

    private void dispatchMsg(int what,int arg1,Object obj) {
        switch(what) {
            case MSG_SET_STATE:
                break;
        }
    }

}
