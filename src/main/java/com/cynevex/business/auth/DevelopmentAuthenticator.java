package com.cynevex.business.auth;

import android.accounts.Account;
import android.content.Context;

import com.cynevex.ime.R;

import syrabex.servlet.http.HttpURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;

import znq.android.utils.logging.DebugLog;

/**
 * Logs in by posting the account name as the email over plain HTTP. No token or user interaction
 * is involved.
 */
public class DevelopmentAuthenticator extends Authenticator {

    /** Constants **/
    private static final String DEV_AUTH_COOKIE_NAME = "dev_appserver_login";

    private static final String PARAM_KEY_EMAIL = "email";

    DevelopmentAuthenticator(Context theContext) {
        // The login cookie is named dev_appserver_login.
        super(theContext, DEV_AUTH_COOKIE_NAME);
    }

    /**
     * @see Authenticator#authenticate(Account) 
     */
    @Override
    public Cookie authenticate(Account theAccount) throws AuthenticationException {
        DebugLog.logMethodVerbose();

        // Build auth request
        HttpUriRequest httpRequest = buildAuthRequest(theAccount);

        // Execute authorization request
        return super.executeAuthRequest(httpRequest);
    }

    /**
     * Builds an authorization request
     * 
     * @param theAccount The account whose name is used as login email
     * @return The {@link HttpUriRequest} pre-built 
     * @throws AuthenticationException If cannot build a valid request
     */
    private HttpUriRequest buildAuthRequest(Account theAccount) throws AuthenticationException {
        DebugLog.logMethodVerbose();
        HttpUriRequest request = null;
        try {
            // >>>> Compose the url and params.

            // Param 1. Login email
            String queryEntity = PARAM_KEY_EMAIL + "=" + URLEncoder.encode(theAccount.name, ENCODING_UTF8);

            // Param 2. Redirection url
            queryEntity += "&" + PARAM_KEY_CONTINUE + "=" + URLEncoder.encode(AUTH_REDIRECTION_URL);

            // Build URL request
            HttpURL u = getAuthUrl(false);

            // Compose request
            request = new HttpPost(u.toString());
            // Without this header the body would not be read as form fields.
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            
            ((HttpPost) request).setEntity(new StringEntity(queryEntity));
            
        } catch (UnsupportedEncodingException e) {
            // Maps to error_internal, which is never retried.
            throw new AuthenticationException(R.string.error_internal, e);
        }

        return request;
    }
}
