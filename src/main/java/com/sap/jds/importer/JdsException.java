/*
 * Unchecked exception that can carry an ExceptionType category alongside its message.
 */
package com.sap.jds.importer;

public class JdsException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Stays null when the one-argument constructor is used, so callers reading getMyExceptionType
   * must handle a missing category.
   */
  private ExceptionType myExceptionType;

  public enum ExceptionType {
    DB, GENERATOR, FILE, CONFIG, UNSUPPORTEDFEATURE,
  }

  public JdsException(String msg) {
    super(msg);
  }

  public JdsException(String msg, ExceptionType myExceptionType) {
    super(msg);
    this.myExceptionType = myExceptionType;
  }

  public ExceptionType getMyExceptionType() {
    return myExceptionType;
  }

  public void setMyExceptionType(ExceptionType myExceptionType) {
    this.myExceptionType = myExceptionType;
  }

}
