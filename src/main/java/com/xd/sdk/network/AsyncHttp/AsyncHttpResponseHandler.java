package com.xd.sdk.network.AsyncHttp;

/**
 * The SDK's name for android-async-http's response handler. Callbacks, including
 * {@link #onFinish()} after success and after failure, run on the thread that created the handler
 * when that thread has a Looper (the UI thread).
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
