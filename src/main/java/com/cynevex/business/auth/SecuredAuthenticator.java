package com.cynevex.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynevex.ime.R;

import syrabex.servlet.http.HttpURL;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;

import znq.android.utils.logging.DebugLog;

/**
 * {@link Authenticator} to be used in the production environment 
 */
public class SecuredAuthenticator extends Authenticator {

    /** Constants **/
    private static final String TAG = "SecuredAuthenticator";

    // Auth cookie
    private static final String NON_DEV_SECURE_AUTH_COOKIE_NAME = "SACSID";

    // GAE standard authentication constants
    private static final String AUTH_TOKEN_TYPE = "ah";
    /**
     * The token goes in the query string of an HTTPS GET.
     */
    private static final String PARAM_KEY_AUTH ="auth";

    /** Fields **/
    private AccountManager mAccountManager;


    /**
     * Builds an instance to be used in the final client's environment
     * 
     * @param theContext The UI activity entry point context 
     */
    SecuredAuthenticator(Context theContext) {
        // Expects the SACSID cookie on a successful login.
        super(theContext, NON_DEV_SECURE_AUTH_COOKIE_NAME);
        DebugLog.logMethodVerbose();

        mAccountManager = AccountManager.get(theContext);
    }

    /**
     * @see Authenticator#authenticate(Account)
     */
    @Override
    public Cookie authenticate(Account theAccount) throws UserInteractionNeededException, AuthenticationException {
        DebugLog.logMethodVerbose();

        // Request authorization token for current user
        String token = null;
        Cookie cookie;
        // Only communication_failed is retried, after invalidating the token. At most two retries
        // happen, so three attempts in all, across the whole life of this instance.
        // UserInteractionNeededException and error_internal propagate at once.
        try {

            token = buildToken(theAccount);

            // Build auth request
            HttpUriRequest request = buildAuthRequest(token);

            // Execute authorization request
            cookie = super.executeAuthRequest(request);
        } catch (AuthenticationException e) {
            if (e.getErrorMessageCode() == R.string.common_communication_failed && mAuthentificationTries < MAX_AUTHENTICATION_RETRIES) {
                cookie = authenticate(theAccount, token);
            } else {
                throw e;
            }
        }

        return cookie;
    }

    /**
     * Invalidates the given token, and recursively authenticates with the server using
     *  the same user {@link Account}  
     * 
     * @param theAccount The user account used for authentication
     * @param theExpiredToken The token expired
     * @return The server returned cookie in case of success
     * @throws UserInteractionNeededException 
     * @throws AuthenticationException 
     */
    private Cookie authenticate(Account theAccount, String theExpiredToken) 
                         throws UserInteractionNeededException, AuthenticationException {

        // Invalidating the token makes the next getAuthToken fetch a new one instead of returning
        // the cached one.
        mAccountManager.invalidateAuthToken(theAccount.type, theExpiredToken);

        // Incremented before recursing, so the retry limit stops the recursion.
        mAuthentificationTries++;

        // Retry authentication
        return authenticate(theAccount);
    }

    /**
     * Builds the authorization token
     * 
     * @param account The user account as credentials
     * @return The token to be later used for authentication purposes
     * @throws AuthenticationException In case the token could not be retrieved
     */
    private String buildToken(Account account) throws UserInteractionNeededException, AuthenticationException {
        // Blocks in getResult, so it must not run on the main thread. All AccountManager failures
        // map to error_internal and are therefore not retried.
        DebugLog.logMethodVerbose();
        try {

            // Gimme token: put account name in intent, type stands for authentication (ah = appengine)
            AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(account, AUTH_TOKEN_TYPE, true, null, null);

            Bundle bundle = future.getResult();

            // A returned intent means the user must grant access first. The caller launches it and
            // can then authenticate again.
            Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            if (intent != null) {
                DebugLog.logMethodVerbose("After executing the Intent");
                // User input required
                throw new UserInteractionNeededException(intent);
            } else {
                // Null if the bundle carries no token.
                return bundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (OperationCanceledException e) {
            // Means user decided not to authorize the app to use its account
            Log.w(TAG, e);
            throw new AuthenticationException(R.string.error_internal, e);

        } catch (AuthenticatorException e) {
            Log.w(TAG, e.getMessage());
            throw new AuthenticationException(R.string.error_internal, e);

        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
            throw new AuthenticationException(R.string.error_internal, e);
        }
    }

    /**
     * Builds an authorization request
     * 
     * @param theToken The token to be used for authorization
     * @return The {@link HttpUriRequest} pre-built 
     */
    private HttpUriRequest buildAuthRequest(String theToken) {
        DebugLog.logMethodVerbose();

        // Compose the url and params.
        // Get SACSID cookie by making auth request in https
        HttpUriRequest request = new HttpGet(getAuthenticationURI(theToken));

        return request;
    }

    /**
     * Returns the authentication URI to be hit in the backend for user authentication.
     * The URI is built over HTTPS using the configured server, the token being passed,
     *  and the redirection URI once user has successfully logged in
     * 
     * @param theToken The authentication token as a credential
     * @return The URI built
     */
    private String getAuthenticationURI(String theToken) {
        DebugLog.logMethodVerbose();

        HttpURL u = getAuthUrl(true);

        u.setParameter(PARAM_KEY_CONTINUE, AUTH_REDIRECTION_URL);
        u.setParameter(PARAM_KEY_AUTH, theToken);

        return u.toString();
    }
}
