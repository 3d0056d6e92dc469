package com.cynevex.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import atom.Entry;
import atom.gdata.Style;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.stubs.StandInBackend;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateSiinesServiceTest {

    private StandInBackend backend;

    @After
    public void tearDown() {
        backend.stop();
        // Clears the ObjectStore singleton so later tests build their own.
        ReflectionHelpers.setStaticField(ObjectStore.class, "instance", null);
    }

    @Test
    public void fetchesTheItemsUpdatedInTheLast24Hours() throws Exception {
        backend = new StandInBackend();
        // 3600000 ms is one hour, inside the 24-hour window.
        backend.keep("Cynevex", item("Fresh", System.currentTimeMillis() - 3600000L));
        // 3 × 86400000 ms is three days, outside the window.
        backend.keep("Cynevex", item("Old", System.currentTimeMillis() - 3 * 86400000L));
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAccount(new Account("u@example.com", "com.google"));
        SharedPreferencesManager prefs = new SharedPreferencesManager(context);
        prefs.setCynevexAccountName("u@example.com");
        prefs.setLocal(true);
        prefs.setServerName("127.0.0.1");
        prefs.setServerHttpPort(backend.getPort());

        Intent intent = new Intent(context, UpdateSiinesService.class);
        UpdateSiinesService service = Robolectric.buildService(UpdateSiinesService.class, intent).create().startCommand(0, 1).get();
        // The service does its work on mServiceLooper; idling that looper runs the queued start to
        // completion.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        StringBuilder logged = new StringBuilder();
        // Only lines logged under the service's tag are gathered; each fetched item is expected to
        // appear as name=<name>.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateSiinesService")) {
            logged.append(item.msg).append('\n');
        }
        // The collected log is the failure message, so a miss shows what was actually fetched.
        assertTrue(logged.toString(), logged.toString().contains("name=Fresh"));
        assertFalse(logged.toString().contains("name=Old"));
    }

    /**
     * Builds an Atom entry for a named item with equal published and updated times, in the full
     * style, for the backend to keep.
     */
    private static Entry item(String name, long updated) {
        Cynevex cynevex = new Cynevex();
        cynevex.setName(name);
        cynevex.setPublished(new Date(updated));
        cynevex.setUpdated(new Date(updated));
        return cynevex.toEntry(true, Style.FULL);
    }
}
