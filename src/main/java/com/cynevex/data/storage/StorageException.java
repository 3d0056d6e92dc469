package com.cynevex.data.storage;

import com.cynevex.entities.CynevexException;

/**
 * Exceptions raised by the storage facilities.
 */
public final class StorageException extends CynevexException
{

	/**
	 * The version is fixed at 1, so serialized instances stay compatible while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 * @param errorMessageCode the code for the error message that should be displayed to the user
	 */
	public StorageException(int errorMessageCode) {
		// The code is a resource id for a message shown to the user, such as
		// R.string.common_communication_failed.
		super(errorMessageCode);
	}
	
	/**
	 * The wrapped exception is kept as the cause so the underlying failure stays available.
	 */
	public StorageException(int errorMessageCode, Exception theInternalException) {
		super(errorMessageCode,theInternalException);
	}
}
