/*
 * Watches for changes of the current activity and, when browser tracking is enabled for that
 * activity, opens a registration URL in a browser unless the deviceId/appId pair stored in
 * preferences already matches the agent's. It reads and writes package-private fields of the
 * shared CapptainTrackAgent. It removes itself from the activity manager after handling the first
 * tracking-enabled activity.
 */
package com.evriza.capptain.android.sdk.track;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainActivityManager;
import com.evriza.capptain.utils.CapptainUtils;

import java.lang.ref.WeakReference;

final class ActivityTrackListener implements CapptainActivityManager.Listener {
    private CapptainTrackAgent agent;

    ActivityTrackListener(CapptainTrackAgent agent) {
        this.agent = agent;
    }

    public final void onCurrentActivityChanged(WeakReference<Activity> newActivityRef,
                                         String newActivityClassName) {
        Activity activity = newActivityRef.get();
        // The activity may already have been garbage collected; nothing happens and the listener
        // stays registered for the next change.
        if (activity == null) return;

        boolean trackingEnabled;
        Bundle metaData = CapptainUtils.getActivityMetaData(activity);
        // A per-activity meta-data entry overrides the application-wide default read in the agent
        // constructor.
        if (metaData.containsKey("capptain:track:browser:enabled")) {
            trackingEnabled = metaData.getBoolean("capptain:track:browser:enabled");
        } else {
            // Activity did not specify, use global Application setting
            trackingEnabled = agent.browserTrackingEnabled;
        }

        if (trackingEnabled) {
            // Registration is skipped only when preferences hold exactly this deviceId and appId;
            // a change in either one triggers it again. equals is called on agent.deviceId and
            // agent.appId, so both must be set before this listener is added.
            if (!(agent.deviceId.equals(agent.preferences.getString("deviceId", null)) &&
                    agent.appId.equals(agent.preferences.getString("appId", null)))) {
                // Register, using the current activity
                StringBuilder uri = new StringBuilder("http://");
                uri.append("api.tracking.example");
                uri.append("/track/1/register?");
                uri.append("appid=").append(agent.appId);
                uri.append("&deviceid=").append(agent.deviceId);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
                // Remembers which component launched the browser, exposed through
                // getTrackedComponent.
                agent.trackedComponent = activity.getComponentName();
            }

            // Done, remove activity listener
            agent.activityManager.removeCurrentActivityListener(this);
        }
    }
}
