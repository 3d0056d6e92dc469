package com.cynevex.data.storage;

/**
 * Anything related to the integrity of the data.
 * 
 */
public final class IntegrityException extends Exception {
    private static final long serialVersionUID = 1L;
}
