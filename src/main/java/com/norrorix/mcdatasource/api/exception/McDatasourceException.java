/*
 * An unchecked exception that carries only a message.
 */
package com.norrorix.mcdatasource.api.exception;

public class McDatasourceException extends RuntimeException {

  public McDatasourceException(String message) {
    super(message);
  }
}
