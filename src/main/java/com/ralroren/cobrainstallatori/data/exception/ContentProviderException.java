/*
 * Checked exception with a message, thrown by the DAO methods when a provider call fails.
 */
package com.ralroren.cobrainstallatori.data.exception;

public class ContentProviderException extends Exception {

   public ContentProviderException(String message) {
      super(message);
   }

}
