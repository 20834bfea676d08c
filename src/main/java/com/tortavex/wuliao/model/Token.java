/*
 * Login credential pair of a user id and a secret, named user_id and token_secret in JSON. userID
 * defaults to 0, which getToken treats as no login.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

public class Token {

    // 授权口令对应的用户id
    @SerializedName("user_id")
    public long userID = 0;
    // 授权口令对应的校验字符串
    @SerializedName("token_secret")
    public String tokenSecret;

    /**
     * Always 1, since no code in this class changes it.
     */
    private int mAuthVersion = 1;

    public int getAuthVersion() {
        return mAuthVersion;
    }

    public static String DB_TABLE_NAME = "Auth_Token";
    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME +
            "(_id integer primary key autoincrement,json text)";

    public static String[] DB_PROJECTION_ALL = {
            "_id", "json"
    };

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
