import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.stubs.StandInAnalyticsServer;
import com.evriza.capptain.ChannelFactory;
import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.utils.CapptainUtils;
import android.content.pm.ServiceInfo;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the device: starts the program with Robolectric as its host. The runner creates the
 * Application from the manifest; this then starts the input method service on an editor, shows its
 * input view, presses a few keys and prints what the editor holds, and opens the launcher activity.
 * It is not a test and holds no assertions. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLaunchProbe {

    private View inputView;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Object agent0 = ReflectionHelpers.getStaticField(com.evriza.capptain.android.sdk.CapptainAgent.class, "instance");
        System.out.println("agent0 " + agent0 + (agent0 == null ? "" : " bound " + ReflectionHelpers.getField(agent0, "bound") + " service " + ReflectionHelpers.getField(agent0, "service") + " pending " + ReflectionHelpers.getField(agent0, "pendingCalls")));

        // The analytics server the SDK's service sends to: the stand-in, on a free loopback port set as the
        // service's server (its meta-data capptain:server:host and capptain:server:port).
        StandInAnalyticsServer analytics = new StandInAnalyticsServer("b6a5b1113175bf391e442a8653876b84");
        for (ServiceInfo s : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services) {
            if (s.name.equals(CapptainService.class.getName())) {
                s.metaData.putString(ChannelFactory.HOST, analytics.getHost());
                s.metaData.putInt(ChannelFactory.PORT, analytics.getPort());
            }
        }
        // The system runs the SDK's service and hands its binder to the app's bindService.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Intent capptain = CapptainUtils.resolveCapptainService(app);
        // Created without idling the main looper: the app's bind waits there for this binder.
        CapptainService capptainService = Robolectric.buildService(CapptainService.class).get();
        capptainService.onCreate();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(capptain, capptain.getComponent(), capptainService.onBind(capptain));
        // The app bound before the binder was there: its agent starts again and binds it.
        ReflectionHelpers.setStaticField(com.evriza.capptain.android.sdk.CapptainAgent.class, "instance", null);
        com.cynevex.log.EventLoggingFacility.getInstance().logLifecycle();

        CynevexInputMethodService ims = Robolectric.buildService(CynevexInputMethodService.class).create().get();

        // The editor the keyboard types into, started as the framework starts it: the input first,
        // then the input view is made and started.
        EditText editor = new EditText(ims);
        editor.setId(1);
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        info.fieldId = editor.getId();
        ReflectionHelpers.callInstanceMethod(ims, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        inputView = ims.onCreateInputView();
        ims.onStartInputView(info, false);
        idle();
        System.out.println("Input method: " + ims.getClass().getName() + ", showing "
                + ims.getDirector().getViewModule().getClass().getSimpleName() + " above the base bar");

        // A long press types a capital; the base bar's space and full stop end the words.
        press("H", true);
        for (String letter : new String[] { "E", "L", "L", "O" }) press(letter, false);
        inputView.findViewById(R.id.key_space).performClick();
        for (String letter : new String[] { "W", "O", "R", "L", "D" }) press(letter, false);
        inputView.findViewById(R.id.key_fullstop).performClick();
        idle();
        System.out.println("Keys pressed: H (long), e, l, l, o, space, w, o, r, l, d, full stop");
        System.out.println("Editor holds: \"" + editor.getText() + "\"");

        showAnalytics(analytics);
        java.util.Map binders = ReflectionHelpers.getField(capptainService, "binders");
        for (Object b : binders.values()) {
            Object ch = ReflectionHelpers.getField(b, "channel");
            System.out.println("channel state " + ReflectionHelpers.getField(ch, "state") + " appId " + ReflectionHelpers.getField(ch, "appId"));
            Object spool = ReflectionHelpers.getField(ch, "spool");
            Iterable<android.content.ContentValues> sc = ReflectionHelpers.callInstanceMethod(spool, "getScanner");
            for (android.content.ContentValues v : sc) System.out.println("  spool: " + v.getAsString("xml").substring(0, Math.min(120, v.getAsString("xml").length())));
            Object f = ReflectionHelpers.getField(ch, "host");
            System.out.println("factory state " + ReflectionHelpers.getField(f, "state") + " epoch " + ReflectionHelpers.getField(f, "epochReceived"));
        }
        Object agent = null;


        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher != null) {
            String name = launcher.getComponent().getClassName();
            try {
                Class<? extends Activity> activityClass = Class.forName(name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
                idle();
                System.out.println("Launcher activity: " + activity.getClass().getName() + " started");
            } catch (ClassNotFoundException e) {
                System.out.println("Launcher activity: " + name + " is not built yet");
            }
        }
    }

    private static void showAnalytics(StandInAnalyticsServer analytics) throws InterruptedException {
        for (int i = 0; i < 300 && analytics.received().size() < 4; i++) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("Analytics stand-in (" + analytics.getHost() + ":" + analytics.getPort() + ") received:");
        for (String element : analytics.received()) {
            System.out.println("  " + element.substring(0, element.indexOf('>') + 1));
        }
    }

    private void press(String caption, boolean longPress) {
        View key = findKey(inputView, caption);
        if (longPress) key.performLongClick(); else key.performClick();
        idle();
    }

    private static View findKey(View v, String caption) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && caption.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent().getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View key = findKey(((ViewGroup) v).getChildAt(i), caption);
                if (key != null) return key;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
