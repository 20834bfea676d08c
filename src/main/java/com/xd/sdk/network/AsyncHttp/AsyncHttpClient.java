package com.xd.sdk.network.AsyncHttp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * android-async-http's client plus {@link #cancelRequests(boolean)} and {@link #shutdown()}.
 * The library only tracks requests made under a non-null Context, so this client keeps its own
 * list of the requests sent through the get/post methods below.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
    private final List<RequestHandle> mRequests = new ArrayList<RequestHandle>();

    public AsyncHttpClient() {
        super();
    }

    @Override
    public RequestHandle get(String url, com.loopj.android.http.RequestParams params,
            ResponseHandlerInterface responseHandler) {
        return track(super.get(url, params, responseHandler));
    }

    @Override
    public RequestHandle post(String url, com.loopj.android.http.RequestParams params,
            ResponseHandlerInterface responseHandler) {
        return track(super.post(url, params, responseHandler));
    }

    @Override
    public RequestHandle get(Context context, String url, Header[] headers,
            com.loopj.android.http.RequestParams params, ResponseHandlerInterface responseHandler) {
        return track(super.get(context, url, headers, params, responseHandler));
    }

    @Override
    public RequestHandle post(Context context, String url, Header[] headers,
            com.loopj.android.http.RequestParams params, String contentType,
            ResponseHandlerInterface responseHandler) {
        return track(super.post(context, url, headers, params, contentType, responseHandler));
    }

    /**
     * Cancels every pending request made through this client.
     */
    public void cancelRequests(boolean mayInterruptIfRunning) {
        List<RequestHandle> pending;
        synchronized (mRequests) {
            pending = new ArrayList<RequestHandle>(mRequests);
            mRequests.clear();
        }
        for (RequestHandle handle : pending) {
            handle.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Shuts the connection manager down; the client must not be used afterwards.
     */
    public void shutdown() {
        getHttpClient().getConnectionManager().shutdown();
    }

    private RequestHandle track(RequestHandle handle) {
        synchronized (mRequests) {
            // Finished requests are dropped whenever a new one is added.
            Iterator<RequestHandle> it = mRequests.iterator();
            while (it.hasNext()) {
                RequestHandle h = it.next();
                if (h.isFinished() || h.isCancelled() || h.shouldBeGarbageCollected()) {
                    it.remove();
                }
            }
            if (handle != null) {
                mRequests.add(handle);
            }
        }
        return handle;
    }
}
