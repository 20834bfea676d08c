/*
 * A Poser article entry built on BaseInfo, with title, summary, formatted content, thumbnail and
 * two timestamps. SQLiteHelper creates its table from DB_CREATESQL: an autoincrement _id, the item
 * id and a json text column.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

/**
 * <p/>
 * POSER列表，POSER详细信息对应的实体类
 */
public class PoserInfo extends BaseInfo implements Serializable {

    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 1L;


    // 数据库表名
    public static String DB_TABLE_NAME = "Poser";

    /**
     * This is public and not final, so other code may change the value 25 at run time.
     */
    public static int MAX_COUNT = 25;

    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME
            + "(_id integer primary key autoincrement,id integer,json text)";

    public static String[] DB_PROJECTION_ALL = {
            "_id", "id", "json",
    };

    // POSER列表的时间戳
    @SerializedName("time_line")
    public long timeLine;

    // POSER文章标题
    public String title;

    // POSER文章摘要
    public String summary;

    // POSER文章格式化过的内容
    public String content;

    // POSER文章的缩略图
    public String thumbnail;

    // POSER发布的时间
    @SerializedName("post_date")
    public long postDate;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
