/*
 * Keeps one process-wide agent that decides when an app/device pair must be registered through a
 * browser. registerApp stores the app id and asks CapptainAgent for the device id asynchronously.
 * The callback then either completes a deferred setRegistered or, if the pair differs from the one
 * persisted in the "capptain.track" preferences, adds ActivityTrackListener to the activity
 * manager. setRegistered persists the pair, or defers until both ids exist, and removes that
 * listener.
 */
package com.evriza.capptain.android.sdk.track;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.utils.CapptainUtils;

public class CapptainTrackAgent {
    private static CapptainTrackAgent instance;

    /**
     * The instance is built from the application context so the singleton does not keep an
     * Activity alive.
     */
    public static CapptainTrackAgent getInstance(Context context) {
        if (instance == null) {
            instance = new CapptainTrackAgent(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A single listener instance is used so that the add in registerApp and the remove in
     * setRegistered refer to the same object.
     */
    private final CapptainActivityManager.Listener activityListener = new ActivityTrackListener(this);
    private final CapptainAgent agent;

    final CapptainActivityManager activityManager;
    final SharedPreferences preferences;
    final boolean browserTrackingEnabled;
    String appId;
    String deviceId;
    /**
     * Set when setRegistered runs before both ids are known, and checked in the registerApp
     * callback.
     */
    private boolean registerPending;
    ComponentName trackedComponent;

    private CapptainTrackAgent(Context context) {
        agent = CapptainAgent.getInstance(context);
        preferences = context.getSharedPreferences("capptain.track", Context.MODE_PRIVATE);
        Bundle metaData = CapptainUtils.getMetaData(context);
        browserTrackingEnabled = metaData.getBoolean("capptain:track:browser:enabled", true);
        activityManager = CapptainActivityManager.getInstance();
    }

    public void setRegistered() {
        // Without both ids nothing can be stored yet; the registerApp callback calls this method
        // again once deviceId arrives.
        if (appId == null || deviceId == null) {
            // Too early, we don't have deviceId or appId yet. Will be done later (in registerApp())
            registerPending = true;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("deviceId", deviceId);
            editor.putString("appId", appId);
            // commit writes synchronously, so the listener's comparison afterwards sees this pair
            // and does not open the browser.
            editor.commit();
        }

        // Runs in both branches, so a pending listener stops once registration is reported.
        activityManager.removeCurrentActivityListener(activityListener);
    }

    final ComponentName getTrackedComponent() {
        return trackedComponent;
    }

    final void registerApp(String appId) {
        // A null app id is ignored and leaves any earlier appId and deviceId in place.
        if (appId == null) return;
        this.appId = appId;
        final CapptainTrackAgent agent = this;
        this.agent.getDeviceId(new CapptainAgent.Callback() {
            public final void onResult(Object r) {
                agent.deviceId = (String)r;

                // A deferred setRegistered takes priority: the pair is stored now instead of
                // adding the activity listener.
                if (agent.registerPending) {
                    // setRegistered was called and we were not ready, so do it now
                    agent.setRegistered();
                } else if (!(agent.deviceId.equals(agent.preferences.getString("deviceId", null)) &&
                        agent.appId.equals(agent.preferences.getString("appId", null)))) {
                    // This is the first run for this APP_ID/DEVICE_ID pair
                    // Add listener to track when an application shows an Activity to do the link
                    // automatically
                    agent.activityManager.addCurrentActivityListener(agent.activityListener);
                }
            }
        });
    }
}
