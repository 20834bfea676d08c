package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;

/**
 * A failed request: the server's error code (or the HTTP status) and its message.
 */
public class ErrorInfo {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    /**
     * Used by Gson.
     */
    public ErrorInfo() {
    }

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
