import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.inappbilling.BillingManager;
import com.cynevex.inputmethod.core.module.tracks.edit.GalleryActivity;
import com.cynevex.stubs.MediaStoreProvider;
import com.cynevex.stubs.StandInAnalyticsServer;
import com.cynevex.stubs.StandInBillingService;
import com.cynevex.stubs.StandInGalleryServer;
import com.evriza.capptain.ChannelFactory;
import com.evriza.capptain.android.service.CapptainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Stands in for the device: starts the program with Robolectric as its host. The runner creates the
 * Application from the manifest; this sets up the stand-ins of the device's other parts, then starts the
 * input method service on an editor, shows its input view, presses a few keys and prints what the editor
 * holds, prints the analytics events the stand-in server received, and opens the launcher activity.
 * It is not a test and holds no assertions. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private View inputView;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        // The analytics server the SDK's service sends to: the stand-in on a free loopback port, set as the
        // service's server (its meta-data capptain:server:host and capptain:server:port) before anything idles:
        // the app's bind from onCreate waits on the main looper, and the service reads its setting when created.
        StandInAnalyticsServer analytics = new StandInAnalyticsServer("b6a5b1113175bf391e442a8653876b84");
        for (ServiceInfo service : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services) {
            if (service.name.equals(CapptainService.class.getName())) {
                service.metaData.putString(ChannelFactory.HOST, analytics.getHost());
                service.metaData.putInt(ChannelFactory.PORT, analytics.getPort());
            }
        }

        // The device's other parts that jobs reached from the keyboard use: the app store's billing (the
        // stand-in answers unpaid), the gallery's content server (its address is the gallery setting) and
        // the media store that the item editor's camera writes to.
        BillingManager.setService(new StandInBillingService());
        StandInGalleryServer gallery = new StandInGalleryServer(new File("stubs/gallery"));
        new SharedPreferencesManager(app).getSharedPreferences().edit()
                .putString(GalleryActivity.GALLERY_URL_KEY, gallery.getBaseUrl()).commit();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        System.out.println("Stand-ins: analytics server " + analytics.getHost() + ":" + analytics.getPort()
                + ", billing service (unpaid), gallery server " + gallery.getBaseUrl() + ", media store");

        CynevexInputMethodService ims = Robolectric.buildService(CynevexInputMethodService.class).create().get();

        // The editor the keyboard types into, started as the framework starts it: the input first,
        // then the input view is made and started.
        EditText editor = new EditText(ims);
        editor.setId(1);
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        info.fieldId = editor.getId();
        // On a device the framework starts input through its own binding; here the hidden
        // doStartInput is called by reflection, with restarting false as on a first start.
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

        for (int i = 0; i < 300 && !analytics.received().toString().contains("<event "); i++) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("Analytics stand-in " + analytics.getHost() + ":" + analytics.getPort() + " received:");
        for (String element : analytics.received()) {
            System.out.println("  " + element.substring(0, element.indexOf('>') + 1));
        }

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
