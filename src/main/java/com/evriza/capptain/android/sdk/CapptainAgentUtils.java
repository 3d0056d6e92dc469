package com.evriza.capptain.android.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Process;

/**
 * Helpers the application uses around the agent.
 */
public final class CapptainAgentUtils {

	private static final String SERVICE_CLASS = "com.evriza.capptain.android.service.CapptainService";

	private CapptainAgentUtils() {
	}

	/** The activity name sent to Capptain: the class's simple name without its "Activity" suffix. */
	public static String buildCapptainActivityName(Class<?> activityClass) {
		String name = activityClass.getSimpleName();
		String suffix = "Activity";
		// E.g. MainActivity gives "Main"; a class named exactly Activity keeps its name; an
		// anonymous class gives "".
		if (name.endsWith(suffix) && name.length() > suffix.length()) {
			name = name.substring(0, name.length() - suffix.length());
		}
		return name;
	}

	/**
	 * True when this process is the one the manifest gives to the Capptain service (the
	 * Application is created there too); false when the service is not declared.
	 */
	public static boolean isInDedicatedCapptainProcess(Context context) {
		ServiceInfo serviceInfo;
		try {
			// Flag 0 asks only for the basic ServiceInfo, which already includes processName.
			serviceInfo = context.getPackageManager().getServiceInfo(
					new ComponentName(context.getPackageName(), SERVICE_CLASS), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		String processName = currentProcessName(context);
		// When the current process name cannot be found, the process counts as not dedicated.
		return processName != null && processName.equals(serviceInfo.processName);
	}

	private static String currentProcessName(Context context) {
		// API 28 and later give the name directly; older versions search the running processes for
		// this pid.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return Application.getProcessName();
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		// Reached when the list is null or no entry has this pid.
		return null;
	}
}
