/*
 * Carries a request's status code, error message and typed result to a callback; toString renders
 * it through JsonUtils.
 */
package com.tortavex.wuliao.model;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

/**
 * <p/>
 * 获取数据后用于回调而用的标记数据
 */
public class ResultCallback<T> implements Serializable {

    private static final long serialVersionUID = 100L;

    // 请求返回状态码
    public int statusCode;
    // 返回错误信息
    public String message;

    // 返回数据
    public T result;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

}
