/*
 * Builds the app's server requests. Each method fills a RequestParams and hands it, with a URL
 * from AppConfig and the caller's handler, to the wGet or wPost helpers from CustomBaseAPI. Most
 * calls use the three-argument helpers, which attach an Authorization header built from the stored
 * token. Login, logout and signup build that header from the account name and password instead,
 * while device signup and third-party login pass a null header. init must run before getInstance
 * returns anything but null, and timeline and comment calls start from the Paging parameters.
 */
package com.tortavex.wuliao.network;

import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.model.AccountInfo;
import com.tortavex.wuliao.model.AccountTokenJsonDTO;
import com.tortavex.wuliao.model.BaseInfo;
import com.tortavex.wuliao.model.CommentsJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.JonAppInfo;
import com.tortavex.wuliao.model.OAuthTokenInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.model.ResultCallback;
import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.model.UpgradeInfo;
import com.tortavex.wuliao.model.WanInfo;
import com.xd.sdk.network.AsyncHttp.HeaderParams;
import com.xd.sdk.network.AsyncHttp.RequestParams;
import com.xd.sdk.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

public class API extends CustomBaseAPI {
	/**
	 * Shared instance; it stays null until init runs, and each init call replaces it with a fresh
	 * API that reloads the stored token.
	 */
	private static API	mInstance	= null;
	
	/**
	 * Creates nothing itself, so before init it returns null.
	 */
	public static API getInstance() {
		return mInstance;
	}
	
	public static API init() {
		mInstance = new API();
		return mInstance;
	}
	
	/**
	 * setting copies the locally stored token into this instance, so a token saved later is not
	 * seen until setToken or a new init.
	 */
	public API() {
		setting();
	}
	
	public RequestParams getRequestParams() {
		return getRequestParams(false);
	}
	
	/**
	 * With true the params start with client_code, imei, network_type and auth_version; with false
	 * they start empty.
	 */
	public RequestParams getRequestParams(boolean setBaseInfo) {
		RequestParams requestParams = new RequestParams();
		if (setBaseInfo) {
			setRequestParams(requestParams);
		}
		return requestParams;
	}
	
	/**
	 * getAuthorizationHeaderParams writes the token secret and client fields into the given object
	 * itself, so the caller's params are changed; null is swapped for an empty RequestParams
	 * first.
	 */
	public HeaderParams getRequestAuthHeaderParameters(RequestParams requestParams) {
		return super.getAuthorizationHeaderParams(requestParams != null ? requestParams
				: new RequestParams());
	}
	
	// 客户端注册或激活
	public void signupDevice(CustomModelHttpResponseHandler<Boolean> requestListener) {
		// 组装 device 参数
		RequestParams deviceParameters = getRequestParams();
		// The header passed below is null, so unlike the three-argument wPost no Authorization
		// header is built for this call; the device info string is the only field.
		deviceParameters.put("device_info", DeviceUtils.getDeviceInfo().toString());
		super.wPost(AppConfig.URL_DEVICE_SIGNUP, null, deviceParameters,
				requestListener);
	}
	
	public void getUpgradeInfo(String clientCode, int versionCode,
			CustomModelHttpResponseHandler<UpgradeInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("client_code", clientCode);
		requestParams.put("version_code", versionCode);
		super.wPost(AppConfig.URL_UPGRADE, requestParams, requestListener);
	}

	public void login(String accountName, String password, CustomModelHttpResponseHandler<AccountTokenJsonDTO> requestListener) {
		// Zeros and null make loginAndBind's bind condition fail, so the request carries no body
		// parameters, only the header.
		loginAndBind(accountName, password, 0, 0, null, requestListener);
	}

	public void loginAndBind(String accountName, String password,
			int appType, int thirdOAuthTokenID, String thirdOAuthToken,
			CustomModelHttpResponseHandler<AccountTokenJsonDTO> requestListener) {
		// Credentials travel in the Authorization header, not the body; the header also gets the
		// current token secret when one is stored.
		RequestParams authParameters = new RequestParams();
		authParameters.put("auth_password", password);
		authParameters.put("auth_name", accountName);
		HeaderParams authHeaderParameters = getRequestAuthHeaderParameters(authParameters);
		
		RequestParams data = null;
		// All three must hold to send bind fields; e.g. appType 2, id 0 and a non-null token
		// leaves data null and performs a plain login.
		if (appType>0 && thirdOAuthTokenID>0 && thirdOAuthToken!=null) {
			data = getRequestParams();
			data.put("app_type", appType);
			data.put("oauth_token_id", thirdOAuthTokenID);
			data.put("oauth_token", thirdOAuthToken);
		}
		super.wPost(AppConfig.URL_ACCOUNT_LONGIN, authHeaderParameters,
				data, requestListener);
	}
	
	public void removeThirdOAuthBind(int appType, CustomModelHttpResponseHandler<int[]> requestListener) {
		RequestParams authParameters = getRequestParams();
		authParameters.put("app_type", appType);
		super.wPost(AppConfig.URL_THIRD_OAUTH_REMOVE_BIND,
				authParameters, requestListener);
	}
	
	public void logout(long userID, String accountName, CustomModelHttpResponseHandler<Boolean> requestListener) {
		RequestParams authParameters = new RequestParams();
		authParameters.put("auth_name", accountName);
		// Only the account name, plus the fields getAuthorizationHeaderParams adds, reaches the
		// server, inside the header; the body is null.
		HeaderParams authHeaderParameters = getRequestAuthHeaderParameters(authParameters);
		
		super.wPost(AppConfig.URL_ACCOUNT_LOGOUT, authHeaderParameters,
				null, requestListener);
	}
	
	// account
	public void signup(String nickName, String password, String email , CustomModelHttpResponseHandler<AccountTokenJsonDTO> requestListener) {
		// Passes gender 0, a null portrait and no OAuth data, so the bind fields are left out of
		// the body.
		signup(nickName, password, email, 0, null, 0, 0, null, requestListener);
	}
	
	public void signup(String nickName, String password, String email, int gender, String portrait ,
			int appType, int oauth_token_id, String oauth_token,
			CustomModelHttpResponseHandler<AccountTokenJsonDTO> requestListener) {
		// Nick name, password and email (as auth_name) go into the Authorization header, as in
		// loginAndBind.
		RequestParams authParameters = new RequestParams();
		authParameters.put("nick_name", nickName);
		authParameters.put("auth_password", password);
		authParameters.put("auth_name", email);
		HeaderParams authHeaderParameters = getRequestAuthHeaderParameters(authParameters);
		
		RequestParams data = getRequestParams();
		// appType is not checked here, unlike loginAndBind: a positive oauth_token_id with a
		// non-null token is enough to add all three OAuth fields.
		if (oauth_token_id>0 && oauth_token!=null) {
			data.put("oauth_token_id", oauth_token_id);
			data.put("oauth_token", oauth_token);
			data.put("app_type", appType);
		}
		// gender and portrait are put on every call, even with the short overload's defaults.
		data.put("gender", gender);
		data.put("portrait", portrait);

		super.wPost(AppConfig.URL_ACCOUNT_SIGNUP, authHeaderParameters,
				data, requestListener);
	}
	
	public void thirdOAuthLogin(int apptype, Token token,
			CustomModelHttpResponseHandler<AccountTokenJsonDTO> requestListener) {
		// The client fields go into the query itself, because the header passed below is null.
		RequestParams requestParams = getRequestParams(true);
		setRequestParams(requestParams);
		requestParams.put("apptype", apptype);
		// A null token throws NullPointerException here.
		requestParams.put("uid", token.userID);
		// The token secret is URL-encoded before it is put.
		requestParams.put("token", URLEncoder.encode(token.tokenSecret));
		super.wGet(AppConfig.URL_ACCOUNT_THIRD_OAUTH_LOGIN, null,
				requestParams, requestListener);
	}
	
	public void getAccountInfo(long lastUpdateTime,
			CustomModelHttpResponseHandler<AccountInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		// The timestamp is sent under the key "long".
		requestParams.put("long", lastUpdateTime);
		super.wGet(AppConfig.URL_ACCOUNT_PROFILE, requestParams,
				requestListener);
	}
	
	public void getOAuthTokenInfo(CustomModelHttpResponseHandler<OAuthTokenInfo[]> requestListener) {
		// Sends no parameters; identity comes only from the header that wPost builds from the
		// stored token.
		super.wGet(AppConfig.URL_ACCOUNT_OAUTH_PROFILE, null, requestListener);
	}
	
	public void passwordUpdate(String oldPwd, String newPwd,
			CustomModelHttpResponseHandler<Token> requestListener) {
		// Both passwords go in the body, while the stored token still goes in the header.
		RequestParams requestParams = getRequestParams();
		requestParams.put("old_pwd", oldPwd);
		requestParams.put("new_pwd", newPwd);
		super.wPost(AppConfig.URL_ACCOUNT_PWD_UPDATE, requestParams,
				requestListener);
	}
	
	public void saveAccountInfo(AccountInfo accountInfo, String portraitPath,
		CustomModelHttpResponseHandler<AccountInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		
		requestParams.put("nick_name", accountInfo.nickName);
		requestParams.put("gender", accountInfo.gender);
		// A null path sends no picture; a missing file prints its stack trace and the request
		// still goes out with name and gender.
		if (portraitPath != null) {
			try {
				requestParams.put("pic", new File(portraitPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		super.wPost(AppConfig.URL_ACCOUNT_BASIC_UPDATE, requestParams, requestListener);
	}

	// wan
	public void getWanPublicTimeline(DataGetStatus dataGetStatus, Paging paging,
			CustomModelHttpResponseHandler<WanInfo[]> requestListener) {
		// Paging supplies the starting parameters; get_status is then 1 for New and 2 for any
		// other value.
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("get_status", getDataGetStatusValue(dataGetStatus));
		super.wGet(AppConfig.URL_WAN_PUBLIC_TIMELINE, requestParams, requestListener);
	}
	
	public void getWanComments(long id, Paging paging,
			CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {
		// The item id is added onto the paging parameters.
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_WAN_COMMENTS_SHOW, requestParams, requestListener);
	}
	
	public void postWanComment(long id, String comment, long replyID,
			CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		requestParams.put("comment", comment);
		// replyID is sent as given on every call.
		requestParams.put("reply", replyID);
		super.wPost(AppConfig.URL_WAN_COMMENTS_CREATE, requestParams, requestListener);
	}
	
	public void getWanBaseInfo(long id,
			CustomModelHttpResponseHandler<ResultCallback<BaseInfo>> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_WAN_SHOW_BASE, requestParams, requestListener);
	}
	
	public void postWanDigg(long id,
			CustomModelHttpResponseHandler<ResultCallback<CountJsonDTO>> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		super.wPost(AppConfig.URL_WAN_DIGG, requestParams, requestListener);
	}

	// poser
	public void getPoserPublicTimeline(DataGetStatus dataGetStatus, Paging paging,
			CustomModelHttpResponseHandler<PoserInfo[]> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("get_status", getDataGetStatusValue(dataGetStatus));
		super.wGet(AppConfig.URL_POSER_PUBLIC_TIMELINE, requestParams, requestListener);
	}
	
	public void getPoserPublicHot(Paging paging, CustomModelHttpResponseHandler<PoserInfo[]> requestListener) {
		// Hot lists send only the paging parameters, with no get_status.
		RequestParams requestParams = paging.toRequestParameters();
		super.wGet(AppConfig.URL_POSER_PUBLIC_HOT, requestParams, requestListener);
	}
	
	public void getPoser(long id, CustomModelHttpResponseHandler<PoserInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_POSER_SHOW, requestParams, requestListener);
	}
	
	public void getPoserComments(long id, Paging paging, CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_POSER_COMMENTS_SHOW, requestParams, requestListener);
	}
	
	public void postPoserComment(long id, String comment, CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		requestParams.put("comment", comment);
		super.wPost(AppConfig.URL_POSER_COMMENTS_CREATE, requestParams, requestListener);
	}

	// favorite
	public void favorite(DataType dataType, long id,
			CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		requestParams.put("data_type", getDataTypeValue(dataType));
		// Favoriting goes out as GET, while like and share use POST.
		super.wGet(AppConfig.URL_FAVORITES_CREATE, requestParams,
				requestListener);
	}

	// like
	public void like(long id, int digg, DataType dataType,
			CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		// digg is passed through unchanged as the like field.
		requestParams.put("like", digg);
		requestParams.put("data_type", getDataTypeValue(dataType));
		super.wPost(AppConfig.URL_LIKE, requestParams, requestListener);
	}

	// share
	public void share(DataType dataType, long dataID, int apptype,
			CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		// The data type is sent as its number from getDataTypeValue, next to the item id and
		// target app type.
		requestParams.put("data_type", getDataTypeValue(dataType));
		requestParams.put("data_id", dataID);
		requestParams.put("app_type", apptype);
		super.wPost(AppConfig.URL_SHARE_WEIBO, requestParams,
				requestListener);
	}
	
	// disuo
	public void getDisoupicPublicTimeline(DataGetStatus dataGetStatus, Paging paging,
			CustomModelHttpResponseHandler<DisuoInfo[]> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("get_status", getDataGetStatusValue(dataGetStatus));
		super.wGet(AppConfig.URL_DISUOPIC_PUBLIC_TIMELINE, requestParams, requestListener);
	}
	
	public void getDisoupicPublicHot(Paging paging, CustomModelHttpResponseHandler<DisuoInfo[]> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		super.wGet(AppConfig.URL_DISUOPIC_PUBLIC_HOT, requestParams, requestListener);
	}
	
	public void getDisoupicInfo(long id, CustomModelHttpResponseHandler<DisuoInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_DISUOPIC_SHOW, requestParams, requestListener);
	}
	
	public void getDisuopicComments(long id, Paging paging, CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_DISUOPIC_COMMENTS_SHOW, requestParams, requestListener);
	}
	
	public void postDisuopicComment(long id, String comment, CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		requestParams.put("comment", comment);
		super.wPost(AppConfig.URL_DISUOPIC_COMMENTS_CREATE, requestParams, requestListener);
	}
	
	/**
	 * Uses the same URL and parameters as getDisoupicInfo.
	 */
	public void getDisuopic(long id, CustomModelHttpResponseHandler<DisuoInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_DISUOPIC_SHOW, requestParams, requestListener);
	}

	// app
	public void getJonAppPublicTimeline(DataGetStatus dataGetStatus, Paging paging,
			CustomModelHttpResponseHandler<JonAppInfo[]> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("get_status", getDataGetStatusValue(dataGetStatus));
		super.wGet(AppConfig.URL_JONAPP_PUBLIC_TIMELINE, requestParams, requestListener);
	}
	
	public void getJonAppInfo(long id, CustomModelHttpResponseHandler<JonAppInfo> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_JONAPP_SHOW, requestParams, requestListener);
	}
	
	public void getJonAppPublicHot(Paging paging, CustomModelHttpResponseHandler<JonAppInfo[]> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		super.wGet(AppConfig.URL_JONAPP_PUBLIC_HOT, requestParams, requestListener);
	}
	
	public void getJonAppComments(long id, Paging paging,
			CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {
		RequestParams requestParams = paging.toRequestParameters();
		requestParams.put("id", id);
		super.wGet(AppConfig.URL_JONAPP_COMMENTS_SHOW, requestParams, requestListener);
	}
	
	public void postJonAppComment(long id, String comment,
			CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		RequestParams requestParams = getRequestParams();
		requestParams.put("id", id);
		requestParams.put("comment", comment);
		super.wPost(AppConfig.URL_JONAPP_COMMENTS_CREATE, requestParams, requestListener);
	}
	
	
	public int getDataGetStatusValue(DataGetStatus dataGetStatus) {
		// Any value other than New, including More and null, maps to 2.
		return dataGetStatus == DataGetStatus.New ? 1 : 2;
	}
	
	public int getDataTypeValue(DataType dataType) {
		// A null dataType throws NullPointerException at the switch; the four constants map to 1
		// through 4, and no current constant reaches the default.
		switch (dataType) {
		case Poser:
			return 1;
		case Disuo:
			return 2;
		case App:
			return 3;
		case Wan:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * Each constant's wire number is fixed by the case labels in getDataTypeValue, not by its
	 * position here.
	 */
	public enum DataType {
		Poser, Disuo, App, Wan
	}

	/**
	 * Sent as get_status through getDataGetStatusValue.
	 */
	public enum DataGetStatus {
		New, More
	}
}
