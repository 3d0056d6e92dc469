/*
 * Holds the service's per-package appIds, the set of packages with a running session, the device
 * id and the last location, all in one process-wide instance. Every method locks that instance, so
 * readers and writers on different threads see each change whole, and clear() empties all four
 * together.
 */
package com.evriza.capptain;

import android.location.Location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The service's knowledge of its applications: their appIds, the running sessions, the device id
 * and the last location.
 */
public final class SessionRegistry {

	private static final SessionRegistry instance = new SessionRegistry();

	private final Map<String, String> appIds = new HashMap<String, String>();
	/**
	 * A set, so a session started twice for one package is recorded once and a single end forgets
	 * it.
	 */
	private final Set<String> sessions = new HashSet<String>();
	private String deviceId;
	private Location location;

	public static SessionRegistry getInstance() {
		return instance;
	}

	private SessionRegistry() {
	}

	public synchronized void onSessionStarted(String packageName) {
		sessions.add(packageName);
	}

	public synchronized void onSessionEnded(String packageName) {
		sessions.remove(packageName);
	}

	public synchronized boolean hasSession(String packageName) {
		return sessions.contains(packageName);
	}

	public synchronized void register(String packageName, String appId) {
		// Registering a package again replaces its earlier appId.
		appIds.put(packageName, appId);
	}

	public synchronized void unregister(String packageName) {
		appIds.remove(packageName);
	}

	public synchronized String getAppId(String packageName) {
		// Null when the package was never registered or has been unregistered.
		return appIds.get(packageName);
	}

	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public synchronized String getDeviceId() {
		return deviceId;
	}

	public synchronized void setLocation(Location location) {
		this.location = location;
	}

	public synchronized Location getLocation() {
		return location;
	}

	/** Forgets everything (the service is destroyed). */
	public synchronized void clear() {
		appIds.clear();
		sessions.clear();
		deviceId = null;
		location = null;
	}
}
