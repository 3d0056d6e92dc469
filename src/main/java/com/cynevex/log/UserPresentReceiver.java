/*
 * Broadcast receiver that, on every intent it receives, writes a verbose debug trace and records a
 * lifecycle event through the shared EventLoggingFacility instance.
 */
package com.cynevex.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import znq.android.utils.logging.DebugLog;

public class UserPresentReceiver extends BroadcastReceiver
{
   @Override public void onReceive(Context context, Intent intent)
   {
      DebugLog.logMethodVerbose();
      EventLoggingFacility.getInstance().logLifecycle();
   }}
