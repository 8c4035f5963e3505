/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common;

/**
 * A failed operation; controllers answer its error code and message as resultCode and resultMsg.
 */
public class OperationException extends RuntimeException {

    private int errorCode = 1;

    public OperationException(String message) {
        super(message);
    }

    public OperationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
