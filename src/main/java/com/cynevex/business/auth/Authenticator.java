package com.cynevex.business.auth;

import android.accounts.Account;
import android.content.Context;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.R;

import syrabex.servlet.http.HttpURL;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

import znq.android.utils.logging.DebugLog;

/**
 * Deals with user's Account authorization, so we can hit the secured server
 *  side services on its behalf
 */
public abstract class Authenticator {

        /** Constants **/
        private static final String TAG = "Authenticator";

        // GAE authorization constants
        protected static final String AUTH_URL_PREFIX = "/_ah/login";
        protected static final String PARAM_KEY_CONTINUE ="continue";
        /**
         * The continue target is never fetched: redirects are turned off during the auth request
         * and the cookie is read from the 302 response itself.
         */
        protected static final String AUTH_REDIRECTION_URL ="http://localhost/";
        protected static final String ENCODING_UTF8 = "UTF-8";

        /** Returned cookie in HTTP response has to match this name **/
        protected String mAuthCookieName;

        /** Default number of authentication tries */
        protected static final int MAX_AUTHENTICATION_RETRIES = 2;
        /**
         * Shared by every authenticate call on this instance; it is not reset in this class.
         */
        protected int mAuthentificationTries = 0;

        
        // HTTP protocol
        private static final String HTTPS_SCHEME = "https";
        private static final String HTTP_SCHEME = "http";

        
        /** Fields **/
        protected Context mContext;

        /** Application's shared preferences accessor */
        protected SharedPreferencesManager mSharedPreferencesManager;
        /**
         * Its cookie store keeps the auth cookie for later requests made through this same client.
         */
        protected DefaultHttpClient mHttpClient;


        /**
         * Builds an instance bound to the given context
         * 
         * @param theContext The context
         * @param theAuthCookieName {@link #mAuthCookieName}
         */
        Authenticator(Context theContext, String theAuthCookieName) {
            mContext = theContext;
            mSharedPreferencesManager = new SharedPreferencesManager(mContext);
            // Each authenticator has its own client and cookie store.
            mHttpClient = new DefaultHttpClient();
            mAuthCookieName = theAuthCookieName;
        }

        /**
         * Builds the URI instance to be used for user authorization 
         * 
         * @param useSSL True to use SSL, false otherwise
         * @return The {@link HttpURL} instance built with the required URL 
         */
        protected HttpURL getAuthUrl(boolean useSSL) {

            // HTTPS uses the scheme's default port. HTTP uses the configured port. The path is
            // always /_ah/login on the configured server.
            HttpURL url = new HttpURL();

            if (useSSL) {
                url.setScheme(HTTPS_SCHEME);
            } else { 
                url.setScheme(HTTP_SCHEME);
                url.setPort(mSharedPreferencesManager.getServerHttpPort());
            } 

            url.setHost(mSharedPreferencesManager.getServerName()); 
            url.setAbsolute(AUTH_URL_PREFIX);

            return url;
        }

        /**
         * Authorizes user account to use GAE hosted secured services.
         * 
         * @param theAccount The user account
         * @return The authorization cookie received upon authorization success, which is already
         *  stored in the cookie store of the HTTP client
         * @throws UserInteractionNeededException If the user has to authorize the account use
         * @throws AuthenticationException If any unrecoverable error occurs during authorization
         */
        public abstract Cookie authenticate(Account theAccount) 
                                     throws UserInteractionNeededException,
                                            AuthenticationException;
        
        /**
         * Executes a user authentication request
         * 
         * @param theAuthRequest The pre-built request
         * @return The authentication cookie returned by the GAE backend services' login, null if not found
         * @throws AuthenticationException In case of failure in the GAE backend
         */
        protected Cookie executeAuthRequest(HttpUriRequest theAuthRequest) throws AuthenticationException {
            // Only a 302 counts as success; a 302 without the named cookie returns null. A 500
            // maps to communication_failed, which the secured subclass retries. Any other status,
            // including 200, maps to error_internal and is not retried.
            DebugLog.logMethodVerbose();
            Cookie returnedCookie = null;

            // Inhibit further redirection to avoid final HTTP redirection to catch the received cookie
            mHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            // Execute authorization request in the backend
            try {
                // With redirects off, the 302 from the login comes back here instead of being
                // followed.
                HttpResponse httpResponse = mHttpClient.execute(theAuthRequest);

                int httpCode = httpResponse.getStatusLine().getStatusCode();
                switch (httpCode) {
                    case HttpStatus.SC_MOVED_TEMPORARILY:
                        // >>>> Check for auth cookie
                        CookieStore cookieStore = mHttpClient.getCookieStore();
                        // Searches the whole store, so a matching cookie from an earlier request
                        // on this client is also returned.
                        for (Cookie c : cookieStore.getCookies()) {
                            // Right cookie?
                            if (c.getName().equals(mAuthCookieName)) {
                                returnedCookie = c;
                                break;
                            }
                        }
                        break;
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                        throw new AuthenticationException(R.string.common_communication_failed);
                    default:
                        throw new AuthenticationException(R.string.error_internal);
                }

            } catch (HttpHostConnectException e) {
                // Every network failure maps to communication_failed, so the secured subclass may
                // retry it.
                DebugLog.e(TAG, "GetCookieTask.doInBackground: " + e.getMessage());
                throw new AuthenticationException(R.string.common_communication_failed, e);
            
            } catch (ClientProtocolException e) {
                DebugLog.e(TAG, "GetCookieTask.doInBackground: " + e.getMessage());
                throw new AuthenticationException(R.string.common_communication_failed, e);

            } catch (IOException e) {
                DebugLog.e(TAG, "GetCookieTask.doInBackground: " + e.getMessage());
                throw new AuthenticationException(R.string.common_communication_failed, e);

            } finally {
                // Restore redirection instruction
                mHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
            }
            return returnedCookie;
        }
    }
