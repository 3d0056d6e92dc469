/*
 * Runs an Android service that keeps one CapptainBinder per client application package and shares
 * a device ID, device info, network state and location data among them. The package comes from the
 * host of the data URI on a bind or start intent. onCreate builds the shared state, the channel
 * factory and the heartbeat scheduler, then recreates binders for package names stored in
 * preferences. Binders report closing and reopening through the callback methods, and the service
 * stops itself once every binder is closed, or when no binder appears within 30 seconds. Location
 * fixes from the network provider are geocoded in the background, an IP-based country lookup
 * serves as fallback, and each result is pushed to every binder, including binders created later.
 */
package com.evriza.capptain.android.service;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evriza.capptain.Capptain;
import com.evriza.capptain.CapptainBinder;
import com.evriza.capptain.CapptainServiceCallback;
import com.evriza.capptain.ChannelFactory;
import com.evriza.capptain.GeoLocation;
import com.evriza.capptain.SessionRegistry;
import com.evriza.capptain.SimpleJson;
import com.evriza.capptain.utils.CapptainUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import junit.framework.Assert;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Receivers for connectivity, shutdown and media mount keep the shared fields current; all work
 * runs on the main thread except the doInBackground parts of the two tasks.
 */
public final class CapptainService extends Service implements HeartbeatScheduler.Listener, CapptainServiceCallback
{
	/**
	 * Incremented in onCreate, decremented in onDestroy and passed to each new ChannelFactory.
	 */
	private static int instanceCount = 0;

	private Map binders;
	/**
	 * Package name to binder for binders that reported closure; the service stops when its size
	 * equals the size of binders.
	 */
	private Map closedBinders; // Subset of binders map.
	private String deviceId;
	private Bundle deviceInfo;
	private ChannelFactory channelFactory;
	private HeartbeatScheduler heartbeatScheduler;

	private ConnectivityReceiver connectivityReceiver;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private boolean networkConnected;
	/**
	 * Replaced by a new Bundle on every updateNetworkInfo call, so a caller holding the previous
	 * reference can compare old and new.
	 */
	private Bundle networkInfoBundle;

	private boolean hasWakeLockPermission;
	private WifiManager.WifiLock wifiLock;

	private MediaMountReceiver mediaMountReceiver;
	private boolean started;
	private LocationManager locationManager;
	private GeocodeTask geocodeTask;
	private PendingIntent pendingLocationIntent;
	/**
	 * Set once a location subscription is attempted and cleared only by stopLocationUpdates, so
	 * refreshState never subscribes twice.
	 */
	private boolean locationRequested;
	/**
	 * Timestamp of the newest fix sent to geocoding; starts at 0, so the first fix with a positive
	 * time is always accepted.
	 */
	private long lastLocationTime;
	private GeoLocation lastLocation;
	/**
	 * Holds the MD5 hash of the geocoded GeoLocation key, not a raw country code; it is compared
	 * to decide whether binders must be told.
	 */
	private String lastLocationCountry;
	private IpCountryTask ipCountryTask;
	private String locationAction;
	private Runnable stopRunnable;
	private GeoLocation fallbackLocation;
	private String fallbackLocationId;
	private ShutdownReceiver shutdownReceiver;
	private ServiceBroadcaster serviceBroadcaster;
	/**
	 * When non-empty, requestIpCountry does nothing because the carrier already gives the country.
	 */
	private String carrierCountry;

	@Override
	public final void onCreate()
	{
		instanceCount++;

		// Check API declaration in manifest.
		try
		{
			// metaData is null when the service declares no meta-data, and any failed assertion
			// throws AssertionFailedError, so onCreate aborts before any other setup.
			Bundle metaData = getPackageManager().getServiceInfo(new ComponentName(this, CapptainService.class),
					PackageManager.GET_META_DATA).metaData;
			Assert.assertNotNull("Missing API level and API ID in AndroidManifest.xml", metaData);
			Assert.assertEquals("Declared API level must match service implementation, " +
					"you MUST correct it in your AndroidManifest.xml",
					Capptain.API_LEVEL, metaData.getInt("capptain:api:level"));
			Assert.assertEquals("Declared API ID must match service implementation, " +
					"you MUST correct it in your AndroidManifest.xml",
					"b6a5b1113175bf391e442a8653876b84", metaData.getString("capptain:api:id"));
		}
		catch(PackageManager.NameNotFoundException shoudNotHappen)
		{
		}

		// Helpers.
		CapptainContext.init(getApplicationContext());
		binders = new HashMap();
		closedBinders = new HashMap();

		// Device info.
		deviceInfo = new Bundle();
		deviceInfo.putString("firmwareVersion", Build.VERSION.RELEASE);
		// SDK is the string form of the API level, for example "8" stored as the integer 8.
		deviceInfo.putInt("androidAPILevel", Integer.parseInt(Build.VERSION.SDK));
		deviceInfo.putString("firmwareName", Build.ID);
		deviceInfo.putString("phoneModel", Build.MODEL);
		deviceInfo.putString("phoneBrand", Build.BRAND);
		try
		{
			// Read through reflection so that a lookup failure only leaves phoneManufacturer out
			// of the bundle.
			Field mf = Build.class.getDeclaredField("MANUFACTURER");
			deviceInfo.putString("phoneManufacturer", mf.get(null).toString());
		}
		catch(Exception ignored)
		{}
		deviceInfo.putString("locale", Locale.getDefault().getLanguage());
		// Offset from milliseconds to minutes.
		int timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		// Example: an offset of 3600000 ms becomes 3600000 / 60 = 60000, then 60000 / 1000 = 60
		// minutes; negative offsets divide the same way.
		timeZoneOffset /= 60;
		timeZoneOffset /= 1000;
		deviceInfo.putInt("timeZoneOffset", timeZoneOffset);
		deviceInfo.putString("servicePackage", CapptainContext.getContext().getPackageName());
		deviceInfo.putString("serviceVersion", "1.9.0");

		// Connectivity.
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// binders must already exist because updateNetworkInfo may call requestIpCountry, which
		// reads binders; while it is empty the request returns early.
		updateNetworkInfo();

		// Device identification.
		deviceId = resolveDeviceId();

		// Init channel factory.
		serviceBroadcaster = new ServiceBroadcaster();
		channelFactory = new ChannelFactory(deviceId, instanceCount, deviceInfo, serviceBroadcaster);

		// Init heartbeat scheduler.
		heartbeatScheduler = new HeartbeatScheduler(channelFactory, this);

		// Signal the initial network state to channel factory.
		channelFactory.setNetworkState(networkConnected, networkInfoBundle);

		// Wifi lock.
		hasWakeLockPermission = checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK)
			== PackageManager.PERMISSION_GRANTED;
		if(hasWakeLockPermission)
		{
			// The lock exists only when WAKE_LOCK is granted, and onDestroy releases it under the
			// same condition.
			wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "capptain-service");
			if(hasWakeLockPermission && !wifiLock.isHeld()) wifiLock.acquire();
		}
		connectivityReceiver = new ConnectivityReceiver();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Unique per host package; used as the action of the location PendingIntent and matched in
		// onStart to tell fixes apart from other intents.
		locationAction = getPackageName() + ".ON_LOCATION_CHANGED";

		// Register device ID.
		SessionRegistry.getInstance().setDeviceId(deviceId);

		// Recreate binders of stored application packages, forget removed applications.
		shutdownReceiver = new ShutdownReceiver();
		registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
		SharedPreferences sharedPreferences = getSharedPreferences(CapptainService.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each preference key is a client package name; the values are not read here.
		for(Object appPackageAsObject : sharedPreferences.getAll().keySet())
		{
			String appPackage = (String)appPackageAsObject;
			// A null binder means the package signature could not be found, so its key is dropped
			// from preferences.
			CapptainBinder binder = getOrCreateBinder(appPackage);
			if(binder == null)
			{
				// Application has been removed.
				editor.remove(appPackage);
			}
		}
		editor.commit();

		// Asynchronous stop in case of no initial Capptain activity.
		stopRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Runs 30 s after creation and stops the service only if no binder has been
				// created; getOrCreateBinder removes this callback when it creates one.
				if(binders.isEmpty()) stopSelf();
			}
		};
		CapptainContext.getHandler().postDelayed(stopRunnable, 30L * 1000L);
	}

    @Override
    public final void onDestroy()
    {
		// Cancelled before teardown so its onPostExecute does not touch binders after they are
		// cleared.
		if(ipCountryTask != null)
		{
			ipCountryTask.cancel(true);
			ipCountryTask = null;
		}

    	stopLocationUpdates();

    	for(Iterator iterator = binders.values().iterator(); iterator.hasNext();)
    	{
			CapptainBinder binder = (CapptainBinder)iterator.next();
    		// Each binder is killed before the maps are cleared; closedBinders holds no binder
    		// that is not also in binders.
    		binder.kill();
    	}
		binders.clear();
		closedBinders.clear();

		heartbeatScheduler.shutdown();
		channelFactory.shutdown();

		// Both receivers were registered unconditionally in onCreate; the media receiver is
		// registered only on one device ID path, hence the null-checking helper.
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(shutdownReceiver);

    	unregisterMediaReceiver();

		if(hasWakeLockPermission)
		{
			wifiLock.release();
		}

		ServiceState.clear();

		instanceCount--;
	}

	@Override
	public final void onStart(Intent intent, int startId)
	{
		// Three kinds of start intent: a location fix for geocoding, any other intent carrying a
		// location that goes straight to SessionRegistry, and a crash report tied to a client
		// package.
		if(intent != null)
		{
			if(locationAction != null && locationAction.equals(intent.getAction()))
			{
				Location location = (Location)intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
				if(location != null) onNewLocation(location);
			}
			else if(intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED))
			{
				Location location = (Location)intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
				if(location != null) SessionRegistry.getInstance().setLocation(location);
			}
			else
			{
				String packageName = packageFromIntent(intent);
				if(packageName != null)
				{
					CapptainBinder binder = getOrCreateBinder(packageName);
					if(binder != null)
					{
						// Synchronous processing of crash.
						String type = intent.getStringExtra("com.evriza.capptain.intent.extra.CRASH_TYPE");
						String location = intent.getStringExtra("com.evriza.capptain.intent.extra.CRASH_LOCATION");
						String stackTrace = intent.getStringExtra("com.evriza.capptain.intent.extra.CRASH_STACK_TRACE");
						// The crash location may be null; type and stack trace are both required.
						if(type != null && stackTrace != null)
						{
							// Register an intent while sending the crash.
							Intent intent1 = new Intent(this, CapptainService.class);
							// A fresh intent is registered so the binder counts a client while the
							// crash is sent synchronously.
							binder.registerIntent(intent1);

							binder.sendCrash(type, location, stackTrace);

							// Unregister to disconnect.
							binder.unregisterIntent(intent1);
						}
					}
				}
			}
			// Set for any non-null intent, including location deliveries, so onBind does not start
			// the service again.
			started = true;
		}
	}

	@Override
	public final IBinder onBind(Intent intent)
	{
		// A null return refuses the bind when the intent has no package or the package cannot be
		// resolved.
		CapptainBinder binder = null;
		String packageName = packageFromIntent(intent);
		if(packageName != null)
		{
			binder = getOrCreateBinder(packageName);
			if(binder != null) binder.registerIntent(intent);
		}
		if(binder != null)
		{
			// Start the service if not started yet.
			if(!started) startService(new Intent(this, CapptainService.class));

			// Request IP based country on first binder.
			if(binders.size() == 1) requestIpCountry();

			// Notify.
			serviceBroadcaster.notifyConnected(binder.getPackageName());
		}
		return binder;
	}

	/**
	 * Only already known binders are re-registered; onRebind never creates one.
	 */
	@Override
	public final void onRebind(Intent intent)
	{
		String packageName = packageFromIntent(intent);
		if(packageName != null)
		{
			CapptainBinder binder = (CapptainBinder)binders.get(packageName);
			if(binder != null)
			{
				binder.registerIntent(intent);

				// Notify.
				serviceBroadcaster.notifyConnected(packageName);
			}
		}
	}

	@Override
	public final boolean onUnbind(Intent intent)
	{
		String packageName = packageFromIntent(intent);
		if(packageName != null)
		{
			// Ask to unregister given intent.
			CapptainBinder binder = (CapptainBinder)binders.get(packageName);
			if(binder != null) binder.unregisterIntent(intent);
		}
		// Returning true makes Android call onRebind instead of onBind for later binds of the same
		// intent.
		return true;
	}

	/**
	 * Example: a data URI with host com.example.app yields "com.example.app"; an intent without
	 * data yields null.
	 */
	private static String packageFromIntent(Intent intent)
	{
		Uri uri = intent.getData();
		return uri == null? null : uri.getHost();
	}

	/**
	 * Looks up the binder for a package and creates it on first use, giving it the current device,
	 * network and location state.
	 */
	private CapptainBinder getOrCreateBinder(String application)
	{
		CapptainBinder binder = (CapptainBinder)binders.get(application);
		if(binder == null)
		{
			// New application.
			String applicationSignature;
			try
			{
				// Failure here means the package is not installed, and callers treat the null
				// result as a removed application.
				applicationSignature = CapptainContext.getPackageSignature(application);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				return null;
			}
			binder = new CapptainBinder(application, applicationSignature, deviceId, deviceInfo, networkInfoBundle, channelFactory, this);
			binders.put(application, binder);
			// Cancel pending delayed stop.
			CapptainContext.getHandler().removeCallbacks(stopRunnable);
			// Copies already known locations into the new binder, because the location and IP
			// tasks only notify binders that exist when they finish.
			if(lastLocation != null)
			{
				// Already got a location, propagate it.
				binder.onLocation(lastLocation, lastLocationCountry);
			}
			if(fallbackLocation != null)
			{
				// Already got a fallback location, propagate it.
				binder.setFallbackLocation(fallbackLocation, fallbackLocationId);
			}
		}
		return binder;
	}

	/**
	 * Returns a device identifier: a hash of ANDROID_ID when usable, otherwise a generated UUID
	 * persisted in external storage and local preferences.
	 */
	private String resolveDeviceId()
	{
		// On the emulator model the ANDROID_ID is skipped and the persisted UUID path is used.
		String androidId = Build.MODEL.equals("google_sdk")? null
			: Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Hardcoded ANDROID_ID values found to be non unique.
		if("dead00beef".equals(androidId)) androidId = null;
		if("9774d56d682e549c".equals(androidId)) androidId = null;

		// Use ANDROID_ID only when Google Play is installed.
		if(androidId != null)
		{
			try
			{
				// Only the lookup matters; a missing package throws and disables the ANDROID_ID
				// choice.
				getPackageManager().getPackageInfo("com.android.vending", 0);
			}
			catch(PackageManager.NameNotFoundException notInstalled)
			{
				androidId = null;
			}
		}

		String deviceId;
		if(androidId != null)
		{
			// First choice. ANDROID_ID.
			androidId = Build.BRAND + Build.MODEL + androidId;
			deviceId = Md5Hasher.hash(androidId);
		}
		else
		{
			// Resort to generated persisted ID.

			// Read current ID from external storage if any.
			File idFile = externalDeviceIdFile();
			// An ID already on external storage wins over both a new UUID and the one in local
			// preferences.
			String externalDeviceId = readDeviceIdFile(idFile);
			if(externalDeviceId == null)
			{
				// Generate new and try to save it in external storage.
				deviceId = UUID.randomUUID().toString();
				// Becomes null when the file cannot be written, which sends control to the local
				// preferences branch.
				externalDeviceId = writeDeviceIdFile(deviceId, idFile);
			}
			else
			{
				// This value is never returned: externalDeviceId is non-null on this path, so
				// deviceId is set from it below.
				deviceId = null;
			}
			SharedPreferences sharedPreferences = getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE);
			// Reached only after a UUID was generated, so deviceId is non-null here and is either
			// saved or replaced by a previously saved ID.
			if(externalDeviceId == null)
			{
				// External storage not available, use local preferences.
				String localDeviceId = sharedPreferences.getString("deviceID", null);
				if(localDeviceId == null)
				{
					saveDeviceIdPref(deviceId, sharedPreferences);
				}
				else
				{
					deviceId = localDeviceId;
				}
				// Listen to storage mount. Useful when first launch and card not mounted at that moment.
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
				intentFilter.addDataScheme("file");
				mediaMountReceiver = new MediaMountReceiver();
				registerReceiver(mediaMountReceiver, intentFilter);
			}
			else
			{
				// Save ID of external storage in local storage.
				saveDeviceIdPref(externalDeviceId, sharedPreferences);
				deviceId = externalDeviceId;
			}
		}

		return deviceId;
	}

	private static File externalDeviceIdFile()
	{
		// A hidden file at the root of external storage, so every app using this code on the
		// device reads and writes the same ID.
		return new File(Environment.getExternalStorageDirectory() + "/.genemoid");
	}

	private static String readDeviceIdFile(File idFile)
	{
		String deviceId;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(idFile));
			deviceId = reader.readLine();
			reader.close();
			// Check correctness.
			if(deviceId == null || !deviceId.matches("[a-f0-9]{8}-([a-f0-9]{4}-){3}[a-f0-9]{12}"))
			{
				// Thrown so a malformed value takes the same null path as an unreadable file.
				throw new IOException(deviceId + " is not a 128bits UUID");
			}
		}
		catch(IOException couldNotRead)
		{
			deviceId = null;
		}
		return deviceId;
	}

	private static String writeDeviceIdFile(String newDeviceId, File idFile)
	{
		try
		{
			// Returns false if the file already exists; FileWriter then truncates and overwrites
			// it.
			idFile.createNewFile();
			FileWriter writer = new FileWriter(idFile);
			writer.write(newDeviceId);
			writer.close();
		}
		catch(IOException couldNotWrite)
		{
			newDeviceId = null;
		}
		return newDeviceId;
	}

	private static void saveDeviceIdPref(String deviceId, SharedPreferences sharedPreferences)
	{
		// commit writes synchronously, so the ID is stored before resolveDeviceId returns.
		sharedPreferences.edit().putString("deviceID", deviceId).commit();
	}

	/**
	 * Runs on the first media mount after a launch that could not use external storage, then
	 * unregisters itself.
	 */
	private final class MediaMountReceiver extends BroadcastReceiver
	{
		private CapptainService service = CapptainService.this;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Read ID from external storage, possibly written by another app.
			File file = externalDeviceIdFile();
			String deviceId = readDeviceIdFile(file);
			if(deviceId == null)
			{
				// Not present on external storage, write ID.
				deviceId = writeDeviceIdFile(service.deviceId, file);
			}
			else if(!deviceId.equals(service.deviceId))
			{
				// Override local one for next service launch.
				saveDeviceIdPref(deviceId, service.getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE));
			}

			service.unregisterMediaReceiver();
		}
	}

	private void unregisterMediaReceiver()
	{
		// Safe to call twice, because the field is nulled after unregistering; called both here
		// and from onDestroy.
		if(mediaMountReceiver != null)
		{
			unregisterReceiver(mediaMountReceiver);
			mediaMountReceiver = null;
		}
	}

	private void updateNetworkInfo()
	{
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only the CONNECTED state counts, so a network that is still connecting reports as
		// "NONE".
		networkConnected = networkInfo != null &&
				networkInfo.getState() == NetworkInfo.State.CONNECTED;
		networkInfoBundle = new Bundle();
		if(!networkConnected)
		{
			networkInfoBundle.putString("networkType", "NONE");
		}
		else
		{
			String type = networkInfo.getTypeName();
			networkInfoBundle.putString("networkType", type);
			// Example: type "MOBILE" with subtype "UMTS" stores both; type "WIFI" stores only
			// networkType.
			if(!"WIFI".equals(type) && !"WIMAX".equals(type))
			{
				// Might be mobile/roaming. Try to get subtype.
				String subtypeName = networkInfo.getSubtypeName();
				if(subtypeName != null && subtypeName.length() > 0)
				{
					networkInfoBundle.putString("networkSubtype", networkInfo.getSubtypeName());
				}
			}
		}

		// Carrier name and country are read even when there is no connection, so the bundle can
		// change without connectivity changing.
		String carrierName = telephonyManager.getNetworkOperatorName();
		if(!TextUtils.isEmpty(carrierName)) networkInfoBundle.putString("carrierName", carrierName);

		carrierCountry = telephonyManager.getNetworkCountryIso();
		if(!TextUtils.isEmpty(carrierCountry))
		{
			// Cellular network, we get country from carrier info.
			networkInfoBundle.putString("carrierCountry", carrierCountry);
		}
		else
		{
			// No cellular network, request IP based country to service.
			requestIpCountry();
		}
	}

	private void requestIpCountry()
	{
		// Skips the lookup when the carrier gives a country, when offline, when a fallback already
		// exists, when no client is bound, or while a lookup is in flight.
		if(!TextUtils.isEmpty(carrierCountry) || !networkConnected || fallbackLocation != null
			|| binders.isEmpty() || ipCountryTask != null) return;

		// The field doubles as the in-flight marker and is cleared in IpCountryTask.onPostExecute.
		ipCountryTask = new IpCountryTask();
		ipCountryTask.execute();
	}

	/**
     * Manages subscription to location updates according to areas
     * and starts or stops the heartbeat scheduler.
	 */
	private void refreshState()
	{
		// Manage subscription to location updates.
		boolean lazyAreaPresent = false;
		for(Iterator iterator = binders.values().iterator(); iterator.hasNext();)
		{
			CapptainBinder binder = (CapptainBinder)iterator.next();
			// Closed binders are ignored, so closing the last lazy-area binder drops the location
			// subscription.
			if(!closedBinders.containsKey(binder.getPackageName()) && binder.isLazyArea())
			{
				lazyAreaPresent = true;
				break;
			}
		}
		if(lazyAreaPresent)
		{
			if(!locationRequested)
			{
				locationRequested = true;
				Intent intent = new Intent(this, CapptainService.class);
				intent.setAction(locationAction);

				// Without the permission or the network provider, nothing is subscribed but
				// locationRequested stays true, so this is not retried until stopLocationUpdates
				// clears it.
				if(checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
				{
					// Try to get a previous one first.
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(location != null) onNewLocation(location);

					// Fixes come back through onStart as intents whose action is locationAction.
					pendingLocationIntent = PendingIntent.getService(this, 0, intent, 0);
					// Update every 10min or 100m.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10*60*1000, 100, pendingLocationIntent);
				}
			}
		}
		else
		{
			stopLocationUpdates();
		}

		// Run heartbeat scheduler while an open binder reports packages.
		boolean notifyPackages = false;
		for(Iterator iterator = binders.values().iterator(); iterator.hasNext();)
		{
			CapptainBinder binder = (CapptainBinder)iterator.next();
			if(!closedBinders.containsKey(binder.getPackageName()) && binder.isReportPackages())
			{
				notifyPackages = true;
				break;
			}
		}
		if(notifyPackages)
		{
			// Called on every refresh; whether a repeated start or stop is ignored depends on
			// HeartbeatScheduler.
			heartbeatScheduler.start();
		}
		else
		{
			heartbeatScheduler.stop();
		}
	}

	private void stopLocationUpdates()
	{
		// The pending intent and any running geocode are released only when a subscription was
		// marked as requested.
		if(locationRequested)
		{
			locationRequested = false;
			if(pendingLocationIntent != null)
			{
				pendingLocationIntent.cancel();
				locationManager.removeUpdates(pendingLocationIntent);
				pendingLocationIntent = null;
			}

			if(geocodeTask != null)
			{
				geocodeTask.cancel(true);
				geocodeTask = null;
			}
		}
	}

	private void onNewLocation(Location location)
	{
		// Only strictly newer fixes pass, so repeated or older deliveries are ignored; a newer one
		// cancels the geocode still in flight.
		if(location.getTime() > lastLocationTime)
		{
			lastLocationTime = location.getTime();

			if(geocodeTask != null) geocodeTask.cancel(true);
			geocodeTask = new GeocodeTask();
			geocodeTask.execute(location);
		}
	}

	@Override
	public final void onBinderClosed(CapptainBinder binder)
	{
		String packageName = binder.getPackageName();
		// The closing binder must be the one registered for its package.
		Assert.assertEquals(binder, binders.get(packageName));
		closedBinders.put(packageName, binder);

		refreshState();

		// Example: with 2 binders and 1 closed the service keeps running; when the second closes,
		// 2 == 2 and it stops itself.
		if(binders.size() == closedBinders.size()) stopSelf();
	}

	@Override
	public final void onBinderReopened(CapptainBinder binder)
	{
		// The binder must have been marked closed before; removing it makes refreshState count it
		// again from its next run.
		Assert.assertEquals(binder, closedBinders.remove(binder.getPackageName()));
	}

	private final class ConnectivityReceiver extends BroadcastReceiver
	{
		private CapptainService service = CapptainService.this;
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Kept before the update, which replaces networkInfoBundle with a new Bundle.
			boolean previousNetworkConnected = service.networkConnected;
			Bundle previousNetworkInfoBundle = service.networkInfoBundle;
			service.updateNetworkInfo();

			// Did connectivity really change?
			boolean changed = previousNetworkInfoBundle.size() != service.networkInfoBundle.size();
			if(!changed)
			{
				for(Iterator iter = service.networkInfoBundle.keySet().iterator(); iter.hasNext();)
				{
					String key = (String)iter.next();
					if(!service.networkInfoBundle.get(key).equals(previousNetworkInfoBundle.get(key)))
					{
						changed = true;
						break;
					}
				}
			}

			if(changed)
			{
				// Update extras of all channels.
				if(service.networkConnected && previousNetworkConnected) service.channelFactory.setNetworkState(false, service.networkInfoBundle);
				service.channelFactory.setNetworkState(service.networkConnected, service.networkInfoBundle);
				for(Iterator iterator = service.binders.values().iterator(); iterator.hasNext();)
				{
					CapptainBinder binder = (CapptainBinder)iterator.next();
					binder.setExtras(service.networkInfoBundle);
				}
			}
		}
	}

	private final class ShutdownReceiver extends BroadcastReceiver
	{
		private CapptainService service = CapptainService.this;
		@Override
		public void onReceive(Context context, Intent intent)
	    {
			for(Iterator iterator = service.binders.values().iterator(); iterator.hasNext();)
			{
				CapptainBinder binder = (CapptainBinder)iterator.next();
				// Each binder gets endPending when the device shuts down, without being killed.
				binder.endPending();
			}
	    }
	}

	private final class GeocodeTask extends AsyncTask<Location, Void, GeoLocation>
	{
		private CapptainService service = CapptainService.this;

		@Override
		protected GeoLocation doInBackground(Location... locations)
		{
			return geocode(locations);
		}

		private GeoLocation geocode(Location... locations)
		{
			// Returns null when no location was passed.
			if(locations.length == 0) return null;
			Location location = locations[0];
			if(location == null) return null;

			double lat = location.getLatitude();
			double lon = location.getLongitude();

			Context context = CapptainContext.getContext();
			Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);

			GeoLocation address0;
			try
			{
				// Asks for at most one result; the loop reads only the first address and then
				// breaks.
				List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
				address0 = null;
				for(Iterator iterator = addresses.iterator(); iterator.hasNext();)
				{
					Address addr = (Address)iterator.next();
					address0 = new GeoLocation();
					String rawCountryCode = addr.getCountryCode();
					// An address without a country code makes the whole result null, even if
					// region and locality are known.
					if(rawCountryCode == null) return null;
					address0.setCountryCode(rawCountryCode);
					address0.setRegion(addr.getAdminArea());
					address0.setLocality(addr.getLocality());
					break;
				}
			}
			catch(IOException ex)
			{
				// An IOException, for example when no geocoding backend is reachable, yields no
				// location.
				address0 = null;
			}

			return address0;
		}

		@Override
		protected void onPostExecute(GeoLocation address)
		{
			if(address != null)
			{
				// Binders are notified only when the hashed key differs from the last one, so
				// moving within the same key sends nothing.
				String country = Md5Hasher.hash(address.getKey());
				if(!country.equals(service.lastLocationCountry))
				{
					service.lastLocation = address;
					service.lastLocationCountry = country;

					for(Iterator iterator = service.binders.values().iterator(); iterator.hasNext();)
					{
						CapptainBinder binder = (CapptainBinder)iterator.next();
						binder.onLocation(address, country);
					}
				}
			}
		}
	}

	/**
	 * Fetches approximative current country code based on IP geolocation.
	 */
	private final class IpCountryTask extends AsyncTask<Void, Void, GeoLocation>
	{
		private CapptainService service = CapptainService.this;

		@Override
		protected GeoLocation doInBackground(Void... args)
		{
			return fetchCountry();
		}

		private GeoLocation fetchCountry()
		{
			// A new client per request; its connection manager is shut down in the finally block
			// on success and failure alike.
			HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
			HttpGet httpGet = new HttpGet("http://api.geo-service.example/ip-to-country");
			try
			{
				String response = httpClient.execute(httpGet, new BasicResponseHandler());
				SimpleJson json = new SimpleJson(response);
				Object countryCode = json.opt("countryCode");
				// Any other failure, including a missing key, a non-JSON body or an HTTP error
				// status, ends in the catch block and returns null.
				if(countryCode == SimpleJson.NULL) return null;
				GeoLocation address = new GeoLocation();
				address.setCountryCode(countryCode.toString());
				return address;
			}
			catch(Exception e)
			{
				return null;
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(GeoLocation address)
		{
			// A null result is stored and sent to binders as well; fallbackLocationId then keeps
			// its previous value.
			service.fallbackLocation = address;
			if(address != null)
				service.fallbackLocationId = Md5Hasher.hash(service.fallbackLocation.getKey());
			// Clearing the marker lets a later connectivity change or first bind request the
			// country again.
			service.ipCountryTask = null;
			for(Iterator iterator = service.binders.values().iterator(); iterator.hasNext();)
			{
				CapptainBinder binder = (CapptainBinder)iterator.next();
				binder.setFallbackLocation(service.fallbackLocation, service.fallbackLocationId);
			}
		}
	}

	@Override
	public final void onCapptainMissing()
	{
		Intent capptainIntent = CapptainUtils.resolveCapptainService(this);
		// Binders are left open only when the resolved service belongs to this package; when none
		// resolves or another package owns it, every binder closes its channel.
		if(capptainIntent != null && capptainIntent.getComponent().getPackageName().equals(getPackageName()))
		{
			// Capptain service is this package's own one. Nothing to do.
		}
		else
		{
			// Dispatch channel closure to all binders.
			for(Iterator iterator = binders.values().iterator(); iterator.hasNext();)
			{
				CapptainBinder binder = (CapptainBinder)iterator.next();
				binder.onChannelClosed();
			}
		}
	}

	@Override
	public final void onPackageRemoved(String appPackage)
	{
		CapptainBinder binder = (CapptainBinder)binders.get(appPackage);
		// Only the removed package's binder is closed; an unknown package is ignored.
		if(binder != null) binder.onChannelClosed();
	}

	// Heartbeat scheduler callback.
	@Override
	public final void onStateChanged()
	{
		// Re-evaluates location subscription and heartbeat from the current open binders.
		refreshState();
	}

	@Override
	protected final void finalize()
	{
	}
}
