/*
 * Forwards GET and POST requests to one AsyncHttpClient, with optional extra headers and either a
 * plain or a model-typed response handler. Each constructed instance publishes itself in a static
 * field. resetHttpClient cancels and shuts down the current client before replacing it, and
 * requests made afterwards go through the new client.
 */
package com.xd.sdk.network;

import com.xd.sdk.network.AsyncHttp.AsyncHttpClient;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HeaderParams;
import com.xd.sdk.network.AsyncHttp.ModelHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.RequestParams;

@SuppressWarnings("unused")
public class BaseAPI {
    /**
     * Holds the most recently constructed instance, and stays null until the first construction.
     */
    public static BaseAPI BaseAPIInstance = null;

    private AsyncHttpClient client;

    public BaseAPI() {
        client = new AsyncHttpClient();
        BaseAPIInstance = this;
    }

    /**
     * 重置网络连接（释放原有连接后新建连接）
     */
    public void resetHttpClient() {
        // The old client's pending requests are cancelled and the client is shut down before it is
        // discarded.
        if (client != null) {
            client.cancelRequests(true);
            client.shutdown();
        }
        client = new AsyncHttpClient();
    }

    /**
     * get请求
     */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    /**
     * post请求
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    /**
     * get请求
     */
    public void get(String url, HeaderParams headerParams, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // A null headerParams passes null headers instead of calling getHeaders on it; the first
        // argument is passed as null.
        client.get(null, url, headerParams == null ? null : headerParams.getHeaders(), params, responseHandler);
    }

    /**
     * post请求
     */
    public void post(String url, HeaderParams headerParams, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
        // Same header handling as the GET variant; the extra null argument is passed through
        // unchanged.
        client.post(null, url, headerParams == null ? null : headerParams.getHeaders(), requestParams, null, responseHandler);
    }


    /**
     * get请求
     */
    public <T, E> void get(String url, RequestParams params, ModelHttpResponseHandler<T, E> responseHandler) {
        // The generic variants route exactly like the plain ones; T and E only type the handler.
        client.get(url, params, responseHandler);
    }

    /**
     * post请求
     */
    public <T, E> void post(String url, RequestParams params, ModelHttpResponseHandler<T, E> responseHandler) {
        client.post(url, params, responseHandler);
    }

    /**
     * get请求
     */
    public <T, E> void get(String url, HeaderParams headerParams, RequestParams params, ModelHttpResponseHandler<T, E> responseHandler) {
        client.get(null, url, headerParams == null ? null : headerParams.getHeaders(), params, responseHandler);
    }

    /**
     * post请求
     */
    public <T, E> void post(String url, HeaderParams headerParams, RequestParams requestParams, ModelHttpResponseHandler<T, E> responseHandler) {
        client.post(null, url, headerParams == null ? null : headerParams.getHeaders(), requestParams, null, responseHandler);
    }

}
