// Stand-in for the device's boot persistent system service, which these machines lack: it keeps
// each registration it is sent and publishes itself in Robolectric's ServiceManager.
package com.zaltatro.boot.persistent;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowServiceManager;

public class BootPersistentService extends IZDPersistentService.Stub {

    public final List<IBinder> mTokens = new ArrayList<>();
    public final List<String> mPackageNames = new ArrayList<>();

    public static BootPersistentService publish() {
        BootPersistentService service = new BootPersistentService();
        ShadowServiceManager.addBinderService("com.zaltatro.boot.persistent.service",
                IZDPersistentService.class, service);
        return service;
    }

    @Override
    public void registerPersistent(IBinder token, String packageName) {
        mTokens.add(token);
        mPackageNames.add(packageName);
    }
}
