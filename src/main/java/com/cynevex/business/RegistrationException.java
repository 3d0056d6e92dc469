package com.cynevex.business;

import com.cynevex.entities.CynevexException;

/**
 * Signals {@link CynevexAccountRegistrator} failures 
 */
public class RegistrationException extends CynevexException {

    /** Generated serial version UID **/
    private static final long serialVersionUID = 1L;


    /**
     * Constructs an instance with a user friendly message in case the error
     * doesn't need to be logged
     * 
     * @param errorMessageCode The String resource value
     */
    public RegistrationException(int errorMessageCode) {
        // The int is a string resource id, passed unchanged to CynevexException.
        super(errorMessageCode);
    }

    /**
     * Constructs an instance with the internal exception caused the error
     * 
     * @param errorMessageCode The error message
     * @param theInternalException The internal exception
     */
    public RegistrationException(int errorMessageCode, Exception theInternalException) {
        // Passes the resource id and the underlying exception to CynevexException together.
        super(errorMessageCode, theInternalException);
    }
    
}
