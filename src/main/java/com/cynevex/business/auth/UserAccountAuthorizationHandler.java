package com.cynevex.business.auth;

import android.content.Intent;

/**
 * UI components handling user account authorization requests can implement this
 *  interface to launch the user interaction to authorize the use of its Google account
 *  if it hasn't been already authorized
 */
public interface UserAccountAuthorizationHandler {

    /**
     * Starts an authorization request for the IME app to use its registered
     *  Google account in the Cynevex AppEngine backend services
     *  
     * @param theUserInteractionIntent The intent to proceed next with authorization
     */
    void userAuthorization(Intent theUserInteractionIntent);
}
