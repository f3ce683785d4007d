package com.sap.jds.logging;

import com.sap.jds.cds.model.CdsIdentifier;

/**
 * This class is used to create a formatted warning or error log message.
 *
 */
public final class JdsTextOutputFormatter {
    /**
     * Constructor of JdsTextOutputFormatter, which is made private to avoid having an object of this class.
     */
    private JdsTextOutputFormatter() {
    }

    /**
     * Create a warning/error message (without exception) that refers to a structured type.
     * @param message The warning/error message to be used in the log message
     * @param identifier The CdsIdentifier object, which contains references to a entity
     * @return Returns a warning/error message, that is used in the log file
     */
    public static String createEntityMessage(String message, CdsIdentifier identifier) {
        // String concatenation renders a null identifier as "null" instead of throwing. For
        // example, identifier text "A" and message "m" give "[A] - m".
        return "[" + identifier + "] - " + message;
    }

    /**
     * Create a warning message (without exception) that refers to an entity element of a structured type.
     * @param message The warning/error message to be used in the log message
     * @param entityElementName The entity element name of a structured type, that is used in the log message
     * @param identifier The CdsIdentifier object, which contains references to a entity
     * @return returns a warning/error message, that is used in the log file
     */
    public static String createEntityMessage(String message, String entityElementName, CdsIdentifier identifier) {
        // The element name shares the brackets with the identifier. For example, identifier "A",
        // element "f" and message "m" give "[A - f] - m".
        return "[" + identifier + " - " + entityElementName + "] - " + message;
    }

    /**
     * Create an error/warning message from an exception object.
     * @param e Instance of an exception
     * @return Returns a warning/error message, that is used in the log file
     */
    public static String createMessage(Exception e) {
        // Returns null when the exception was created without a message.
        return e.getMessage();
    }

    /**
     * Create an error/warning message from an exception object.
     * The created error/warning message can contain a detailed exception message.
     * @param message The warning/error message to be used in the log message
     * @param e Instance of an exception
     * @return Returns a warning/error message, that is used in the log file
     */
    public static String createMessage(String message, Exception e) {
        // The caller's message and the exception text go on separate lines. A null exception
        // message is appended as the text "null".
        return message + "\n" + e.getMessage();
    }
}
