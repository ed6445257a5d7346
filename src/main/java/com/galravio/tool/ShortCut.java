/*
 * Checks for, and requests, a pinned home-screen shortcut that opens LoginActivity through
 * ShortcutManager.
 */
package com.galravio.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.galravio.banggu.R;
import com.galravio.main.LoginActivity;

/**
 * 桌面快捷方式
 */
public class ShortCut {
	/**
	 * Fixed ID, so hasShortcut and createShortcut both refer to the same shortcut.
	 */
	static final String ID = "banggu";
	Activity activity;
	ShortcutManager manager;

	public ShortCut(Activity activity) {
		this.activity = activity;
		manager = activity.getSystemService(ShortcutManager.class);
	}

	public boolean hasShortcut() {
		for (ShortcutInfo info : manager.getPinnedShortcuts()) {
			if (ID.equals(info.getId()))
				return true;
		}
		return false;
	}

	public void createShortcut() {
		// ACTION_MAIN is set because a shortcut intent must carry an action.
		Intent launch = new Intent(activity, LoginActivity.class).setAction(Intent.ACTION_MAIN);
		ShortcutInfo info = new ShortcutInfo.Builder(activity, ID).setShortLabel(activity.getString(R.string.app_name))
				.setIcon(Icon.createWithResource(activity, R.drawable.earth_title)).setIntent(launch).build();
		manager.requestPinShortcut(info, null);
	}
}
