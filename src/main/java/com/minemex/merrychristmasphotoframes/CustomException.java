/*
 * Checked exception carrying only a message; ConnectionUtil wraps I/O failures in it.
 */
package com.minemex.merrychristmasphotoframes;

public class CustomException extends Exception {

  public CustomException(String message) {
    super(message);
  }
}
