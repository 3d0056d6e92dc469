package com.evriza.capptain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * An AlarmScheduler allow tasks to be scheduled in order to be executed after a
 * given amount of time even when the device is in power save (or sleep) mode.
 * One AlarmScheduler instance can be used to schedule different concurrent
 * tasks.
 */
public final class AlarmScheduler {
	private final Context context;

	private final String tag;

	private final AlarmManager alarmManager;

	private final boolean hasWakeLockPermission;

	private PowerManager.WakeLock wakeLock;

	/** Create an AlarmScheduler for the given context with the given tag. */
	public AlarmScheduler(Context context, String tag) {
		this.context = context.getApplicationContext();
		this.tag = tag;
		alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);
		hasWakeLockPermission = this.context.checkCallingOrSelfPermission(
				android.Manifest.permission.WAKE_LOCK)
				== PackageManager.PERMISSION_GRANTED;
		if (hasWakeLockPermission) {
			PowerManager powerManager = (PowerManager) this.context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"capptain");
			// Reference counting lets overlapping alarm callbacks each hold their own timed
			// acquire.
			wakeLock.setReferenceCounted(true);
		}
	}

  /**
   * Schedule the given task for execution after the given delay in milliseconds
   * (relative to current time). Tasks can be scheduled at any moment.
   */
	public void scheduleTask(final AlarmTask task, long delayMillis) {
		BroadcastReceiver timerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A task cancelled before the alarm fires is skipped. Its receiver is then left to
				// the task's own cancel logic.
				if (task.isScheduled()) {
					if (hasWakeLockPermission)
						wakeLock.acquire(5000);
					task.run();
					// The task is marked unscheduled only after run(), so isScheduled() is still
					// true while it runs.
					task.setScheduled(false);
					try {
						AlarmScheduler.this.context.unregisterReceiver(this);
					} catch (RuntimeException e) {
					}
				}
			}
		};

		// The receiver's identity string serves as a unique action name, so each alarm reaches
		// only its own receiver.
		String alarmName = timerReceiver.toString();
		context.registerReceiver(timerReceiver, new IntentFilter(
				alarmName));
		Intent alarmIntent = new Intent(alarmName);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Schedule a wakeup alarm (power save mode aware)
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delayMillis, pendingIntent);

		// Allow the timer to become a cancellable task
		task.setContext(context);
		// The task keeps everything it needs to cancel the alarm and unregister the receiver
		// itself.
		task.setAlarmManager(alarmManager);
		task.setPendingIntent(pendingIntent);
		task.setReceiver(timerReceiver);
		task.setScheduled(true);
	}

	protected void finalize() {
		String logLine = "finalize() " + this + " (" + tag + ")";
	}
}
