package com.tortavex.wuliao.model;

/**
 * Any code relying on ordinal() breaks if these constants are reordered.
 */
public enum ShareTo {

    Sina, // 分享到新浪微博
    Tencent, // 分享到腾讯微博
    Renren, // 分享到人人
    Sms, // 分享到短信
    EMail, // 分享到邮件
    Other // 其他方式

}
