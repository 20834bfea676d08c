/*
 * Holds the login token and turns it into the Authorization header that the request helpers
 * attach. setting loads the token from Account's local storage, and setToken replaces it.
 * getOAuthParams combines the token secret with the client code, IMEI, network type and auth
 * version, and that parameter string is Base64-encoded into an "OAuth" header. The three-argument
 * wGet and wPost rebuild this header on every call from the token held at that moment, while the
 * four-argument forms send whatever header the caller passes, null included.
 */
package com.tortavex.wuliao.network;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.model.Token;
import com.xd.sdk.network.AsyncHttp.HeaderParams;
import com.xd.sdk.network.AsyncHttp.ModelHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.RequestParams;
import com.xd.sdk.network.BaseAPI;
import com.xd.sdk.utils.StringUtils;

public class CustomBaseAPI extends BaseAPI {
	/**
	 * Shared by every call on this instance; null means no token secret is added and isLogined
	 * reports false.
	 */
	private Token		mToken;
	
	public void setting() {
		setToken(Account.getLocalToken());
	}
	
	public void setToken(Token token) {
		mToken = token;
	}
	
	public Token getToken() {
		return mToken;
	}
	
	public boolean isLogined() {
		return mToken != null;
	}
	
	/**
	 * Writes into the passed object and returns it, so a caller's params gain these fields; the
	 * token secret is left out when no token is stored.
	 */
	private RequestParams getOAuthParams(RequestParams headParams) {
		if (headParams == null) {
			headParams = new RequestParams();
		}
		if (mToken != null) {
			headParams.put("token_secret", mToken.tokenSecret);
		}
		headParams.put("client_code", AppConfig.CLIENT_CODE);
		headParams.put("imei", AppConfig.IMEI);
		headParams.put("network_type", AppConfig.getNetworkType());
		headParams.put("auth_version", AppConfig.CONST_AUTH_VERSION);
		
		return headParams;
	}
	
	public static void setRequestParams(RequestParams requestParams) {
		requestParams.put("client_code", AppConfig.CLIENT_CODE);
		requestParams.put("imei", AppConfig.IMEI);
		requestParams.put("network_type", AppConfig.getNetworkType());
		requestParams.put("auth_version", AppConfig.CONST_AUTH_VERSION);
	}
	
	public HeaderParams getAuthorizationHeaderParams(RequestParams headParams) {
		RequestParams oAtuhParams = getOAuthParams(headParams);
		HeaderParams headerParams = null;
		if (oAtuhParams != null) {
			headerParams = new HeaderParams();
			// getOAuthParams never returns null, so this header is always built from "OAuth " and
			// the Base64 of the param string's bytes in the platform default charset.
			headerParams.put("Authorization", "OAuth " + StringUtils.encode64(oAtuhParams.getParamString().getBytes()));
		}
		
		return headerParams;
	}
	
	private HeaderParams getHeaderParams() {
		return getAuthorizationHeaderParams(null);
	}
	
	public <T, E> void wGet(String url, RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		super.get(url, getHeaderParams(), params, responseHandler);
	}
	
	public <T, E> void wPost(String url, RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		super.post(url, getHeaderParams(), params, responseHandler);
	}
	
	public <T, E> void wGet(String url, HeaderParams headerParams,
			RequestParams requestParams, ModelHttpResponseHandler<T, E> responseHandler) {
		super.get(url, headerParams, requestParams, responseHandler);
	}
	
	public <T, E> void wPost(String url, HeaderParams headerParams,
			RequestParams requestParams, ModelHttpResponseHandler<T, E> responseHandler) {
		super.post(url, headerParams, requestParams, responseHandler);
	}
}
