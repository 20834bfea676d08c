/*
 * Describes one third-party sign-in option: type code, display name, icon, and whether the account
 * is linked to it.
 */
package com.tortavex.wuliao.model;

import com.tortavex.wuliao.WuLiaoApplication;

public class ThirdOAuthType {

    public int appType;

    public String appName;

    public int appIcon;

    private boolean mIsBind = false;

    /**
     * The name resource is resolved here through the application context, so that context must
     * exist before this runs.
     */
    public ThirdOAuthType(int type, int text, int appIcon) {
        this.appType = type;
        this.appName = WuLiaoApplication.getContext().getString(text);
        this.appIcon = appIcon;
    }

    public ThirdOAuthType(int type, String text, int appIcon) {
        this.appType = type;
        this.appName = text;
        this.appIcon = appIcon;
    }

    public boolean isBind() {
        return mIsBind;
    }

    public void setBind(boolean isBind) {
        this.mIsBind = isBind;
    }
}
