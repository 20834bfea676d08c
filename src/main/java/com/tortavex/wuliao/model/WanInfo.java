/*
 * Holds one Wan item on top of BaseInfo: title, summary, content, images, thumbnail, author ID,
 * times and tags. It also has the SQL and column list for a local Wan table that keeps each item
 * as an id and a JSON string, and toString returns JsonUtils' JSON form.
 */
package com.tortavex.wuliao.model;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public class WanInfo extends BaseInfo implements Serializable {
	private static final long serialVersionUID = 100L;

	public static int MAX_COUNT = 25;
	public static String DB_TABLE_NAME = "Wan";
	public static String DB_CREATESQL = "create table if not exists "
			+ DB_TABLE_NAME + "(_id integer primary key autoincrement,id integer,json text)";
	public static String[] DB_PROJECTION_ALL = {"_id", "id", "json"};

	public String title;
	public String summary;
	/**图片*/
	public String[] images;
	/**缩略图*/
	public String thumbnail;
	
	/**来源*/
	public long user_id;
	
	/**发布时间*/
	public long post_date;
	
	/**热访时间*/
	public long time_line;
	
	
	public String content;
	/**标签*/
	public String tags;

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}

}
