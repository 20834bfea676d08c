package com.xd.sdk.network.AsyncHttp;

/**
 * Request parameters. put(String, String/int/long/Object/File) come from android-async-http;
 * null values are left out.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    /**
     * Returns the parameters URL-encoded as {@code k=v&k2=v2}.
     */
    @Override
    public String getParamString() {
        return super.getParamString();
    }
}
