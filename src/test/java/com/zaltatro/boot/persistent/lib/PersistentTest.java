/*
 * Robolectric tests for the persistent registration path. Each test puts a binder under the boot
 * service name in ShadowServiceManager. It then drives either PersistentAliveService or
 * PersistentManager.initManager. Finally it checks what the recording fake received through
 * registerPersistent.
 */
package com.zaltatro.boot.persistent.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.zaltatro.boot.persistent.BootPersistentService;
import com.zaltatro.boot.persistent.IZDPersistentService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class PersistentTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void aliveServiceRegistersAppAndStopsSelf() {
        // The fake must be published before create(), because the service registers while it is
        // being created and stops itself.
        BootPersistentService boot = BootPersistentService.publish();
        PersistentAliveService service = Robolectric.buildService(PersistentAliveService.class)
                .create().get();
        assertEquals(List.of(service.getPackageName()), boot.mPackageNames);
        // The registration must carry a real token, not null.
        assertNotNull(boot.mTokens.get(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void managerRegistersOnlyWhenPublishedWithTheSameToken() {
        // Nothing is published yet, so this call reaches no fake; that is why three calls yield
        // two registrations below.
        PersistentManager.getInstance().initManager(mContext);
        BootPersistentService boot = BootPersistentService.publish();
        PersistentManager.getInstance().initManager(mContext);
        PersistentManager.getInstance().initManager(mContext);
        assertEquals(2, boot.mPackageNames.size());
        // Both later calls pass the very same IBinder, so the manager reuses one token rather than
        // making a new one per call.
        assertSame(boot.mTokens.get(0), boot.mTokens.get(1));
    }

    @Test
    public void managerLogsDeadServiceAndRetries() {
        // A binder that throws DeadObjectException on every registration, standing in for a dead
        // service.
        ShadowServiceManager.addBinderService("com.zaltatro.boot.persistent.service",
                IZDPersistentService.class, new IZDPersistentService.Stub() {
                    @Override
                    public void registerPersistent(IBinder token, String packageName)
                            throws DeadObjectException {
                        throw new DeadObjectException();
                    }
                });
        PersistentManager.getInstance().initManager(mContext);
        // The failure must be caught and logged under the PersistentManager tag instead of
        // escaping initManager.
        assertEquals("Service is dead", ShadowLog.getLogsForTag("PersistentManager").get(0).msg);
        // Publishing replaces the throwing binder under the same name. The next call must then
        // register once with the app's own package, so the failed attempt did not count as done.
        BootPersistentService boot = BootPersistentService.publish();
        PersistentManager.getInstance().initManager(mContext);
        assertEquals(List.of(mContext.getPackageName()), boot.mPackageNames);
    }
}
