package com.cynevex.ime;

import android.app.Application;
import android.content.Context;

import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.ui.StrictCheck;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

import java.util.UUID;

import znq.android.utils.logging.DebugLog;

/**
 * The process-wide Application. It exposes itself as a static context from the moment it is
 * constructed.
 */
public class CynevexApplication extends Application {

    private static Context globalContext;

    public static Context getGlobalContext() {
        return globalContext;
    }

    public CynevexApplication() {
        super();
        DebugLog.logMethodVerbose();
        
        globalContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // The analytics process skips the app's own preloading and logging.
        if (!CapptainAgentUtils.isInDedicatedCapptainProcess(this)) {
            ObjectStore.preloadAsynchronously(this);
        
            StrictCheck.enableStrictModeIfDevelopping();
            
            DebugLog.logMethodVerbose();
            
            EventLoggingFacility.getInstance().logLifecycle();
            
            AutoCorrections.preloadAsynchronously(this);
        }
    }
    
    /**
     * The lock makes the read-then-write of the install ID atomic within the process, so two
     * concurrent first calls cannot store different IDs. After the first call, the same stored
     * value is always returned.
     */
    private static final Object INSTALL_ID_LOCK = new Object();
    /**
     * Get an identifier that uniquely identifies a Cynevex app installation.
     * @return a stable unique ID for this installation
     */
    @SuppressWarnings("deprecation")
    public static String getInstallID() {
        synchronized (INSTALL_ID_LOCK) {
            SharedPreferencesManager preferences = new SharedPreferencesManager(getGlobalContext());
            String result = preferences.getInstallUUID();
            if (result == null) {
                result = UUID.randomUUID().toString();
                preferences.setInstallUUID(result);
            }
            return result;
        }
    }
}
