/*
 * Checked exception whose only addition is passing a message string to Exception.
 */
package com.evrizo.mobile.android;

public class InvalidPresenceException extends Exception {

  public InvalidPresenceException(String message) {
    super(message);
  }
}
