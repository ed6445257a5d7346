/*
 * Holds one track point, as filled by DBProtocol.toHistoryBean, and formats its fields as display
 * text; the Context is used only for string resources and direction text.
 */
package com.galravio.history;

import android.content.Context;

import com.galravio.banggu.R;
import com.galravio.model.center.Position_Center;

/**
 * 一个历史轨迹点
 */
public class HistoryBean {
	public double his_latitude;
	public double his_longitude;
	public int his_speed;
	public int his_dir;
	public int his_mile;
	/**
	 * The text fields start as empty strings rather than null.
	 */
	public String his_date = "";
	public String his_state = "";
	public String his_warn = "";

	public String getSpeed(Context context) {
		return his_speed + " km/h";
	}

	public String getHis_dir(Context context) {
		return Position_Center.getDirText(context, his_dir);
	}

	public String getMile(Context context) {
		// The stored mileage is divided by 1000 to give kilometres, e.g. 12345 gives "12.345 km".
		return his_mile / 1000.0 + " km";
	}

	/** 定位状态：有经纬度为定位 */
	public String getHis_Posi(Context context) {
		// A point counts as located only when both coordinates are non-zero, so a point exactly on
		// the equator or the prime meridian shows as not located.
		return context.getString(his_latitude != 0 && his_longitude != 0 ? R.string.bean_position : R.string.bean_noposition);
	}

	public String getWarn(Context context) {
		return his_warn;
	}

	/** 轨迹列表中展开的内容 */
	public String getHistoryBackMessage(Context context) {
		return context.getString(R.string.bean_time) + "：" + his_date + "\n" + context.getString(R.string.bean_lat) + "：" + his_latitude
				+ "\n" + context.getString(R.string.bean_lon) + "：" + his_longitude + "\n" + context.getString(R.string.bean_speed) + "："
				+ getSpeed(context) + "\n" + context.getString(R.string.bean_direction) + "：" + getHis_dir(context) + "\n"
				+ context.getString(R.string.bean_mileage) + "：" + getMile(context) + "\n" + context.getString(R.string.bean_state_veh)
				+ "：" + his_state + "\n" + context.getString(R.string.bean_state_warn) + "：" + his_warn;
	}
}
