/*
 * Holds a user profile, and Gson maps the user_id, nick_name and last_update_time keys onto the
 * camel-case fields. It also carries the SQL and column list for a local User table that stores
 * each record as an id plus JSON text.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;
import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 3L;

	public static int MAX_COUNT = 20;
	public static String DB_TABLE_NAME = "User";
	/**
	 * Built once when the class loads, so reassigning DB_TABLE_NAME later leaves this statement
	 * unchanged.
	 */
	public static String DB_CREATESQL = "create table if not exists "
			+ DB_TABLE_NAME
			+ "(_id integer primary key autoincrement,id integer,json text)";
	public static String[] DB_PROJECTION_ALL = { "_id", "id", "json" };

	/**user ID*/
	@SerializedName("user_id")
	public long userID;
	/**昵称*/
	@SerializedName("nick_name")
	public String nickName;
	/**头像*/
	public String portrait;
	/**权限*/
	public int verified;
	
	/**最后更新时间*/
	@SerializedName("last_update_time")
	public long lastUpdateTime;
	/**性别*/
	public int gender;

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	};
}
