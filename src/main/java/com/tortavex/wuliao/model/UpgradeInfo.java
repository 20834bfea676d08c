/*
 * Holds an upgrade's name, code, url and upgrade text.
 */
package com.tortavex.wuliao.model;

public class UpgradeInfo{
	public String name;
	public int code;
	public String url;
	public String upgrade;
}
