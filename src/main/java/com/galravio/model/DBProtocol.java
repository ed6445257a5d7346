/*
 * Encodes requests and decodes replies for the dispatch server as GB2312 text. GetCMDBytes writes
 * the same header that CDBSplit and the readers here expect. getRecords splits a reply into field
 * arrays, which the to* methods turn into model objects by fixed field positions.
 */
package com.galravio.model;

import com.galravio.history.HistoryBean;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 调度服务器协议：4字节命令键(DBCmdKey) + 4字节包体长度 + 包体，高位在前。
 * 请求包体为以\t分隔的参数；应答包体为以\n分隔的记录，记录内以\t分隔字段。
 */
public class DBProtocol {
	static final Charset CHARSET = Charset.forName("GB2312");

	/** 封装请求命令 */
	public static byte[] GetCMDBytes(long key, String[] params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			// Parameters are joined by tabs with none before the first, e.g. {"5", "a"} becomes
			// "5\ta".
			sb.append(i == 0 ? "" : "\t").append(params[i]);
		}
		byte[] body = sb.toString().getBytes(CHARSET);
		// The length is the byte count after GB2312 encoding, not the character count, so "5\ta"
		// gives an 11-byte packet: key, length 3, then the body; ByteBuffer writes both ints high
		// byte first.
		return ByteBuffer.allocate(8 + body.length).putInt((int) key).putInt(body.length).put(body).array();
	}

	public static int readInt(byte[] buff, int off) {
		return ByteBuffer.wrap(buff, off, 4).getInt();
	}

	/** 命令键，与DBCmdKey中的常量相同（按int取值） */
	public static long getKey(byte[] pdata) {
		return readInt(pdata, 0);
	}

	public static String getBody(byte[] pdata) {
		return new String(pdata, 8, pdata.length - 8, CHARSET);
	}

	/** 应答包体中的记录 */
	public static List<String[]> getRecords(byte[] pdata) {
		List<String[]> records = new ArrayList<String[]>();
		for (String line : getBody(pdata).split("\n")) {
			// Empty lines are dropped, and the -1 limit keeps trailing empty fields so positions
			// stay fixed, e.g. "1\t\t" gives three fields.
			if (line.length() > 0)
				records.add(line.split("\t", -1));
		}
		return records;
	}

	/** 车辆记录：编号、车组、车牌、车台IP、SIM卡、终端型号、终端号、设备号、自编号、车主 */
	public static Vehcile toVehcile(String[] f) {
		Vehcile v = new Vehcile();
		// Needs at least 10 fields, and fields 0, 1 and 7 must be integers for parseInt.
		v.id = Integer.parseInt(f[0]);
		v.iTeamID = Integer.parseInt(f[1]);
		v.sOwnerName = f[2];
		v.sIpAddress = f[3];
		v.sSim = f[4];
		v.TaxiNo = f[5];
		v.sTerminalNo = f[6];
		v.Deviceid = Integer.parseInt(f[7]);
		v.sDeCph = f[8];
		v.name = f[9];
		return v;
	}

	/** 车组记录：编号、上级车组、名称、联系人、更新时间 */
	public static VehcileTeam toVehcileTeam(String[] f) {
		VehcileTeam team = new VehcileTeam();
		team.iTeamID = Integer.parseInt(f[0]);
		team.iParentID = Integer.parseInt(f[1]);
		team.sTeamName = f[2];
		team.contact = f[3];
		team.updateTime = f[4];
		return team;
	}

	/** 轨迹记录：时间、纬度、经度、速度、方向、里程、状态、报警 */
	public static HistoryBean toHistoryBean(String[] f) {
		HistoryBean bean = new HistoryBean();
		bean.his_date = f[0];
		bean.his_latitude = Double.parseDouble(f[1]);
		bean.his_longitude = Double.parseDouble(f[2]);
		bean.his_speed = Integer.parseInt(f[3]);
		bean.his_dir = Integer.parseInt(f[4]);
		bean.his_mile = Integer.parseInt(f[5]);
		bean.his_state = f[6];
		bean.his_warn = f[7];
		return bean;
	}

	/** 报警记录：车辆编号、车台IP、时间、纬度、经度、报警内容 */
	public static Position_Center toWarn(String[] f) {
		Position_Center pc = new Position_Center();
		pc.vehId = Integer.parseInt(f[0]);
		pc.ip = f[1];
		pc.time = f[2];
		pc.lat = Double.parseDouble(f[3]);
		pc.lon = Double.parseDouble(f[4]);
		pc.warn_State = f[5];
		// Every record read here is marked as a warning.
		pc.isWarn = true;
		return pc;
	}
}
