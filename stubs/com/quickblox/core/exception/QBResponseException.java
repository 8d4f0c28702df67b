// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.core.exception;

/**
 * Holds only a message; the SDK exception also exposes its error list and HTTP status code.
 */
public class QBResponseException extends Exception {
    public QBResponseException(String message) {
        super(message);
    }
}
