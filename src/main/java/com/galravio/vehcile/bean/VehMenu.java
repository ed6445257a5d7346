/*
 * One row of the vehicle information list: a string resource ID for the label and the text to
 * show.
 */
package com.galravio.vehcile.bean;

/**
 * 车辆信息列表的一行：名称(字符串资源)与内容
 */
public class VehMenu {
	int name;
	String info;

	public VehMenu(int name, String info) {
		this.name = name;
		this.info = info;
	}

	public int getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
