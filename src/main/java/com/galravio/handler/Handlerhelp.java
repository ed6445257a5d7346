/*
 * Keeps one Handler per integer type in a shared, synchronized Hashtable. Saving under an existing
 * type replaces the old handler, and getHandler returns null when none is saved.
 */
package com.galravio.handler;

import android.os.Handler;

import java.util.Hashtable;

/**
 * 各界面按类别登记的Handler，中心数据由此送到各界面
 */
public enum Handlerhelp {
	instance;

	private final Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();

	public void saveHandler(int type, Handler handler) {
		handlers.put(type, handler);
	}

	public Handler getHandler(int type) {
		return handlers.get(type);
	}

	public void removeHandler(int type) {
		handlers.remove(type);
	}
}
