/*
 * A checked exception that carries only a message.
 */
package com.norrorix.mcdatasource.model.db.exception;

public class DatabaseException extends Exception {

  public DatabaseException(String message) {
    super(message);
  }
}
