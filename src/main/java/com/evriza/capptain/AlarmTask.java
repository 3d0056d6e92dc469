/*
 * Holds the Android handles behind one scheduled alarm. Package code injects the context, alarm
 * manager, pending intent and receiver through the final setters, and cancel uses all four to tear
 * the alarm down. Subclasses supply only run, and the scheduled flag is set by package code and
 * cleared by cancel.
 */
package com.evriza.capptain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A runnable triggered by an alarm, holding what is needed to cancel that alarm.
 * 
 */
public abstract class AlarmTask implements Runnable {

  private Context context;
  private AlarmManager alarmManager;
  private PendingIntent pendingIntent;
  private BroadcastReceiver receiver;
  private boolean scheduled;

  final void setContext(Context context) {
    this.context = context;
  }

  final void setAlarmManager(AlarmManager alarmManager) {
    this.alarmManager = alarmManager;
  }

  final void setPendingIntent(PendingIntent pendingIntent) {
    this.pendingIntent = pendingIntent;
  }

  final void setReceiver(BroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  /**
   * All four handles must be set first. Android throws IllegalArgumentException when unregistering
   * a receiver that is not registered, so cancel works once per registration. The scheduled flag
   * is cleared last, so it stays true if an earlier step throws.
   */
  final public void cancel() {
    alarmManager.cancel(pendingIntent);
    pendingIntent.cancel();
    context.unregisterReceiver(receiver);
    scheduled = false;
  }

  final void setScheduled(boolean scheduled) {
    this.scheduled = scheduled;
  }

  final public boolean isScheduled() {
    return scheduled;
  }

}
