/*
 * An app listing entry built on BaseInfo, with icon, screenshots, download link and count, tags,
 * summary, price, and a score with its sub-scores. Its table layout matches the other list items:
 * an autoincrement _id, the item id and a json text column.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

/**
 * <p/>
 * 应用列表相关的实体类.
 */
public class JonAppInfo extends BaseInfo {

    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 1L;

    // 数据库表名
    public static String DB_TABLE_NAME = "JonApp";

    /**
     * This is public and not final, like the other MAX_COUNT fields, so any caller can change it.
     */
    public static int MAX_COUNT = 25;

    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME
            + "(_id integer primary key autoincrement,id integer,json text)";

    /**
     * The column order matches DB_CREATESQL: _id, id, json.
     */
    public static String[] DB_PROJECTION_ALL = {
            "_id", "id", "json",
    };

    // 键悦列表的时间戳
    @SerializedName("time_line")
    public long timeLine;

    // 应用缩略图
    public String[] thumbnails;
    // 键悦应用图标
    public String icon;
    // 下载地址
    @SerializedName("dl_url")
    public String downloadUrl;
    // 下载数量
    @SerializedName("download")
    public int downloadNum;

    // 指数
    public float zhishu;

    // 指数细项
    @SerializedName("zhishuitems")
    public int[] zhishuItems;

    // 应用名称
    @SerializedName("appname")
    public String appName;

    // 应用标签
    public String[] tags;

    // 应用简述
    public String summary;

    // 列表发布时间
    @SerializedName("post_date")
    public long postDate;

    // 应用价格
    public float price;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

}
