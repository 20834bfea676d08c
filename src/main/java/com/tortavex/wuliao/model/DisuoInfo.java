/*
 * A Disuo article entry built on BaseInfo, with title, thumbnail, content and two timestamps.
 * SQLiteHelper creates its table from DB_CREATESQL: an autoincrement _id, the item id and a json
 * text column.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

/**
 * <p/>
 * DISP列表，DISP详细信息对应的实体类
 */
public class DisuoInfo extends BaseInfo implements Serializable {

    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 10L;

    // 数据库表名
    public static final String DB_TABLE_NAME = "Disuo";

    /**
     * This is public and not final, so any other code can change the value 25 at run time.
     */
    public static int MAX_COUNT = 25;

    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME
            + "(_id integer primary key autoincrement,id integer,json text)";

    public static String[] DB_PROJECTION_ALL = {
            "_id", "id", "json",
    };

    // 列表的时间戳
    @SerializedName("time_line")
    public long timeLine;
    // DISP文章的缩略图
    public String thumbnail;
    // DISP文章的内容
    public String content;
    // 文章标题
    public String title;
    // 列表发布时间
    @SerializedName("post_date")
    public long postDate;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
