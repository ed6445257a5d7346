/*
 * Enum singleton that gives default start and end times for queries and checks that a start time
 * precedes an end time, all as "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.galravio.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 查询时间
 */
public enum TimeUnit {
	instance;

	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** 开始时间默认值：当天0点 */
	public String getPreTime() {
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date());
	}

	/** 结束时间默认值：现在 */
	public String getPreTime1() {
		return format.format(new Date());
	}

	/** 开始时间早于结束时间时为true */
	public boolean compareTime(String from, String to) {
		try {
			// Equal times return false, as does any string that fails to parse.
			return format.parse(from).before(format.parse(to));
		} catch (ParseException e) {
			return false;
		}
	}
}
