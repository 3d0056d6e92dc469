/*
 * Robolectric tests that run the app's logging agent against the SDK service inside the same
 * process and check what ends up in the service binder's spool. setUp resets the agent and logging
 * singletons, creates the service, binds it once, and registers the returned binder, so the
 * agent's bindService call reaches that same object and tests can read its fields. Each test logs
 * something, idles the main looper so the posted work runs, and then reads the spooled rows back
 * as XML strings. Other tests cover unbinding and destruction, other packages' binders, a
 * cross-process proxy, and parsing the rows back.
 */
package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.cynevex.log.EventLoggingFacility;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.utils.CapptainUtils;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/**
 * The app's agent bound to the SDK's service (Robolectric hands the service's binder to
 * bindService): what the app logs is stored in the binder's spool; unbinding closes the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class CapptainAgentServiceTest {

	private Application app;
	private ServiceController<CapptainService> controller;
	private Intent bindIntent;
	private CapptainBinder binder;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the agent singleton makes each test create a new agent that binds to this
		// test's service, not one left over from an earlier test.
		ReflectionHelpers.setStaticField(CapptainAgent.class, "instance", null);
		// No network: the service looks nothing up.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Maps the test's own uid to this app's package, so package lookups for the calling uid
		// find it.
		shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
		controller = Robolectric.buildService(CapptainService.class).create();
		// The system binds the service once for the app's intent and hands its binder to clients.
		bindIntent = CapptainUtils.resolveCapptainService(app);
		binder = (CapptainBinder) controller.get().onBind(bindIntent);
		// After this, bindService for the intent connects to this exact binder object, which lets
		// the assertions inspect its state, session and spool.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(), binder);
		// Without this, unbindService would also report a disconnect; the unbind test instead
		// calls onUnbind itself to control when the service sees its last client leave.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// A newly built facility replaces any instance kept from a previous test.
		ReflectionHelpers.setStaticField(EventLoggingFacility.class, "instance",
				ReflectionHelpers.callConstructor(EventLoggingFacility.class));
		activity = Robolectric.buildActivity(Activity.class).get();
	}

	@Test
	public void activityEventAndErrorAreSpooledAsElements() {
		EventLoggingFacility logging = EventLoggingFacility.getInstance();
		logging.logActivityResumed(activity, "Settings");
		logging.logCynevexCreated("Me", "Greeting");
		logging.logError("db_error", "boom");
		// The logging calls post work to the main looper, so nothing is spooled until it is idled.
		shadowOf(Looper.getMainLooper()).idle();

		String sid = "sid=\"" + binder.sessionId + "\"";
		// The first spooled row must be the info element, before the session start.
		assertTrue(spooled().get(0), spooled().get(0).startsWith("<info xmlns='urn:evriza:ermin:0'"));
		assertSpooled("<startSession ", sid);
		assertSpooled("<activity ", "name=\"Settings\"", sid);
		assertSpooled("<event ", "name=\"CYNEVEX_CREATED\"", sid, "\"category\":\"Me\"", "\"moduleName\":\"Greeting\"");
		assertSpooled("<error ", "name=\"db_error\"", "<x>\n{\"errorMessage\":\"boom\"}\n</x>");
	}

	@Test
	public void unbindingTheLastClientClosesTheBinder() {
		EventLoggingFacility.getInstance().logActivityResumed(activity, "Settings");
		shadowOf(Looper.getMainLooper()).idle();
		String sid = binder.sessionId;
		EventLoggingFacility.getInstance().logActivityPaused();
		// One second after the pause the agent has unbound, which shows up as exactly one unbound
		// connection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		// The system tells the service its last client unbound.
		controller.get().onUnbind(bindIntent);
		// onUnbind moves the binder into its unbound state; the close delay has not yet passed.
		assertSame(binder.unboundState, binder.state);

		// After the close delay the session ends and the channel is unbound; the binder waits in
		// Closing until the channel has flushed its spool.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertSame(binder.closingState, binder.state);
		assertNull(binder.sessionId);
		List<String> rows = spooled();
		String last = rows.get(rows.size() - 1);
		assertTrue(last, last.startsWith("<endSession ") && last.contains("sid=\"" + sid + "\""));

		// The service destroyed: the binder closes for good.
		controller.destroy();
		// Destroying the service releases the binder's channel, so no further spooling is
		// possible.
		assertNull(binder.channel);
	}

	@Test
	public void endingAnotherApplicationsPendingJobsLeavesThisOnesJobs() {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		shadowOf(app.getPackageManager()).installPackage(other);
		CapptainBinder otherBinder = (CapptainBinder) controller.get()
				.onBind(new Intent(bindIntent).setData(Uri.parse("capptain://com.other.app")));
		binder.startJob("sync", null);
		// The shutdown receiver ends each binder's pending session and jobs.
		otherBinder.endPending();
		binder.endJob("sync");
		assertSpooled("<endJob ");
	}

	@Test
	public void proxyCarriesCallsAndResultsThroughParcels() throws Exception {
		// A binder of another process: no local interface, so asInterface gives the Proxy.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		};
		ICapptainService proxy = ICapptainService.Stub.asInterface(remote);
		Bundle extras = new Bundle();
		extras.putString("moduleId", "qwerty");
		proxy.sendEvent("AUTO_COMPLETE", extras);
		// Checks that a return value also makes it back through the reply Parcel.
		assertEquals(binder.getDeviceId(), proxy.getDeviceId());
		assertSpooled("<event ", "name=\"AUTO_COMPLETE\"", "{\"moduleId\":\"qwerty\"}");
	}

	@Test
	public void spooledElementsParseBackAsSpooled() throws Exception {
		Bundle extras = new Bundle();
		// Quotes, an ampersand and a less-than sign test escaping in both the spooled attribute
		// and the JSON body.
		extras.putString("text", "a<b & \"c\" 'd'");
		CapptainAgent.getInstance(app).sendEvent("SYNTAX", extras);
		shadowOf(Looper.getMainLooper()).idle();
		for (String row : spooled()) {
			XmlPullParser parser = XmlParsers.getFactory().newPullParser();
			parser.setInput(new StringReader(row));
			parser.nextTag();
			XmlElement element = StanzaParser.parse(parser);
			// Namespaced output is needed for toXml to reproduce each spooled row character for
			// character.
			element.setNamespaced(true);
			assertEquals(row, element.toXml());
		}
	}

	/** Some spooled row starts with the prefix and holds every part. */
	private void assertSpooled(String prefix, String... parts) {
		List<String> rows = spooled();
		for (String row : rows) {
			// A row matches only if it starts with the prefix and contains every part; with no
			// parts, the prefix alone decides.
			boolean all = row.startsWith(prefix);
			for (String part : parts) {
				all &= row.contains(part);
			}
			if (all) {
				return;
			}
		}
		// The failure message lists every row so a mismatch can be diagnosed.
		throw new AssertionError(prefix + " " + java.util.Arrays.toString(parts) + " not in " + rows);
	}

	private List<String> spooled() {
		List<String> rows = new ArrayList<String>();
		// Walks every row of the binder's channel spool and keeps only its xml column, in scanner
		// order.
		for (ContentValues row : binder.channel.spool.getScanner()) {
			rows.add(row.getAsString("xml"));
		}
		return rows;
	}
}
