package com.galravio.main.menu;

/**
 * 设置菜单的数据
 */
public class MenuData {
	/** 系统设置 */
	public static final int SystemType = 1;

	/** 系统设置中的报警提醒：{名称, SharedPreferences, 键}，与主界面读取的一致 */
	public static final String[][] SystemAlarms = { { "主电源掉电", "votageDrop", "vp" }, { "电压过低", "votageLow", "vl" },
			{ "天线开路", "lineRoad", "lr" }, { "超速报警", "limiteSpeed", "ls" }, { "劫警报警", "robWarm", "lw" } };
}
