/*
 * Builds one DefaultHttpClient on the first call and returns that same instance to every later
 * caller. The client sits on a ThreadSafeClientConnManager whose pool holds at most 20 connections
 * in total. Waiting for a pooled connection, connecting and reading are each limited to 30
 * seconds.
 */
package com.xd.sdk.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One shared HttpClient for the image loader, safe to use from several threads at once.
 */
public class HttpUtil {
    /**
     * In milliseconds, so 30 000 ms; it is used for the pool wait, the connect and the socket read
     * alike.
     */
    private static final int TIMEOUT = 30 * 1000;
    private static final int MAX_CONNECTIONS = 20;

    private static HttpClient mHttpClient;

    /**
     * The method is synchronized, so two first callers cannot each build a client. The lock is
     * still taken on every call after the client exists.
     */
    public static synchronized HttpClient getHttpClient() {
        if (mHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            // Loads run concurrently: allow several connections to the image server, and give up
            // on a pooled connection instead of waiting for ever.
            ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
            // The per-route limit equals the total, so requests to a single host may use the whole
            // pool of 20.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS));
            ConnManagerParams.setTimeout(params, TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);

            // Only http on port 80 and https on port 443 are registered with the connection
            // manager.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
            mHttpClient = new DefaultHttpClient(manager, params);
        }
        return mHttpClient;
    }
}
