package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.cynevex.log.EventLoggingFacility;
import com.cynevex.stubs.StandInAnalyticsServer;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.utils.CapptainUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's service connected to the stand-in analytics server (started here on a free loopback
 * port, set as the service's server): what the app logs is sent, acknowledged and deleted from the
 * spool; a wrong password is refused; a "disabled" answer disables the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectionTest {

	/** The API id the service declares, with which the device authenticates. */
	private static final String API_ID = "b6a5b1113175bf391e442a8653876b84";

	private Application app;
	private StandInAnalyticsServer server;
	private ServiceController<CapptainService> controller;
	private CapptainBinder binder;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh agent and logging facility per test, so each binds to this test's service. The
		// facility is built through its constructor by reflection.
		ReflectionHelpers.setStaticField(CapptainAgent.class, "instance", null);
		ReflectionHelpers.setStaticField(EventLoggingFacility.class, "instance",
				ReflectionHelpers.callConstructor(EventLoggingFacility.class));
		// Maps the test's uid to the app's package, which Robolectric doesn't do on its own.
		shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
		// A carrier country: the service looks up no IP country.
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("fr");
		// The activity is built but never created, because it is only passed to
		// logActivityResumed.
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@After
	public void tearDown() throws Exception {
		// The controller stays null if start failed before the service was built.
		if (controller != null) {
			controller.destroy();
		}
		server.stop();
	}

	/** Starts the stand-in, points the service at it, starts the service and binds the app to it. */
	private void start(String password) throws Exception {
		server = new StandInAnalyticsServer(password);
		// Host and port are written into the service's meta-data before it is created, so the
		// service sees this server from its first connect.
		for (ServiceInfo service : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services) {
			if (service.name.equals(CapptainService.class.getName())) {
				service.metaData.putString(ChannelFactory.HOST, server.getHost());
				service.metaData.putInt(ChannelFactory.PORT, server.getPort());
			}
		}
		controller = Robolectric.buildService(CapptainService.class).create();
		Intent bindIntent = CapptainUtils.resolveCapptainService(app);
		// onBind is called directly, and that binder is registered so the agent's bindService gets
		// this same binder.
		binder = (CapptainBinder) controller.get().onBind(bindIntent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(), binder);
	}

	@Test
	public void loggedEventsReachTheServerAndAckedRowsAreDeleted() throws Exception {
		start(API_ID);
		EventLoggingFacility.getInstance().logActivityResumed(activity, "Settings");
		EventLoggingFacility.getInstance().logCynevexCreated("Me", "Greeting");
		// An empty spool after the event arrived shows the acknowledged rows were deleted.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return received("<event ", "name=\"CYNEVEX_CREATED\"") && binder.channel.spool.isEmpty();
			}
		});
		String sid = "sid=\"" + binder.sessionId + "\"";
		assertTrue(server.received().toString(), received("<startSession ", sid));
		assertTrue(received("<activity ", "name=\"Settings\"", sid));
		assertTrue(received("<event ", "name=\"CYNEVEX_CREATED\"", sid, "Greeting"));
	}

	@Test
	public void connectsAgainWhenTheNetworkComesBack() throws Exception {
		start(API_ID);
		final ChannelFactory factory = binder.channel.host;
		// Waits for the first epoch so that the network toggle hits a live connection, not one
		// still starting.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return factory.epochReceived;
			}
		});
		// What the service does when the network changes.
		factory.setNetworkState(false, new Bundle());
		factory.setNetworkState(true, new Bundle());
		EventLoggingFacility.getInstance().logCynevexCreated("Me", "Greeting");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return received("<event ", "name=\"CYNEVEX_CREATED\"") && binder.channel.spool.isEmpty();
			}
		});
	}

	@Test
	public void wrongPasswordIsRefusedAndNothingIsDeleted() throws Exception {
		start("another password");
		EventLoggingFacility.getInstance().logCynevexCreated("Me", "Greeting");
		final ChannelFactory factory = binder.channel.host;
		await(new Callable<Boolean>() {
			public Boolean call() {
				// With the wrong password the server refuses and the factory ends closed. Nothing
				// is received and the event stays spooled.
				return server.refusals() > 0 && factory.state == factory.closedState;
			}
		});
		assertTrue(server.received().isEmpty());
		assertTrue(spooled().toString(), spooled().toString().contains("name=\"CYNEVEX_CREATED\""));
	}

	@Test
	public void hardDisabledAnswerClearsTheSpool() throws Exception {
		disabledAnswer(true);
		assertTrue(binder.channel.spool.isEmpty());
	}

	@Test
	public void softDisabledAnswerKeepsTheSpool() throws Exception {
		disabledAnswer(false);
		assertTrue(spooled().toString(), spooled().toString().contains("name=\"CYNEVEX_DELETED\""));
	}

	/** Once sending, the server disables the app: the next batch is refused and the channel disabled. */
	private void disabledAnswer(boolean hard) throws Exception {
		start(API_ID);
		EventLoggingFacility.getInstance().logCynevexCreated("Me", "Greeting");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return received("<event ", "name=\"CYNEVEX_CREATED\"") && binder.channel.spool.isEmpty();
			}
		});
		// The app is disabled only after a first batch went through. A hard answer clears the
		// spool and a soft one keeps the refused row.
		server.disable(binder.channel.getAppId(), hard);
		EventLoggingFacility.getInstance().logCynevexDeleted("Me");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !binder.channel.isActive();
			}
		});
		assertEquals(hard ? "HardDisabled" : "SoftDisabled", binder.channel.state.toString());
		assertFalse(received("<event ", "name=\"CYNEVEX_DELETED\""));
	}

	/** Runs the main looper until the condition holds (the connection works on its own threads). */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 x 10 ms, about 5 s. The last check runs once more, so a condition that
		// turns true during the final sleep still passes.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Some element the server received starts with the prefix and holds every part. */
	private boolean received(String prefix, String... parts) {
		for (String element : server.received()) {
			// An element must start with the prefix and contain every part. With no parts, the
			// prefix alone decides.
			boolean all = element.startsWith(prefix);
			for (String part : parts) {
				all &= element.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private List<String> spooled() {
		List<String> rows = new ArrayList<String>();
		for (ContentValues row : binder.channel.spool.getScanner()) {
			// Each spooled row keeps its element text in the "xml" column.
			rows.add(row.getAsString("xml"));
		}
		return rows;
	}
}
