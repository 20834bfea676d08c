/*
 * Checked exception that carries an integer status code, which stays -1 unless a constructor or
 * setStatusCode sets it. The int-only constructor turns the code into a message from string
 * resources. Code 0 means no network, 1 and 2 a timeout, and 3 a connection error; anything else
 * gets a fixed unknown-error text.
 */
package com.tortavex.wuliao;

import android.content.res.Resources;

import java.util.HashMap;

public class WuLiaoException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Built once, on first use, from the application context's resources, so its texts follow the
     * locale active at that moment.
     */
    private static HashMap<Integer, String> defineMessageList;

    private int statusCode = -1;

    private static String getDefineMessage(int statusCode) {

        if (defineMessageList == null) {
            Resources res = WuLiaoApplication.getContext()
                    .getResources();
            defineMessageList = new HashMap<Integer, String>();

            defineMessageList.put(0,
                    res.getString(R.string.nonetworkwarning));
            defineMessageList.put(1,
                    res.getString(R.string.service_connection_timeout));
            defineMessageList.put(3,
                    res.getString(R.string.service_connection_error));
            defineMessageList.put(2,
                    res.getString(R.string.service_connection_timeout));
        }

        // For example, status 5 is not a key, so the fallback text is returned.
        return defineMessageList.containsKey(statusCode) ? defineMessageList
                .get(statusCode) : "未知错误";

    }

    public WuLiaoException() {
        super();
    }

    /**
     * Requires WuLiaoApplication's context to be ready, since the message lookup may build the
     * map.
     */
    public WuLiaoException(int statusCode) {
        super(getDefineMessage(statusCode));
        this.statusCode = statusCode;
    }

    public WuLiaoException(Exception cause) {
        super(cause);
    }

    public WuLiaoException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the given message and code as they are; no resource lookup happens here.
     */
    public WuLiaoException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public WuLiaoException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }

    public WuLiaoException(String detailMessage, Exception cause,
            int statusCode) {
        super(detailMessage, cause);
        this.statusCode = statusCode;
    }

    public WuLiaoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WuLiaoException(Throwable throwable) {
        super(throwable);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
