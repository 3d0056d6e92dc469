/*
 * Abstract checked base exception that pairs an integer error-message code with an optional
 * wrapped exception. Subclasses pick a constructor: the code-only one leaves no wrapped exception,
 * while the two-argument one records it both as the standard cause and in its own field.
 * getInternalMessage reads that field.
 */
package com.cynevex.entities;

public abstract class CynevexException extends Exception {

   private static final long serialVersionUID = 1L;

   protected int   mErrorMessageCode = -1;
   protected Exception  mInternalException;

   /***********************************************************************
    * CynevexException
    ***********************************************************************/
   public CynevexException(int errorMessageCode) {
      mErrorMessageCode = errorMessageCode;
   }

   /***********************************************************************
    * CynevexException
    ***********************************************************************/
   public CynevexException(int errorMessageCode, Exception theInternalException) {
      super(theInternalException);
      mErrorMessageCode = errorMessageCode;
      mInternalException = theInternalException;
   }

   /***********************************************************************
    * getInternalMessage
    ***********************************************************************/
   public String getInternalMessage() {
      // Returns null when constructed without a wrapped exception, or when the wrapped exception
      // itself has no message.
      return mInternalException != null ? mInternalException.getMessage() : null;
   }

   /***********************************************************************
    * getErrorMessageCode
    ***********************************************************************/
   public int getErrorMessageCode() {
      return mErrorMessageCode;
   }

}
