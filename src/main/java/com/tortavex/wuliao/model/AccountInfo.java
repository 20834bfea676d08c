/*
 * Account data that adds an email and linked third-party sign-ins to UserInfo. The sign-ins come
 * from the JSON field third_oauth as an int array, and they are turned into ThirdOAuthType items
 * once and cached.
 */
package com.tortavex.wuliao.model;

import com.tortavex.wuliao.ThirdOAuth.ThirdOAuthManager;
import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

import java.util.ArrayList;

/**
 * <p/>
 * 帐号相关的实体类.
 */
public class AccountInfo extends UserInfo {

    private static final long serialVersionUID = 4L;
    // 邮箱
    public String email;

    @SerializedName("third_oauth")
    public int[] thirdOAuthBinds;

    private ArrayList<ThirdOAuthType> mThirdOAuthBinds;

    public void setThirdOAuthBind(int[] thirdOAuthBind) {
        this.thirdOAuthBinds = thirdOAuthBind;
        mThirdOAuthBinds = null;
    }

    /**
     * Each int is looked up in ThirdOAuthManager.getAllThirdOAuths(), and the item is marked
     * bound. A null or empty array gives an empty list. Assigning thirdOAuthBinds directly leaves
     * the cache stale; the setter resets it.
     */
    public ArrayList<ThirdOAuthType> getThirdOAuthBinds() {
        if (this.mThirdOAuthBinds != null) {
            return this.mThirdOAuthBinds;
        }
        this.mThirdOAuthBinds = new ArrayList<ThirdOAuthType>();
        if (this.thirdOAuthBinds != null && this.thirdOAuthBinds.length > 0) {
            for (int thirdOAuthType : this.thirdOAuthBinds) {
                ThirdOAuthType shareItem = ThirdOAuthManager.getAllThirdOAuths().get(thirdOAuthType);
                shareItem.setBind(true);
                this.mThirdOAuthBinds.add(shareItem);
            }
        }
        return this.mThirdOAuthBinds;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
