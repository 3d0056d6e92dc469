package com.cynevex.data.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import atom.gdata.GDataParameters;

import com.cynevex.business.auth.AuthenticationException;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.image.Image;
import com.cynevex.ime.R;
import com.cynevex.stubs.StandInBackend;
import com.cynevex.user.User;
import com.sun.net.httpserver.HttpServer;

import syrabex.atom.client.RemoteProxyFactory;
import syrabex.servlet.http.HttpException;
import syrabex.servlet.http.HttpURL;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteStoreTest {

    private StandInBackend backend;
    private Context context;
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        // Started first, so its port is known when the preferences are written.
        backend = new StandInBackend();
        context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAccount(new Account("u@example.com", "com.google"));
        prefs = new SharedPreferencesManager(context);
        prefs.setCynevexAccountName("u@example.com");
        prefs.setLocal(true);
        prefs.setServerName("127.0.0.1");
        prefs.setServerHttpPort(backend.getPort());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void devSignInCookieIsSentWithTheAtomRequests() throws Exception {
        // Signs in while being built; each call below is expected to carry the sign-in cookie.
        RemoteStore store = new RemoteStore(context);
        User user = new User();
        user.setEmail("u@example.com");
        User inserted = store.insertUser(user);
        inserted.setImei("4711");
        store.updateUser(inserted);
        User read = store.getUser();
        // The user read back is the one inserted, now with the updated IMEI.
        assertEquals(inserted.getId(), read.getId());
        assertEquals("4711", read.getImei());

        // The same request without the sign-in cookie is refused.
        try {
            // A client with no cookie, aimed at the same Atom path, must get HTTP 401.
            new RemoteProxyFactory(new HttpURL("http://127.0.0.1:" + backend.getPort() + "/atom/-/"))
                    .get(User.class).get(new GDataParameters());
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.getStatus());
        }
    }

    @Test
    public void signInAnsweredWith500GivesCommunicationFailed() throws Exception {
        // Port 0 picks a free loopback port; every path answers 500 with no body, which is what
        // length -1 means.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        prefs.setServerHttpPort(failing.getAddress().getPort());
        try {
            // Sign-in happens in the constructor, so building the store is the step that must
            // throw.
            new RemoteStore(context);
            fail();
        } catch (AuthenticationException e) {
            assertEquals(R.string.common_communication_failed, e.getErrorMessageCode());
        } finally {
            // The failing server is stopped even when the assertions fail.
            failing.stop(0);
        }
    }

    @Test
    public void imageIsFetchedByItsUrl() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The content is compared byte for byte after the fetch.
        backend.keepImage("7.png", png);
        Image image = new RemoteStore(context).getImage("/img/7.png");
        assertArrayEquals(png, image.getBytes());
        // Id 7 matches the file name 7.png in the URL.
        assertEquals(Long.valueOf(7), image.getId());
        assertEquals("image/png", image.getContentType());
    }
}
