/*
 * Adapts the SDK model response handler so that every failure reaches subclasses through one
 * ErrorInfo-based onFailure hook, with an optional built-in tip chosen per instance.
 * handleFailureMessage sorts each failure into one of three paths. Basic network errors get a
 * fixed message and may show a toast or a network-settings dialog that carries the refresh
 * Runnable. Status 450 bodies shaped "code:message" are split into an app code and decoded text,
 * and code 4100 clears the saved token. Other failures carry the HTTP status and raw body, and the
 * tips mode and refresh Runnable are fixed at construction.
 */
package com.tortavex.wuliao.network;

import android.content.Context;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.model.ErrorInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.network.AsyncHttp.ModelHttpResponseHandler;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

public abstract class CustomModelHttpResponseHandler<T> extends ModelHttpResponseHandler<T, ErrorInfo> {

    public static final int FAILURE_TIPS_MODE_NONE = 0;
    public static final int FAILURE_TIPS_MODE_TOAST = 1;
    public static final int FAILURE_TIPS_MODE_SETTING = 2;
    public static final String NETWORK_BASIC_ERROR_MESSAGE_ALL = "网络连接失败，请查看网络设置...";
    private Runnable mRefreshRunable;

    private int mFailureTipsMode;

    /**
     *  默认不显示失败提示，失败的提示信息则需要调用者
     *  在实现的方法{@link #onFailure} 中来实现自定义显示
     * */
    public CustomModelHttpResponseHandler() {
        this(FAILURE_TIPS_MODE_NONE, null);
    }

    /**
     *  可选显示失败提示模式，Toast的内容为 {@link ErrorInfo#message}
     * */
    public CustomModelHttpResponseHandler(int failureTipsMode) {
        this(failureTipsMode, null);
    }

    /**
     * 默认开始提示模式为 {@link #FAILURE_TIPS_MODE_SETTING},
     * 网络无法连接时显示网络设置框
     * */
    public CustomModelHttpResponseHandler(Runnable refreshRunable) {
        this(FAILURE_TIPS_MODE_SETTING, refreshRunable);
    }

    public CustomModelHttpResponseHandler(int failureTipsMode, Runnable refreshRunable) {
        // Tells the base handler that failure bodies map to ErrorInfo, the type its two-argument
        // onFailure receives.
        super.setFailureModelType(ErrorInfo.class);
        mFailureTipsMode = failureTipsMode;
        mRefreshRunable  = refreshRunable;
    }

    @Override
    public void onFailure(HttpFailureException error,
            ErrorInfo errorInfo) {
        // Forwards the SDK's two-argument failure callback to the single-argument hook and drops
        // the exception.
        onFailure(errorInfo);
    }

    public Context getContext() {
        return null;
    }

    @Override
    public String processModelBody(String body) {
        return super.processModelBody(body);
    }

    @Override
    public String processFailureModelBody(String body) {
        return super.processFailureModelBody(body);
    }

    @Override
    public void handleFailureMessage(HttpFailureException error,
            String responseBody) {
        // Basic network failures use the fixed message instead of the body. Here onFailure runs
        // before the tip, while perOnFailure shows its toast first.
        if(error.isNetworkBasicError()) {
            ErrorInfo ei = new ErrorInfo(error.getStatusCode(), NETWORK_BASIC_ERROR_MESSAGE_ALL);
            onFailure(ei);
            switch (mFailureTipsMode) {
            case FAILURE_TIPS_MODE_TOAST:
                UIUtils.showToast(NETWORK_BASIC_ERROR_MESSAGE_ALL);
                break;
            case FAILURE_TIPS_MODE_SETTING:
                // Passes the Runnable given at construction; the int-only and no-argument
                // constructors leave it null.
                UIUtils.showNetworkSettingDialog(getContext(), NETWORK_BASIC_ERROR_MESSAGE_ALL, mRefreshRunable);
                break;
            case FAILURE_TIPS_MODE_NONE:
            default:
            }
        } else {

            // Status 450 carries an app error in the body. For example, "4100:..." gives code
            // 4100, with the unicode-decoded text after the first colon as the message. A 450
            // body of another form is passed on as it is, with the status as its code.
            if (error.getStatusCode() == 450) {

                // 响应内容格式为 "code:message"
                if (responseBody != null && responseBody.matches("(?s)\\d+:.*")) {
                    L.e(responseBody);
                    // Limit 2 splits only at the first colon, so colons inside the message stay in
                    // responseInfo[1]. The regex guarantees a digit prefix, but a digit run beyond
                    // int range makes parseInt throw NumberFormatException.
                    String[] responseInfo = responseBody.split(":", 2);
                    String resultStr = StringUtils.unicode2String(responseInfo[1]);
                    int resultCode = Integer.parseInt(responseInfo[0]);
                    L.e(resultStr, resultCode);
                    // The token is cleared before the toast and onFailure run.
                    failureCheck(resultCode);
                    ErrorInfo info = new ErrorInfo(resultCode, resultStr);
                    perOnFailure(info);
                } else {
                    ErrorInfo info = new ErrorInfo(error.getStatusCode(), responseBody);
                    perOnFailure(info);
                }
            } else {
                ErrorInfo info = new ErrorInfo(error.getStatusCode(), responseBody);
                perOnFailure(info);
            }
        }
    }


    /**
     * Shows the tip for non-network failures, then hands the error to onFailure. The settings mode
     * shows nothing here because its dialog is used only for basic network errors.
     */
    private void perOnFailure(ErrorInfo error) {
        switch (mFailureTipsMode) {
            case FAILURE_TIPS_MODE_TOAST:
                UIUtils.showToast(error.message);
                break;
            case FAILURE_TIPS_MODE_SETTING:
                break;
            case FAILURE_TIPS_MODE_NONE:
            default:
        }

        onFailure(error);
    }

    /**
     * Empty by default; subclasses override it to react to every failure path, network ones
     * included.
     */
    public void onFailure(ErrorInfo error) {

    }

    /**
     * 错误码为4100时清除本地保存的Token
     *
     * @param resultCode
     */
    private void failureCheck(int resultCode) {
        if (resultCode == 4100) {
            Account.removeToken();
        }
    }

}
