/*
 * Reads and writes settings in the private "LoginSave" preferences, storing each server address
 * under the keys ip<type> and port<type>.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * 保存的设置：服务器地址(1 调度服务器，2 中心)、背景
 */
public class LoginSaveTools {
	SharedPreferences sp;

	public LoginSaveTools(Context context) {
		sp = context.getSharedPreferences("LoginSave", Context.MODE_PRIVATE);
	}

	/** [IP, 端口]；未保存时为null */
	public List<String> getIpPort(int type) {
		String ip = sp.getString("ip" + type, null);
		if (ip == null)
			return null;
		// The port is returned as text and is "0" when an IP was saved without a port.
		return Arrays.asList(ip, String.valueOf(sp.getInt("port" + type, 0)));
	}

	public void saveIpPort(int type, String ip, int port) {
		// commit writes synchronously before returning.
		sp.edit().putString("ip" + type, ip).putInt("port" + type, port).commit();
	}

	/** 界面背景，0为默认 */
	public int getBgResId() {
		return sp.getInt("bgResId", 0);
	}

	/** 网站服务器与调度服务器在同一主机；未设置调度服务器时用给定的地址 */
	public String getWebHost(String defaultHost) {
		List<String> list = getIpPort(1);
		return list == null ? defaultHost : list.get(0).trim();
	}
}
