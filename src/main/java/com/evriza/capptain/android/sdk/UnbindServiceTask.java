package com.evriza.capptain.android.sdk;

final class UnbindServiceTask implements Runnable {

	private CapptainAgent agent;

	UnbindServiceTask(CapptainAgent agent) {
		this.agent = agent;
	}

	@Override
	public final void run() {
		// Release service binding.
		agent.context.unbindService(agent.serviceConnection);
		// The reference is cleared after unbinding so later calls cannot reach the released
		// binder.
		agent.service = null;

		// Let the agent react to the unbinding.
		agent.onServiceUnbound();
	}
}
