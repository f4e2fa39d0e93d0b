/*
 * IOException for network failures that can carry an integer error code alongside the message or
 * cause.
 */
package com.draverel.swan.request;

import java.io.IOException;

public class NetworkIOException extends IOException {

    /**
     * Only the (message, code) constructor sets this; every other constructor leaves it at 0.
     */
    private int errorCode;

    public NetworkIOException() {
        super();
    }

    public NetworkIOException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public NetworkIOException(Throwable throwable) {
        super(throwable);

    }

    public NetworkIOException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
