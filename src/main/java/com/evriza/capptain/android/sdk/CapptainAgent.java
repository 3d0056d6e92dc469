package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.evriza.capptain.ICapptainService;
import com.evriza.capptain.utils.CapptainUtils;

import java.util.Collection;
import java.util.LinkedList;

/**
 * The application's side of Capptain: one per process. It binds the Capptain service, queues the
 * calls it is given until the service is connected and forwards them to it. It never throws to
 * its callers: a call the service cannot take is dropped.
 */
public class CapptainAgent {

	/** Receives an asynchronous result. */
	public interface Callback {
		void onResult(Object result);
	}

	/** Delay after the last activity ends before the service binding is released. */
	private static final long UNBIND_DELAY = 1000L;

	private static CapptainAgent instance;

	/**
	 * Keeps only the application context, so the agent never holds on to an activity.
	 */
	public static synchronized CapptainAgent getInstance(Context context) {
		if (instance == null) {
			instance = new CapptainAgent(context.getApplicationContext());
		}
		return instance;
	}

	final Context context;

	/** The connected service, null while not connected. */
	ICapptainService service;

	/** The component being bound, null once connected or when not binding. */
	ComponentName bindingComponent;

	/** Calls waiting for the service connection. */
	final Collection<Runnable> pendingCalls = new LinkedList<Runnable>();

	final ServiceConnection serviceConnection = new CapptainServiceConnection(this);

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable unbindTask = new UnbindServiceTask(this);

	/** Releases the binding once no activity runs, if a service is connected by then. */
	private final Runnable releaseTask = new Runnable() {
		@Override
		public void run() {
			// If the service is still binding when this runs, nothing is unbound and the binding
			// stays.
			if (service != null) {
				unbindTask.run();
			}
		}
	};

	/** Whether bindService succeeded and no unbind followed. */
	private boolean bound;

	private String currentActivityName;

	private Bundle currentActivityExtras;

	private CapptainAgent(Context context) {
		this.context = context;
	}

	/** A call to the service, run once it is connected. */
	private abstract class ServiceCall implements Runnable {
		@Override
		public final void run() {
			// Calls run after a connection without a binder find service null and are dropped
			// here.
			if (service == null) {
				return;
			}
			try {
				call(service);
			} catch (RemoteException e) {
				// The service is gone; the connection tells us.
			} catch (RuntimeException e) {
				// Never thrown into the application.
			}
		}

		abstract void call(ICapptainService service) throws RemoteException;
	}

	/** Runs the call on the main thread, at once when connected, else after the connection. */
	private void enqueue(final Runnable call) {
		// Off the main thread the call re-posts itself, so the queue and binding state are only
		// touched on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					enqueue(call);
				}
			});
			return;
		}
		// When connected, the call runs at once on the main thread.
		if (service != null) {
			call.run();
		} else if (!bound) {
			pendingCalls.add(call);
			bind();
		} else if (bindingComponent != null) {
			pendingCalls.add(call);
		}
		// Else the service connected without a binder: nothing can take the call.
	}

	private void bind() {
		// Null when the application declares no Capptain service.
		Intent intent = CapptainUtils.resolveCapptainService(context);
		if (intent == null) {
			// No Capptain service in this application.
			pendingCalls.clear();
			return;
		}
		bindingComponent = intent.getComponent();
		// bindService can throw SecurityException; that and a false return both mean no binding.
		try {
			bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		// With no binding, nothing would ever run the queued calls, so they are dropped.
		if (!bound) {
			bindingComponent = null;
			pendingCalls.clear();
		}
	}

	public void startActivity(final Activity activity, final String activityName, final Bundle extras) {
		// A new activity cancels any pending release of the binding.
		handler.removeCallbacks(releaseTask);
		// The activity is recorded before the call is queued, so that onServiceSwitch can replay
		// it to a replacement service.
		CapptainActivityManager.getInstance().setCurrentActivity(activity);
		currentActivityName = activityName;
		currentActivityExtras = extras;
		enqueue(new ServiceCall() {
			@Override
			void call(ICapptainService service) throws RemoteException {
				service.startActivity(activityName, extras);
			}
		});
	}

	public void endActivity() {
		CapptainActivityManager.getInstance().setCurrentActivity(null);
		currentActivityName = null;
		currentActivityExtras = null;
		enqueue(new ServiceCall() {
			@Override
			void call(ICapptainService service) throws RemoteException {
				service.endActivity();
			}
		});
		// With no activity running, the binding is released shortly (a next activity cancels it).
		handler.removeCallbacks(releaseTask);
		// Removing the old task first keeps only one release pending; e.g. an activity starting
		// within 1000 ms cancels the release and the binding stays.
		handler.postDelayed(releaseTask, UNBIND_DELAY);
	}

	public void sendEvent(final String name, final Bundle extras) {
		enqueue(new ServiceCall() {
			@Override
			void call(ICapptainService service) throws RemoteException {
				service.sendEvent(name, extras);
			}
		});
	}

	public void sendSessionEvent(final String name, final Bundle extras) {
		enqueue(new ServiceCall() {
			@Override
			void call(ICapptainService service) throws RemoteException {
				service.sendSessionEvent(name, extras);
			}
		});
	}

	public void sendError(final String name, final Bundle extras) {
		enqueue(new ServiceCall() {
			@Override
			void call(ICapptainService service) throws RemoteException {
				service.sendError(name, extras);
			}
		});
	}

	/** Hands the device id of the service to the callback, on the main thread. */
	public void getDeviceId(final Callback callback) {
		enqueue(new ServiceCall() {
			@Override
			void call(ICapptainService service) throws RemoteException {
				// Runs on the main thread; the callback is never called if no service connects,
				// and anything it throws as a RuntimeException is swallowed.
				callback.onResult(service.getDeviceId());
			}
		});
	}

	/** Called by the connection once the service is connected and the queued calls ran. */
	void afterServiceConnected() {
		if (service == null) {
			// Connected without a binder.
			pendingCalls.clear();
		}
	}

	/**
	 * Called by the connection when the lost service is replaced by another one: the running
	 * activity is told to the new one once connected.
	 */
	void onServiceSwitch() {
		// When no activity is running, nothing is replayed.
		if (currentActivityName != null) {
			final String name = currentActivityName;
			final Bundle extras = currentActivityExtras;
			// Queued rather than run, because the new service is not connected yet.
			pendingCalls.add(new ServiceCall() {
				@Override
				void call(ICapptainService service) throws RemoteException {
					service.startActivity(name, extras);
				}
			});
		}
	}

	/** Called by UnbindServiceTask once the binding is released. */
	void onServiceUnbound() {
		// Clearing both fields lets enqueue start a fresh binding.
		bound = false;
		bindingComponent = null;
		if (!pendingCalls.isEmpty()) {
			// Calls given while the binding was released still need a service.
			bind();
		}
	}
}
