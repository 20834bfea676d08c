/*
 * Parses an OAuth response of the form key=value&key=value into a lookup table, which is built on
 * first access and then reused. getOAuthToken and getOAuthTokenSecret read two known keys through
 * getParameter and cache what they find.
 */
package com.tortavex.wuliao.model;

import java.util.HashMap;

/**
 * <p/>
 * 获取到的OAuth对应的实体
 */
public class OAuthTokenInfo {
    private String token = "";
    public String key;
    private String mOauth_token;
    private String mOauth_token_secret;
    private HashMap<String, String> mParameters;

    protected String[] mResponseStr = null;

    public String getOAuthToken() {
        // A missing key gives null, so the lookup runs again on each call until it returns a
        // value.
        return mOauth_token == null ? mOauth_token = getParameter("oauth_token") : mOauth_token;
    }

    public String getOAuthTokenSecret() {
        return mOauth_token_secret == null ? mOauth_token_secret = getParameter("oauth_token_secret")
                : mOauth_token_secret;
    }

    private String[] getResponseStrs() {
        return mResponseStr == null ? mResponseStr = token.split("&") : mResponseStr;
    }

    public String getParameter(String key) {
        return mParameters == null ? (mParameters = getValues()).containsKey(key) ? mParameters
                .get(key) : null : mParameters.containsKey(key) ? mParameters.get(key) : null;
    }

    // 将 key=value&key=value 形式的响应解析为参数表
    private HashMap<String, String> getValues() {
        mParameters = new HashMap<String, String>();
        for (String str : getResponseStrs()) {
            // Only pieces with exactly one = are kept: a=1 is stored, while a=b=c or a bare a is
            // dropped.
            String[] split = str.split("=");
            if (split.length == 2) {
                mParameters.put(split[0], split[1]);
            }
        }

        return mParameters;
    }
}
