package com.tortavex.wuliao.model;

/**
 * <p/>
 * 登录成功后，服务器端返回的数据实体类.
 */
public class AccountTokenJsonDTO {

    // 帐号
    public AccountInfo account;
    // 授权口令
    public Token token;

}
