/*
 * Holds one app download: source URL, file names, byte progress and status.
 * SharedPreferencesProvider stores it under its id as the text toString returns, and reads it back
 * with JsonUtils.getJson.
 */
package com.tortavex.wuliao.model;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public class AppDownloadTaskInfo implements Serializable {

    private static final long serialVersionUID = 10L;

    public static final String DB_TABLE_NAME = "AppDownload";

    /**
     * The table keeps its own autoincrement _id beside the app id, plus a text json column.
     */
    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME
            + "(_id integer primary key autoincrement,id integer,json text)";

    public static String[] DB_PROJECTION_ALL = {
            "_id", "id", "json",
    };
    // app id
    public long id;
    // 任务提交时间
    public long postDate;
    // app icon 地址
    public String appIconURL;

    // app 名称
    public String appName;

    public String downloadURL;

    public String saveFileName;

    /**
     * 缓存的临时文件名
     */
    public String tempFileName;

    /**
     * app已经下载的文件大小
     */
    public long currentBytes;

    /**
     * app文件总大小
     */
    public long totalBytes;

    /**
     * 状态
     */
    public int status;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
