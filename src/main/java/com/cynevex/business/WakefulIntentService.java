package com.cynevex.business;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the CPU awake while it works: a caller takes the static wake lock with
 * acquireStaticLock before the work is queued, and it is released when doWakefulWork returns.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME_STATIC = "com.cynevex.business.WakefulIntentService.Static";

    private static PowerManager.WakeLock lockStatic;

    public WakefulIntentService(String name) {
        super(name);
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            // Created once and shared by every subclass through the application context.
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Each acquire needs its own release, so the CPU stays awake until the last held
            // intent has finished.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    protected abstract void doWakefulWork(Intent intent);

    /**
     * Runs the work, then releases one hold of the lock if it is held (a service may be started
     * without taking it).
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // Check and release run under the lock's monitor, so two services sharing the static
            // lock cannot both release its last hold.
            synchronized (lock) {
                if (lock.isHeld()) {
                    lock.release();
                }
            }
        }
    }
}
