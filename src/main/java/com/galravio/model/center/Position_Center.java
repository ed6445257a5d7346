/*
 * Serializable holder of one vehicle's latest position and status from the center, with helpers
 * that format speed, heading, mileage and data type for display.
 */
package com.galravio.model.center;

import android.content.Context;

import com.galravio.banggu.R;

import java.io.Serializable;

/**
 * 中心推送的车辆位置与状态
 */
public class Position_Center implements Serializable {
	private static final long serialVersionUID = 1L;

	public double lat;
	public double lon;
	public int speed;
	public int dir;
	public int mile;
	public int vehId;
	public boolean isWarn;
	public String ip = "";
	public String time = "";
	public String state = "";
	public String veh_State = "";
	public String warn_State = "";
	public String votage = "";
	public String battery = "";
	public String position_what = "";

	public String getState() {
		return state;
	}

	public String getVeh_State() {
		return veh_State;
	}

	public String getWarn_State() {
		return warn_State;
	}

	public String getTime() {
		return time;
	}

	/** 收到过中心数据的车辆为在线 */
	public boolean isOnline() {
		// The default empty time counts as offline.
		return time.length() > 0;
	}

	public String getSpeed(Context context) {
		return speed + " km/h";
	}

	public String getDir(Context context) {
		return getDirText(context, dir);
	}

	public String getMile(Context context) {
		// 12500 gives "12.5 km".
		return mile / 1000.0 + " km";
	}

	/** 数据类型：补报、点名等，实时上报为空 */
	public String getPosition_what(Context context) {
		return position_what.length() > 0 ? position_what : context.getString(R.string.bean_position_gps);
	}

	/** 方向角对应的方位，如 东北 45° */
	public static String getDirText(Context context, int dir) {
		String[] names = context.getResources().getStringArray(R.array.direction);
		// Normalises the angle into 0..359, shifts it by 22 and divides by 45, giving an index
		// from 0 to 7: 45 gives 67/45 = 1, while 350 and -10 both wrap to 12 and give 0.
		return names[((dir % 360 + 360 + 22) % 360) / 45] + " " + dir + "°";
	}
}
