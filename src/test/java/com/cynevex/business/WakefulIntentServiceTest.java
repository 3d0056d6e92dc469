package com.cynevex.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;

import com.cynevex.data.storage.CreateDatabaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WakefulIntentServiceTest {

    @Test
    public void eachHandledIntentReleasesOneHoldAndNeverReleasesAFreeLock() {
        ReflectionHelpers.setStaticField(WakefulIntentService.class, "lockStatic", null);
        CreateDatabaseService service = Robolectric.buildService(CreateDatabaseService.class).create().get();
        WakefulIntentService.acquireStaticLock(service);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        WakefulIntentService.acquireStaticLock(service);

        handle(service);
        assertTrue(lock.isHeld());
        handle(service);
        assertFalse(lock.isHeld());
        handle(service); // started without taking the lock
        assertFalse(lock.isHeld());
    }

    private static void handle(CreateDatabaseService service) {
        ReflectionHelpers.callInstanceMethod(WakefulIntentService.class, service, "onHandleIntent",
                ClassParameter.from(Intent.class, new Intent()));
    }
}
