package com.tortavex.wuliao.data;

/**
 * 唯一数据
 */
public class UniqueData {

    /** 表名称 */
    public static String DB_TABLE_NAME = "UniqueData";

    /** 创建表脚本 */
    public static String DB_CREATESQL = "create table if not exists " + DB_TABLE_NAME
        + "(type integer,json text)";

    /** 所有字段 */
    public static String[] DB_PROJECTION_ALL = {
        "type", "json",
    };
}
