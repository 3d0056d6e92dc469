package com.evriza.capptain.android.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evriza.capptain.ICapptainService;
import com.evriza.capptain.utils.CapptainUtils;

import java.util.Iterator;

final class CapptainServiceConnection implements ServiceConnection {

	private CapptainAgent agent;

	CapptainServiceConnection(CapptainAgent agent) {
		this.agent = agent;
	}

	/**
	 * Retrieve service interface.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		agent.service = ICapptainService.Stub.asInterface(service);
		// The bind has completed, so no component is pending any more.
		agent.bindingComponent = null;
		
		// Run and clear any queued operations.
		for (Iterator iterator = agent.pendingCalls.iterator(); iterator.hasNext();) {
			Runnable runnable = (Runnable) iterator.next();
			runnable.run();
		}
		// The queue is emptied only after every call has run, so a call that throws leaves the
		// whole queue in place.
		agent.pendingCalls.clear();
		
		// Let the agent react to the new connection.
		agent.afterServiceConnected();
	}

	/**
	 * Release service interface.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Release service interface.
		agent.service = null;
		
		// Notify that the service is disconnected.
		Intent intent = new Intent("com.evriza.capptain.intent.action.DISCONNECTED");
		intent.putExtra("com.evriza.capptain.intent.extra.SERVICE_PACKAGE", name.getPackageName());
		CapptainUtils.sendBroadcast(agent.context, intent, agent.context.getPackageName());
		
		// Re-bind to the resolved service.
		Intent serviceIntent = CapptainUtils.resolveCapptainService(agent.context);
		if (serviceIntent != null) {
			// This is recorded before the comparison so it names the pending target until
			// onServiceConnected clears it.
			agent.bindingComponent = serviceIntent.getComponent();
			
			// Ignore if the component is the same.
			if (!agent.bindingComponent.equals(name)) {
				agent.onServiceSwitch();
				// The old binding is dropped before this same connection object is bound to the
				// new component.
				agent.context.unbindService(agent.serviceConnection);
				agent.context.bindService(serviceIntent, agent.serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
}
