/*
 * Checked exception that carries only a caller-supplied message and no error code.
 */
package com.cynevex.entities;

public class AuthentificationException extends Exception {

   private static final long serialVersionUID = 1L;

   public AuthentificationException(String theMessage) {
      super(theMessage);
   }
}
