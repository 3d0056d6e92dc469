/*
 * Turns one client package's analytics calls (activities, jobs, events, errors, crashes, app info,
 * messages, locations) into XML elements and sends them through a per-package Channel. Most
 * incoming binder calls go through dispatch, which records the caller's uid and pid, moves the
 * work to the main thread, checks that the uid owns packageName, and logs rather than rethrows
 * runtime failures. A session opens on the first startActivity; endActivity or a crash marks it
 * idle and schedules idle and end tasks on an AlarmScheduler, and a later startActivity cancels
 * them. Running jobs are kept in a per-package SharedPreferences file mapping job name to job id,
 * so endAll can end each one. Lifecycle events replace the State in state with whatever the
 * current state returns, and loadConfig reloads manifest meta-data and sends a new info element
 * when the package version or signature changes.
 */
package com.evriza.capptain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evriza.capptain.android.service.CapptainContext;
import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.android.service.DebugLog2;
import com.evriza.capptain.android.service.Md5Hasher;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One binder per client package: it serves the ICapptainService calls and is the SessionManager
 * handed to its own Channel.
 */
public final class CapptainBinder extends ICapptainService.Stub implements
        SessionManager {

    /**
     * Posted to close this binder once the unbind delay has elapsed.
     */
    final Runnable closeTask = new UnbindTimeoutTask(this);

    /**
     * Ends the session once the session timeout has elapsed.
     */
    private final AlarmTask endTask = new SessionTimeoutTask(this);
    /** Marks the session idle. */
    private final AlarmTask idleTask = new IdleTimeoutTask(this);
    /**
     * Returned by close once every reference is released.
     */
    private final State killedState = new BaseState();
    /**
     * Returned by activate after the registry has been told this binder closed.
     */
    private final State closedState = new BinderClosedState(this);

    /**
     * Returned by resume after the config is reloaded and the channel rebound.
     */
    private final State boundState = new BoundState(this);

    /** Has end of session been defered? */
    boolean sessionIdle = false;

    /**
     * Package-visible, as are unboundState and closeTask, for the code that drives the state
     * transitions.
     */
    final State closingState = new ClosingState(this);

    /**
     * Initial state, assigned by the constructor.
     */
    final State unboundState = new UnboundState(this);

    /**
     * The client-defined session timeout.
     *
     * <pre>
     * <code>
     * // manifest.xml
     * <application>
     *   ...
     *   <meta-data
     *      android:name="capptain:sessionTimeout"
     *      android:value="10000" />
     *   ...
     * </application>
     * </code>
     * </pre>
     */
    long sessionTimeout = Math.max(10000L, 1000L);

    /**
     * Null until checkAppInfo first reads the installed package; a later mismatch with the
     * installed versionCode is treated as an upgrade.
     */
    private Integer versionCode;
    /**
     * MD5 of the info values, set by checkAppInfo and attached as infoid to sessions, jobs,
     * events, errors and crashes; null until the first info element is built.
     */
    private String infoId;
    /**
     * Merged into infoBundle over defaultInfo; replaced through setExtras.
     */
    private Bundle extras;
    /** Key/Value pairs of the info element. */
    private Bundle infoBundle;
    /** Default key/value pairs for building INFO tag. */
    private final Bundle defaultInfo;

    /**
     * Last location reported by onLocation; used by addLocationParam only while lazy area mode is
     * on.
     */
    private LocationInfo lastLocation;
    /** Location id (used in lazy area tagging). */
    private String lastLocationId;

    /**
     * Persisted map from job name to job id, file "capptain.jobs:" plus the package name, so
     * started jobs outlive this binder and can all be ended by endAll.
     */
    private final SharedPreferences jobPrefs;
    /**
     * Runs endTask and idleTask after their delays; set to null by close.
     */
    private AlarmScheduler scheduler;
    /**
     * Returned as is by getDeviceId.
     */
    private final String deviceId;

    /** Package name of the client embedding the capptain binder. */
    final String packageName;

    /** Debug logger. */
    final DebugLog2 logger;
    /**
     * Package signature hash; loadConfig replaces it when the installed signature differs, which
     * also notifies the channel and forces a new info element.
     */
    private String appHash;
    /**
     * Destination of every element built here; set to null by close.
     */
    Channel channel;
    /**
     * Read from the "capptain:locationReport:lazyArea" meta-data flag.
     */
    private boolean lazyArea;
    /**
     * Read from "capptain:persistent" and mirrored into the CapptainService preferences by
     * loadConfig; cleared when the channel closes.
     */
    boolean persistent;
    /**
     * Set once addLocationParam has sent the fallback location, so later elements only carry its
     * id.
     */
    private boolean fallbackSent;
    /**
     * Used by addLocationParam only when no lazy-area location applies.
     */
    private LocationInfo fallbackLocation;
    private String fallbackLocationId;

    /**
     * 32 hex characters from generateId while a session runs, null otherwise; most session checks
     * test this field.
     */
    String sessionId;
    /** Current activity name (tag). */
    String activityName;
    /** Current activity extras (indexation). */
    String activityExtras;

    /**
     * Current lifecycle state; every callback that touches it stores the state the transition
     * returns.
     */
    State state;
    /**
     * dispatch posts work here and then asserts it is on the main thread, so this handler must run
     * on that thread.
     */
    static Handler handler = CapptainContext.getHandler();

    /** Manifest flag indicating whether application info should be sent. */
    private boolean reportPackages;

    /**
     * Intents are wrapped in IntentKey for both add and remove, so removal matches by IntentKey
     * equality, not by Intent identity.
     */
    final Set pendingIntents = new HashSet();

    /**
     * Registers the binder, then releases its references at once, returning the killed state
     * rather than the closed one.
     */
    static State activateAndClose(CapptainBinder binder) {
        // Must run before close, because activate uses registry and close sets it to null; the
        // closed state it returns is dropped.
        binder.activate();
        // The killed state from close is what the caller gets.
        return binder.close();
    }

    /**
     * Posts the close task, waiting at least the session timeout when a
     * session is running.
     */
    static void scheduleClose(CapptainBinder binder) {
        // Default close delay of 30000 ms when no session is running.
        long delay = 30000L;
        if (binder.sessionId != null) {
            // With a session, the delay is never shorter than the session timeout: a timeout of
            // 60000 gives a delay of 60000, a timeout of 10000 keeps 30000, so the binder is not
            // closed before the session's end task is due.
            delay = Math.max(30000L, binder.sessionTimeout);
        }
        // Posts the same closeTask instance each time, which lets the handler remove it by
        // identity.
        handler.postDelayed(binder.closeTask, delay);
    }

    /**
     * Always returns false after clearing the idle flag, so callers can use it in place of a false
     * result.
     */
    static boolean clearSessionIdle(CapptainBinder binder) {
        binder.sessionIdle = false;
        return false;
    }

    /**
     * Field order matters here: registry and channel must be set before loadConfig, which calls
     * channel setters and registry.onStateChanged.
     */
    public CapptainBinder(String packageName,
            String appHash_, String deviceId, Bundle defaultInfo,
            Bundle extras, ChannelFactory channels, BinderRegistry registry)
    {
        this.packageName = packageName;
        this.appHash = appHash_;
        this.logger = new DebugLog2(packageName + ": ");
        this.registry = registry;
        this.state = unboundState;
        this.deviceId = deviceId;
        this.defaultInfo = defaultInfo;
        this.extras = extras;
        final Context context = CapptainContext.getContext();
        // One scheduler namespace per client package, "binder:" plus the package name.
        this.scheduler = new AlarmScheduler(context, "binder:"
                + this.packageName);
        // Private per-package preferences file holding the running jobs.
        this.jobPrefs = context.getSharedPreferences("capptain.jobs:"
                + this.packageName,
                        Context.MODE_PRIVATE);
        // Created with the constructor's appHash; loadConfig may then report a changed signature
        // through onSignatureChanged.
        this.channel = channels.createChannel(packageName, appHash, this);
        // Reads the manifest, sets timeouts and flags, and sends the first info element.
        loadConfig();
    }

    public final String getPackageName() {
        return packageName;
    }

    /** Registry of the binders. */
    BinderRegistry registry;

    /**
     * Records the intent, then lets the current state decide the next one.
     */
    public final void registerIntent(Intent pendingIntent) {
        pendingIntents.add(new IntentKey(pendingIntent));
        state = state.onIntentRegistered();
    }

    /**
     * Removes the matching key, then lets the current state react to the removal.
     */
    public final void unregisterIntent(Intent pendingIntent) {
        pendingIntents.remove(new IntentKey(pendingIntent));
        state = state.onIntentUnregistered();
    }

    public final boolean isReportPackages() {
        return reportPackages;
    }

    public final boolean isLazyArea() {
        return lazyArea;
    }

    /**
     * Stores the current location, sending it right away in lazy area mode.
     *
     * @param currentLocation current location
     * @param locationId unique location id
     */
    public final void onLocation(LocationInfo currentLocation,
            String locationId)
    {
        // Stored in every case, so a later switch to lazy area mode in loadConfig can send it.
        this.lastLocation = currentLocation;
        this.lastLocationId = locationId;
        // In lazy area mode each new location is sent at once; otherwise it only waits for that
        // switch.
        if (lazyArea) {
            sendLocation(lastLocation, lastLocationId);
        }
    }

    /**
     * Define the fall back location to use when no area has been detected
     * and no area is used yet.
     * @param fallbackLocation the fall back location
     * @param id the unique location id
     */
    public final void setFallbackLocation(LocationInfo fallbackLocation,
            String id)
    {
        this.fallbackLocation = fallbackLocation;
        this.fallbackLocationId = id;
    }

    /**
     * Sends a location element for the given location and location id.
     */
    private void sendLocation(LocationInfo location, String id) {
        // Each location element gets a fresh id, the caller's location id and the location text.
        final XmlElement e = new XmlElement("location");
        e.setAttribute("id", generateId());
        e.setAttribute("locid", id);
        e.setText(location.getText());
        // The debug line is built only when debug logging is on.
        if (DebugLog2.enabled) {
            StringBuilder b = new StringBuilder();
            b.append("Location triggered:");
            b.append(" countryCode=").append(location.getCountryCode());
            b.append(" region=").append(location.getRegion());
            b.append(" locality=").append(location.getLocality());
            logger.info(b.toString());
        }
        channel.send(e);
    }

    /**
     * Add the location id if possible.
     * @param e XML element for adding location
     */
    private void addLocationParam(XmlElement e) {
        // Precedence: with lazy area on and a known location, its id is used; else a fallback
        // location is sent once and its id used; else no locid is added. For example, lazy area
        // off with a fallback set: the first call sends the fallback and tags the element, later
        // calls only tag it.
        if (lastLocation != null && lazyArea) {
            e.setAttribute("locid", lastLocationId);
        } else if (fallbackLocation != null) {
            if (!fallbackSent) { // send the fall back location if needed
                sendLocation(fallbackLocation, fallbackLocationId);
                fallbackSent = true;
            }
            // add fall back location id to element
            e.setAttribute("locid", fallbackLocationId);
        }
    }

    /**
     * Called directly, not through dispatch, so it runs on the caller's thread.
     */
    public final void sendCrash(String exceptionClassName,
            String msg, String stackTrace)
    {
        // Crash id is the MD5 of the class name followed by the message, or of the class name
        // alone when the message is null, so repeated crashes of the same type and message share
        // one crashid.
        final String crashid = Md5Hasher.hash(
                (msg != null) ? exceptionClassName + msg
                        : exceptionClassName);
        final XmlElement e = new XmlElement("crash");
        e.setAttribute("id", generateId());
        e.setAttribute("infoid", infoId);
        e.setAttribute("sid", sessionId);
        e.setAttribute("crashid", crashid);
        // The stack trace is set as raw text, not escaped text.
        e.setRawText(stackTrace);
        logger.info("Crash triggered:\n" + stackTrace);
        channel.send(e);
        // A crash during an active, non-idle session starts the idle timer, so the session ends
        // after the timeout unless another activity starts.
        if (sessionId != null && !sessionIdle) {
            startIdleTimer();
        }
    }

    /**
     * The state transition runs first; persistent is cleared afterwards for this binder only,
     * without touching the stored preference.
     */
    public final void onChannelClosed() {
        state = state.onChannelClosed();
        this.persistent = false;
    }

    public final void kill() {
        // The current state decides what killing means and which state follows.
        state = state.kill();
    }

    final State activate() {
        // Tells the registry this binder is closed.
        registry.onBinderClosed(this);
        return closedState;
    }

    /**
     * Removes all references held by the binder.
     *
     * @return killed state
     */
    final State close() {
        // Drops registry, channel and scheduler so this binder holds none of them; any later
        // method that needs them would find null.
        registry = null;
        channel = null;
        scheduler = null;
        return killedState;
    }

    final State resume() {
        // Reloads manifest settings first, since they may have changed, then rebinds the channel
        // that uses them.
        loadConfig();
        channel.rebind();
        return boundState;
    }

    /**
     * Send the end of session and reset the session state.
     */
    final void endSession() {
        // The element reads sessionId, so it must be built before the session fields are cleared
        // below.
        final XmlElement e = new XmlElement("endSession");
        e.setAttribute("sid", sessionId);
        addLocationParam(e);
        logger.info("Session ended");
        channel.send(e);
        // Tells the shared SessionRegistry this package has no session any more.
        SessionRegistry.getInstance().onSessionEnded(packageName);
        sessionId = null;
        activityName = null;
        activityExtras = null;
        // Clearing the idle flag stops a later startActivity from trying to resume a session that
        // no longer exists.
        sessionIdle = false;
    }

    /**
     * Send the end of a job.
     *
     * @param jobid the id of the job.
     */
    private void sendEndJob(String jobid) {
        // Ends a job by id, with the same location tagging as other elements.
        final XmlElement e = new XmlElement("endJob");
        e.setAttribute("jobid", jobid);
        addLocationParam(e);
        channel.send(e);
    }

    /**
     * End current session and all jobs.
     */
    private void endAll() {
        // Pending idle and end tasks are cancelled before the session ends, so they do not fire
        // later against a cleared session.
        if (sessionId != null) {
            if (idleTask.isScheduled()) {
                idleTask.cancel();
            }
            if (endTask.isScheduled()) {
                endTask.cancel();
            }
            endSession();
        }
        // Each entry maps a job name to its job id; every stored job gets an endJob element.
        for (Map.Entry<String, ?> job : jobPrefs.getAll().entrySet()) {
            logger.info("Job " + (String) job.getKey() + " ended");
            sendEndJob(job.getValue().toString());
        }
        // commit writes synchronously, so the file is empty before this method returns.
        jobPrefs.edit().clear().commit();
    }

    /**
     * Runs the action on the main thread after checking the caller, runtime
     * exceptions are only logged.
     */
    private void dispatch(final Runnable action) {
        // Caller uid and pid are read here, on the incoming binder thread, because a posted
        // runnable on the main thread would see this process's own ids instead.
        try {
            final int pid = getCallingPid();
            final int uid = getCallingUid();
            // Already on the main thread: check and run inline.
            if (Thread.currentThread() == CapptainContext.getMainThread()) {
                checkCaller(uid, pid);
                action.run();
            } else {
                // From a binder thread: the check and the action are posted together and run later
                // on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkCaller(uid, pid);
                            action.run();
                        } catch (RuntimeException e) {
                            logger.error(e.getMessage());
                            // A failed future is cancelled so a thread blocked in getInfo returns.
                            cancelIfFuture(action);
                        }
                    }
                });
            }
        } catch (RuntimeException e) {
            // Failures before posting, including one from an inline run, are handled the same way.
            logger.error(e.getMessage());
            cancelIfFuture(action);
        }
    }

    /**
     * Cancels the action when it is a future that will not run, so waiting callers return.
     */
    private static void cancelIfFuture(Runnable action) {
        // cancel(false) makes a pending get() throw, which getInfo catches; other runnables are
        // left alone.
        if (action instanceof FutureTask) {
            ((FutureTask<?>) action).cancel(false);
        }
    }

    /**
     * Must run on the main thread, as the assertion requires.
     */
    private void checkCaller(int uid, int pid) {
        Assert.assertEquals(CapptainContext.getMainThread(),
                Thread.currentThread());
        // Checks that the caller process belongs to application package
        final Context context = CapptainContext.getContext();
        // A uid can map to several packages; the caller passes if any of them is this binder's
        // package.
        final String[] packages = context.getPackageManager()
                .getPackagesForUid(uid);
        for (String pckage : packages) {
            if (pckage.equals(packageName)) {
                return;
            }
        }
        // Caught and logged by dispatch, so the call is dropped.
        final String s = "Invalid caller pid=" + pid + " uid=" + uid;
        throw new SecurityException(s);
    }

    /**
     * Called from the constructor and from resume; needs channel and registry to be set.
     */
    private void loadConfig() {
        final Context context = CapptainContext.getContext();
        Bundle metaData = null;
        String currentHash = null;
        try {
            // metaData is null when the application declares no meta-data.
            metaData = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA).metaData;
            // Signature hash used below to detect a re-signed package.
            currentHash = CapptainContext
                    .getPackageSignature(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            final String txt = "Cannot retrieve application info for "
                    + packageName;
        }
        // An empty Bundle makes every lookup below fall back to its default.
        if (metaData == null) {
            metaData = new Bundle();
        }

        // location aware configuration
        reportPackages = metaData.getBoolean("capptain:reportPackages",
                false);
        // Read into a local first so the old lazyArea value can still be compared below.
        boolean lazyArea_ = metaData.getBoolean(
                "capptain:locationReport:lazyArea", false);
        // Only the off-to-on change sends the stored location; one that stays on, or turns off,
        // sends nothing.
        if (!lazyArea && lazyArea_ && lastLocation != null) {
            /*
             * Lazy area has just been enabled, send the last known location.
             */
            sendLocation(lastLocation, lastLocationId);
        }
        lazyArea = lazyArea_;

        // Read as an int in milliseconds with a default of 10000.
        final long sessionTimeout1 = metaData.getInt(
                "capptain:sessionTimeout", 10000);
        // A negative value falls back to 10000, and the next line floors the result at 1000: -5
        // gives 10000, 500 gives 1000, 20000 stays 20000.
        if (sessionTimeout1 < 0) {
            sessionTimeout = 10000L;
        } else {
            sessionTimeout = sessionTimeout1;
        }
        sessionTimeout = Math.max(1000L, sessionTimeout);
        // Burst threshold, default 0, passed straight to the channel.
        final long burstThreshold = metaData.getInt(
                "capptain:burstThreshold", 0);
        channel.setBurstThreshold(burstThreshold);
        // Connection delay, default 0, passed straight to the channel.
        final long connectionDelay = metaData.getInt(
                "capptain:connection:delay", 0);
        channel.setConnectionDelay(connectionDelay);
        persistent = metaData.getBoolean("capptain:persistent",
                false);
        // The CapptainService preferences keep one key per persistent package with an empty value;
        // a non-persistent package's key is removed.
        SharedPreferences prefs = CapptainContext
                .getContext().getSharedPreferences(
                        CapptainService.class.getName(),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (persistent) {
            editor.putString(packageName, "");
        } else {
            editor.remove(packageName);
        }
        // Synchronous write, done before the registry is notified of the change.
        editor.commit();
        // The registry is notified after the persistence record is up to date.
        registry.onStateChanged();

        // A null currentHash, as when the package lookup fails, counts as the same signature.
        boolean sameSignature = true;
        if (currentHash != null && !appHash.equals(currentHash)) {
            appHash = currentHash;
            sameSignature = false;
            channel.onSignatureChanged(currentHash);
        }
        // A changed signature forces a new info element; otherwise only a version change does.
        checkAppInfo(sameSignature);
    }

    /**
     * Builds and sends the info element when it may have changed; returns quietly if the package
     * is no longer installed.
     */
    private void checkAppInfo(boolean sameSignature) {
        if (sameSignature) {
            final String s = packageName + " check for app info upgrade";
        }
        final Context context = CapptainContext.getContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().
                getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Rebuilds on a changed signature, on the first call, or when the installed versionCode
        // differs from the stored one.
        if (!sameSignature || versionCode == null
                || packageInfo.versionCode != versionCode)
        {
            // Only an upgrade of the same signed package ends the running session and jobs; the
            // first call and forced rebuilds do not.
            if (sameSignature && versionCode != null) {
                endAll();
            }
            versionCode = packageInfo.versionCode;
            // Defaults are copied first, extras override them, and the version code and name
            // override both.
            infoBundle = new Bundle(defaultInfo);
            infoBundle.putAll(extras);
            infoBundle.putInt("applicationVersionCode", versionCode);
            infoBundle.putString("applicationVersionName",
                    packageInfo.versionName);
            // The info id hashes the values only, in the Bundle's key iteration order; keys do not
            // take part.
            StringBuilder sbInfoId = new StringBuilder();
            for (String key : infoBundle.keySet()) {
                sbInfoId.append(infoBundle.get(key));
            }
            infoId = Md5Hasher.hash(sbInfoId.toString());
            // Each info element gets a fresh element id but carries the content-derived infoid.
            XmlElement e = new XmlElement("info");
            e.setAttribute("id", generateId());
            e.setAttribute("infoid", infoId);
            String info_txt = BundleSerializer.serialize(infoBundle);
            e.setRawText(info_txt);
            channel.send(e);
        }
    }

    /**
     * Builds ids for elements, sessions and jobs from a random UUID.
     */
    static String generateId() {
        UUID uidKey = UUID.randomUUID();
        String key = uidKey.toString();
        // Remove - in the key String, 36 char => 32 char
        key = key.replaceAll("-", "");
        return key;
    }

    /*
     * SessionService methods activity lifecycle.
     */

    @Override
    public final void startActivity(final String activity,
            final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // An empty name is rejected, while null is accepted and logged as the default
                // activity.
                if (("").equals(activity))
                {
                    throw new IllegalArgumentException(
                            "Activity name cannot be empty");
                }
                // An idle session is resumed by a new activity.
                if (sessionIdle) {
                    logger.debug("Session resumed");
                    if (idleTask.isScheduled()) {
                        idleTask.cancel();
                    }
                    // Cancelled without a scheduled check, unlike idleTask.
                    endTask.cancel();
                    sessionIdle = false;
                }
                // The first activity with no session opens one with a new session id.
                if (sessionId == null) {
                    sessionId = generateId();
                    final XmlElement elem = new XmlElement(
                            "startSession");
                    // The session is tagged with the current infoid, which checkAppInfo may later
                    // replace.
                    elem.setAttribute("infoid", infoId);
                    elem.setAttribute("sid", sessionId);
                    channel.send(elem);
                    if (activity == null) {
                        logger
                                .info("Session started (default activity)");
                    } else {
                        logger.info("Session started");
                    }
                    SessionRegistry.getInstance().onSessionStarted(packageName);
                }
                // Properties are serialized here so they can be compared with the current activity
                // extras.
                final String properties_txt = (properties == null) ? null
                        : BundleSerializer
                                .serialize(properties);
                // String.valueOf turns null into "null", so null names or properties compare
                // equal; an activity element is sent only when the name or serialized properties
                // change, so calling startActivity("Main", null) twice sends one element.
                if (!String.valueOf(activity).equals(
                        String.valueOf(activityName))
                        || !String
                                .valueOf(properties_txt)
                                .equals(
                                        String
                                                .valueOf(activityExtras)))
                {
                    activityName = activity;
                    activityExtras = properties_txt;
                    final XmlElement e = new XmlElement("activity");
                    e.setAttribute("id", generateId());
                    e.setAttribute("sid", sessionId);
                    e.setAttribute("name", activity);
                    e.setBundle(properties);
                    String msg = "Activity '"
                            + (activity != null ? activity
                                    : "default") + "' started";
                    logger.info(msg);
                    channel.send(e);
                }
            }
        });
    }

    @Override
    public final void endActivity() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Both failures are only logged by dispatch; the client sees no error.
                if (sessionId == null) {
                    throw new IllegalStateException(
                            "Cannot end activity, no activity started");
                } else if (sessionIdle) {
                    throw new IllegalStateException(
                            "Activity already ended (session is idle),"
                                    + " this is not an error if you see"
                                    + " this when leaving a tab activity.");
                }
                // Marks the session idle and schedules its end.
                startIdleTimer();
            }
        });
    }

    /**
     * Called by endActivity and by sendCrash. With a sessionTimeout of 10000, the session turns
     * idle after 1000 ms and ends after 10000 ms unless startActivity cancels both tasks.
     */
    final void startIdleTimer() {
        /*
         * The session ends when the session timeout is finished, unless a
         * new activity is started meanwhile.
         */
        // sessionIdle is set at once, but the idle task runs 1000 ms later; a startActivity in
        // between cancels both tasks.
        scheduler.scheduleTask(endTask, sessionTimeout);
        // Set before the idle task runs, so a second endActivity in the meantime is rejected.
        sessionIdle = true;
        // The session becomes idle 1 second later
        scheduler.scheduleTask(idleTask, 1000L);
        logger
                .debug("Session will be idle in 1000 ms");
        logger.debug("Session will be ended in "
                + sessionTimeout + " ms");
    }

    /**
     * Start the job.
     *
     * @param jobName the name identifying the job.
     */
    @Override
    public final void startJob(final String jobName, final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // A null name is rejected and the job is not recorded.
                if (jobName == null) {
                    throw new IllegalArgumentException(
                            "null name not allowed");
                }
                // Every start gets a new job id; starting the same name again overwrites the
                // stored id, so a later endJob ends only the latest one.
                final String jobid = generateId();
                final XmlElement e = new XmlElement("startJob");
                e.setAttribute("infoid", infoId);
                e.setAttribute("jobid", jobid);
                e.setAttribute("name", jobName);
                e.setBundle(properties);
                // Saved before sending, so the job can be ended or tagged even across restarts.
                jobPrefs.edit().putString(jobName, jobid).commit();
                logger.info("Job '" + jobName + "' started");
                channel.send(e);
            }
        });
    }

    @Override
    public final void endJob(final String jobName) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Unknown or already ended names are rejected through dispatch's logging.
                String jobid = jobPrefs.getString(jobName, null);
                if (jobid == null) {
                    String msg = "Cannot end job '" + jobName
                            + "' : not started";
                    throw new IllegalArgumentException(msg);
                }
                // The entry is removed before endJob is sent, so a second endJob for the same name
                // fails.
                jobPrefs.edit().remove(jobName).commit();
                logger.info("Job '" + jobName + "' ended");
                sendEndJob(jobid);
            }
        });
    }

    @Override
    public final void sendEvent(final String eventName,
            final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (eventName == null) {
                    throw new IllegalArgumentException(
                            "null name not allowed");
                }
                // A plain event carries no sid or jobid, only the infoid and location tag.
                XmlElement e = new XmlElement("event");
                e.setAttribute("id", generateId());
                e.setAttribute("infoid", infoId);
                addLocationParam(e);
                e.setAttribute("name", eventName);
                e.setBundle(properties);
                logger.info("Event '" + eventName + "' triggered");
                channel.send(e);
            }
        });
    }

    @Override
    public final void sendSessionEvent(final String eventName,
            final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (eventName == null) {
                    throw new IllegalArgumentException(
                            "null name not allowed");
                }
                // Session events need a running session; an idle one still qualifies because
                // sessionId stays set.
                if (sessionId == null) {
                    throw new IllegalStateException(
                            "Cannot send session event: session not started");
                }
                XmlElement e = new XmlElement("event");
                e.setAttribute("id", generateId());
                e.setAttribute("infoid", infoId);
                addLocationParam(e);
                e.setAttribute("sid", sessionId);
                e.setAttribute("name", eventName);
                e.setBundle(properties);
                logger.info("Event '" + eventName
                        + "' (for Session) triggered");
                channel.send(e);
            }
        });
    }

    @Override
    public final void sendJobEvent(final String eventName,
            final String jobName, final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // The job must be stored in jobPrefs; its id tags the event.
                String jobid = jobPrefs.getString(jobName, null);
                if (jobid == null) {
                    final String err = "Cannot send job event,"
                            + " no such job: '" + jobName + "'";
                    throw new IllegalArgumentException(err);
                }
                XmlElement e = new XmlElement("event");
                e.setAttribute("id", generateId());
                e.setAttribute("infoid", infoId);
                addLocationParam(e);
                e.setAttribute("jobid", jobid);
                e.setAttribute("name", eventName);
                e.setBundle(properties);
                logger.info("Event '" + eventName
                        + "' (for Job '" + jobName + "') triggered");
                channel.send(e);
            }
        });
    }

    @Override
    public final void sendError(final String errorName,
            final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (errorName == null) {
                    throw new IllegalArgumentException(
                            "null name not allowed");
                }
                // Application-level error, tagged like a plain event.
                XmlElement e = new XmlElement("error");
                e.setAttribute("id", generateId());
                e.setAttribute("infoid", infoId);
                addLocationParam(e);
                e.setAttribute("name", errorName);
                e.setBundle(properties);
                logger.info("Error '" + errorName + "' triggered");
                channel.send(e);
            }
        });
    }

    @Override
    public final void sendSessionError(final String errorName,
            final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (errorName == null) {
                    throw new IllegalArgumentException(
                            "null name not allowed");
                }
                // Same session requirement as sendSessionEvent.
                if (sessionId == null) {
                    throw new IllegalStateException(
                            "Cannot send session error: session not started");
                }
                XmlElement e = new XmlElement("error");
                e.setAttribute("id", generateId());
                e.setAttribute("infoid", infoId);
                addLocationParam(e);
                e.setAttribute("sid", sessionId);
                e.setAttribute("name", errorName);
                e.setBundle(properties);
                logger.info("Error '" + errorName + "' (for Session) triggered");
                channel.send(e);
            }
        });
    }

    @Override
    public final void sendJobError(final String errorName,
            final String jobName, final Bundle properties)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (errorName == null) {
                    throw new IllegalArgumentException(
                            "null name not allowed");
                }
                // Same job lookup as sendJobEvent.
                String jobid = jobPrefs.getString(jobName, null);
                if (jobid == null) {
                    final String err = "Cannot send job error,"
                            + " no such job: '" + jobName + "'";
                    throw new IllegalArgumentException(err);
                }
                XmlElement e = new XmlElement("error");
                e.setAttribute("id", generateId());
                e.setAttribute("infoid", infoId);
                addLocationParam(e);
                e.setAttribute("jobid", jobid);
                e.setAttribute("name", errorName);
                e.setBundle(properties);
                logger.info("Error '" + errorName + "' (for Job '" + jobName + "') triggered");
                channel.send(e);
            }
        });
    }

    @Override
    public final void sendXMPPMessage(final Bundle properties) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // A message without a "to" key is rejected.
                if (!properties.containsKey("to")) {
                    String msg = "sendMessage: missing 'to' parameter";
                    throw new IllegalArgumentException(msg);
                }
                XmppMessage msg = new XmppMessage(
                        properties.getString("to"));
                msg.setId(properties.getString("id"));
                msg.setSubject(
                        properties.getString("subject"));
                msg.setThread(properties
                        .getString("thread"));
                msg.setBody(properties.getString("body"));
                // An unknown or missing type leaves the message with no type.
                try {
                    msg.setType(XmppMessage.MessageType.fromString(properties
                            .getString("type")));
                } catch (RuntimeException e) {
                    /*
                     * Ignore, a bad String type is the same thing than no type.
                     */
                }
                Bundle extensions = properties
                        .getBundle("extensions");
                if (extensions != null) {
                    // Each extension string is parsed; one parse failure rejects the whole
                    // message, so nothing is sent.
                    for (String key : extensions.keySet()) {
                        // Parsing validates the extension
                        try {
                            msg.addExtension(new XmlElementReader(extensions
                                    .getString(key)));
                        } catch (XmlPullParserException e) {
                            throw new IllegalArgumentException(e);
                        } catch (IOException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                }
                // Sent through the channel's message path, not as an XmlElement.
                channel.sendMessage(msg);
            }
        });
    }

    /**
     * Send a message to the specified target device.
     *
     * @param target the target device.
     * @param appVersion the target app.
     * @param msg the message to send.
     */
    @Override
    public final void sendMessageToDevice(final String target,
            final String appVersion, final String msg) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Forwarded as is after the caller check.
                channel.sendToDevice(target, appVersion, msg);
            }
        });
    }

    @Override
    public final String getDeviceId() {
        // Returned directly, without dispatch or a caller check.
        return deviceId;
    }

    /**
     * Send Application Info information.
     *
     * @param information key value pairs
     */
    @Override
    public final void sendAppInfo(final Bundle information) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // The app info is sent as serialized raw text with no id or infoid attribute.
                XmlElement appInfoElement = new XmlElement("appInfo");
                String information_txt = BundleSerializer
                        .serialize(information);
                appInfoElement.setRawText(information_txt);
                logger.info("Application Info triggered: "
                        + information_txt);
                channel.send(appInfoElement);
            }
        });
    }

    @Override
    public final Bundle getInfo() {
        final Bundle result = new Bundle();
        // The copy runs on the main thread through dispatch. If dispatch drops it because the
        // caller check fails, the future is cancelled and get() returns through the catch.
        FutureTask<Bundle> future = new FutureTask<Bundle>(new Runnable() {
            @Override
            public void run() {
                result.putAll(infoBundle);
            }
        }, result);
        // A caller on the main thread runs the copy inline, so get() below returns at once.
        dispatch(future);
        Bundle future_result;
        try {
            // Blocks the binder thread until the main thread has run the copy.
            future_result = future.get();
        } catch (Exception e) {
            // On cancellation, interruption or failure, the result is returned as filled so far,
            // possibly empty.
            future_result = result;
        }
        return future_result;
    }

    @Override
    public final void sendC2DMRegistrationId(final String registrationId) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Both null and empty ids are rejected.
                if (TextUtils.isEmpty(registrationId)) {
                    throw new IllegalArgumentException(
                            "registrationId must not be empty.");
                }
                channel.sendC2DMRegistrationId(registrationId);
            }
        });
    }

    @Override
    public final void sendReachFeedback(final String kind,
            final String contentid, final String status, final Bundle extras)
    {
        dispatch(new Runnable() {
            @Override
            public void run() {
                // Reach feedback has no id, infoid or location tag.
                XmlElement e = new XmlElement("reach");
                e.setAttribute("kind", kind);
                e.setAttribute("contentid", contentid);
                e.setAttribute("status", status);
                String extras_txt = null;
                // Extras are optional; without them the element has no text.
                if (extras != null) {
                    extras_txt = BundleSerializer.serialize(extras);
                    e.setRawText(extras_txt);
                }
                logger.info("Reach feedback: kind=" + kind + " " +
                        "contentid=" + contentid + " status="
                        + status + " extras=" + extras_txt);
                channel.send(e);

            }
        });
    }

    @Override
    public final void onChannelUnboundAndFlushed() {
        // The current state decides the next one once the channel is unbound and flushed.
        state = state.onChannelUnboundAndFlushed();
    }

    /**
     * Called directly, without dispatch.
     */
    public final void setExtras(Bundle extras) {
        this.extras = extras;
        // Forces a new info element to be sent
        checkAppInfo(false);
    }

    public final void endPending() {
        // Ends the session and every stored job at once.
        endAll();
    }

    @Override
    protected final void finalize() {
        final String s = "finalize() " + this + " (" + packageName + ")";
    }

}
