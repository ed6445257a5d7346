/*
 * Holds the Context it is created with and declares no methods.
 */
package com.galravio.tool;

import android.content.Context;

/**
 * 查询界面的对话框工具
 */
public class DialogTool {
	Context context;

	public DialogTool(Context context) {
		this.context = context;
	}
}
