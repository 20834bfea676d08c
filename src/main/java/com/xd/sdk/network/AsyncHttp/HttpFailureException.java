package com.xd.sdk.network.AsyncHttp;

/**
 * A failed request: either an HTTP error status, or status 0 when no response came at all.
 */
public class HttpFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public HttpFailureException(int statusCode, Throwable cause) {
        super(cause);
        mStatusCode = statusCode;
    }

    /**
     * The HTTP status of the response, or 0 when there was none.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * True when no HTTP response arrived (offline, unknown host, refused connection, timeout).
     */
    public boolean isNetworkBasicError() {
        return mStatusCode == 0;
    }
}
