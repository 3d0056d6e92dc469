package com.cynevex.ime;

import android.app.Application;
import android.content.Context;

import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.inputmethod.core.inappbilling.BillingManager;
import com.cynevex.inputmethod.core.module.KeyboardModule;
import com.cynevex.inputmethod.core.module.tracks.data.BitmapCache;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;
import com.cynevex.inputmethod.core.preferences.PreferenceStore;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.ui.StrictCheck;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

import java.util.Locale;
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

    // Members of the settings, setup and purchase screens (com.cynevex.inputmethod.core).

    private static final String PURCHASES = "purchases";
    private PreferenceStore preferenceStore;

    public static CynevexApplication getInstance() {
        return (CynevexApplication) globalContext;
    }

    public static CynevexApplication get(Context context) {
        return (CynevexApplication) context.getApplicationContext();
    }

    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    public BillingManager getBillingManager() {
        return new BillingManager();
    }

    /** Whether a purchase of the product was confirmed by the billing service and recorded. */
    public boolean isPurchased(String sku) {
        return getSharedPreferences(PURCHASES, MODE_PRIVATE).getBoolean(sku, false);
    }

    public void addPurchase(String sku) {
        getSharedPreferences(PURCHASES, MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    /** Whether a recorded purchase is the module's; a product names its module after its last dot. */
    public boolean isModuleUnlocked(Long moduleId) {
        for (String sku : getSharedPreferences(PURCHASES, MODE_PRIVATE).getAll().keySet()) {
            KeyboardModule module = getModule(sku.substring(sku.lastIndexOf('.') + 1));
            if (module != null && module.getInfo().getId().equals(moduleId)) {
                return true;
            }
        }
        return false;
    }

    /** The store's module of that name, or null. */
    public KeyboardModule getModule(String name) {
        com.cynevex.module.Module module = ObjectStore.getInstance(this).getModule(name);
        return module == null ? null : new KeyboardModule(module);
    }

    /** This version builds no optional feature (such as calendar events). */
    public boolean isFeatureEnabled(String feature) {
        return false;
    }

    public synchronized PreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(this);
        }
        return preferenceStore;
    }

    public int getThemeResId() {
        return getApplicationInfo().theme;
    }

    public EventLoggingFacility getActivityTracker() {
        return EventLoggingFacility.getInstance();
    }

    // Members of the gallery and collection screens (com.cynevex.inputmethod.core.module.tracks).

    private TrackStore trackStore;
    private BitmapCache bitmapCache;
    private boolean editorActive;

    public synchronized TrackStore getTrackStore() {
        if (trackStore == null) {
            trackStore = new TrackStore(this);
        }
        return trackStore;
    }

    public synchronized BitmapCache getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache(this);
        }
        return bitmapCache;
    }

    /** The keyboard shows the module the next time an editor starts it. */
    public void selectModule(KeyboardModule module) {
        CynevexInputMethodService ime = CynevexInputMethodService.getInstance();
        if (module != null && ime != null && ime.getDirector() != null) {
            ime.getDirector().onNextStartShowModule(module.getInfo().getName());
        }
    }

    /** Set while a screen that edits the collection is in front. */
    public void setEditorActive(boolean active) {
        editorActive = active;
    }
}
