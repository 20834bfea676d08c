package com.xd.sdk.network.AsyncHttp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Extra request headers, sent in the order they were first put.
 */
public class HeaderParams {
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public HeaderParams() {
    }

    /**
     * Sets a header, replacing an earlier value of the same name.
     */
    public void put(String name, String value) {
        mHeaders.put(name, value);
    }

    public Header[] getHeaders() {
        Header[] headers = new Header[mHeaders.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            headers[i++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
        return headers;
    }
}
