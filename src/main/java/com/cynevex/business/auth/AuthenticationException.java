package com.cynevex.business.auth;

import com.cynevex.entities.CynevexException;

/**
 * Signals {@link Authenticator#authenticate(Account)} failures 
 */
public class AuthenticationException extends CynevexException {

    /** Generated serial version UID **/
    private static final long serialVersionUID = 1L;


    /**
     * Constructs an instance with a user friendly message in case the error
     * doesn't need to be logged
     * 
     * @param errorMessageCode The String resource value
     */
    public AuthenticationException(int errorMessageCode) {
        // The int is a string resource id, passed unchanged to CynevexException.
        super(errorMessageCode);
    }

    /**
     * Constructs an instance with the internal exception caused the error
     * 
     * @param errorMessageCode The error message
     * @param theInternalException The internal exception
     */
    public AuthenticationException(int errorMessageCode, Exception theInternalException) {
        // Passes the resource id and the underlying exception to CynevexException together. Callers
        // compare the resource id to decide on retries.
        super(errorMessageCode, theInternalException);
    }
}
