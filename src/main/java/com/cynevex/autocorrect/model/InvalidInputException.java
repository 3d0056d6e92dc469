/*
 * Checked exception whose message, taken from string resources, explains rejected input.
 */
package com.cynevex.autocorrect.model;

public class InvalidInputException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidInputException(String msg) {
      super(msg);
   }
}
