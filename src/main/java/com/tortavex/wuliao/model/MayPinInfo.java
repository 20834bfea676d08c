/*
 * A poll entry built on BaseInfo. It holds a summary, the voting window, the most votes one person
 * may cast, the options, the option ids the user picked, and the voter count. It uses the same
 * _id, id and json table layout as the other list items.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票条目对应的实体类
 */
public class MayPinInfo extends BaseInfo implements Serializable {

    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 5L;

    public static int MAX_COUNT = 25;

    // 数据库表名
    public static String DB_TABLE_NAME = "MayPin";
    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME
            + "(_id integer primary key autoincrement,id integer,json text)";

    public static String[] DB_PROJECTION_ALL = {
            "_id", "id", "json",
    };

    // 列表的时间戳
    @SerializedName("time_line")
    public long timeLine;

    // 列表发布时间
    @SerializedName("post_date")
    public long postDate;

    // 文本
    public String summary;

    // 截止日期起始点
    @SerializedName("date_limit_from")
    public long dateLimitForm;
    // 截止日期结尾点
    @SerializedName("date_limit_to")
    public long dateLimitTo;
    // 允许最多投票的数量
    @SerializedName("max_vote")
    public int maxVoteCount;

    // 投票子项
    public MayPinVoteItemInfo[] items;

    // 当前已经投过的票的ID号
    public int[] userSelectedItems;

    // 投过票的人数
    public int personNum;

    /**
     * Declaring id again hides BaseInfo.id inside this class. Code that holds a BaseInfo reference
     * reads the other field.
     */
    public long id;

    // 缩略图
    public String thumbnail;

    public String title;

    /**
     * Holds whole option objects, kept apart from the int ids in userSelectedItems.
     */
    public ArrayList<MayPinVoteItemInfo> nowSelectedItems;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
