package com.galravio.history;

/**
 * 轨迹回放的共享状态
 */
public class History_MapMenu {
	/** 当前播放到的点 */
	public static int currntIndex = 0;
	public static boolean isPlay = false;
	/** 播放速度，每点间隔 5000/speed 毫秒 */
	public static int speed = 5;
}
