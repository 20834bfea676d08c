package com.xd.sdk.network.AsyncHttp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import com.google.gson.Gson;

/**
 * A response handler that parses the body as JSON.
 * <p>
 * Success (2xx): body → {@link #processModelBody} → {@link #modelFromJson} into T →
 * {@link #onSuccess(Object)}. T is read from the generic superclass of the concrete (usually
 * anonymous) subclass.
 * <p>
 * Failure (an HTTP error status, or status 0 when no response came):
 * {@link #handleFailureMessage}, whose default runs {@link #processFailureModelBody}, parses the
 * result into the type set by {@link #setFailureModelType} and calls
 * {@link #onFailure(HttpFailureException, Object)}.
 * <p>
 * {@link #onFinish()} runs after either. A cancelled request ends as one that got no response.
 *
 * @param <T> the model of a successful response
 * @param <E> the model of a failure body
 */
public abstract class ModelHttpResponseHandler<T, E> extends AsyncHttpResponseHandler {
    private static final String CHARSET = "UTF-8";

    private final Type mModelType;
    private Class<E> mFailureModelType;

    public ModelHttpResponseHandler() {
        mModelType = resolveModelType(getClass());
    }

    /**
     * Sets the class that failure bodies are parsed into. Without it E is always null.
     */
    public void setFailureModelType(Class<E> failureModelType) {
        mFailureModelType = failureModelType;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = processModelBody(toString(responseBody));
        onSuccess(modelFromJson(body, mModelType));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handleFailureMessage(new HttpFailureException(statusCode, error), toString(responseBody));
    }

    @Override
    public void onCancel() {
        onFailure(0, null, null, null);
        onFinish();
    }

    /**
     * Called with the parsed model; null when the body was empty, "null" or not parsable.
     */
    public abstract void onSuccess(T response);

    /**
     * Called with the failure and the parsed failure body (null when there is none).
     */
    public void onFailure(HttpFailureException error, E errorModel) {
    }

    /**
     * Lets subclasses rewrite a success body before it is parsed. Returns it unchanged.
     */
    public String processModelBody(String body) {
        return body;
    }

    /**
     * Lets subclasses rewrite a failure body before it is parsed. Returns it unchanged.
     */
    public String processFailureModelBody(String body) {
        return body;
    }

    /**
     * Handles a failure; the body is null when the server sent none.
     */
    public void handleFailureMessage(HttpFailureException error, String responseBody) {
        String body = processFailureModelBody(responseBody);
        E errorModel = null;
        if (mFailureModelType != null) {
            errorModel = fromJson(body, mFailureModelType);
        }
        onFailure(error, errorModel);
    }

    /**
     * Parses a success body into T (the type given). Null, "" and unparsable text give null.
     */
    protected T modelFromJson(String json, Type t) {
        return fromJson(json, t);
    }

    private static <M> M fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toString(byte[] responseBody) {
        if (responseBody == null) {
            return null;
        }
        try {
            return new String(responseBody, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return new String(responseBody);
        }
    }

    /**
     * Walks up the superclasses of the concrete class to ModelHttpResponseHandler and returns
     * what its T stands for, following type variables that intermediate classes pass on (as
     * CustomModelHttpResponseHandler&lt;T&gt; does). Object when T is left open.
     */
    private static Type resolveModelType(Class<?> c) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
        while (c != null && c != ModelHttpResponseHandler.class) {
            Type superType = c.getGenericSuperclass();
            Map<TypeVariable<?>, Type> next = new HashMap<TypeVariable<?>, Type>();
            if (superType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) pt.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = pt.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    next.put(vars[i], arg);
                }
                c = raw;
            } else {
                c = c.getSuperclass();
            }
            bindings = next;
        }
        Type t = bindings.get(ModelHttpResponseHandler.class.getTypeParameters()[0]);
        return t == null || t instanceof TypeVariable ? Object.class : t;
    }
}
