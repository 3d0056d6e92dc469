package com.cynevex.business.auth;

import android.content.Intent;

/**
 * Signals {@link SecuredAuthenticator#authenticate(Account)} 
 *  needed user interaction failure 
 */
public class UserInteractionNeededException extends Exception {

    /** Generated serial version UID **/
    private static final long serialVersionUID = 1L;


    /** Fields **/

    // Intent to execute upon account registration request
    private Intent mIntent;


    /**
     * Holds the AccountManager intent that a UI handler launches so the user can authorize the
     * account.
     */
    public UserInteractionNeededException(Intent theIntent) {
        // Saves the intent to be proceed with as part of the registration process
        mIntent = theIntent;
    }

    /**
     * Null only if null was passed in.
     */
    public Intent getUserInteractionIntent() {
        return mIntent;
    }
}
