/*
 * Chooses the Authenticator from the isLocal preference: DevelopmentAuthenticator when it is true
 * and SecuredAuthenticator otherwise. Each call builds a new instance with its own HTTP client and
 * retry counter.
 */
package com.cynevex.business.auth;

import android.content.Context;

import com.cynevex.data.SharedPreferencesManager;

/**
 * Returns the right instance of {@link Authenticator} according to the runtime environment
 */
public class AuthenticatorBuilder {

    public static Authenticator build(Context context) {
        Authenticator authenticator;
        SharedPreferencesManager mgr = new SharedPreferencesManager(context);
        boolean local = mgr.isLocal();
        if (local) {
            authenticator = new DevelopmentAuthenticator(context);
        } else {
            authenticator = new SecuredAuthenticator(context);
        }

        return authenticator;
    }
}
