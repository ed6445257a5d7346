/*
 * Creates PopupWindows with a common look: wrap-content size, a rounded background and the app's
 * popup animation.
 */
package com.galravio.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galravio.banggu.R;

/**
 * 生成弹出窗口
 */
public class InitpopupWindow {
	Context context;

	public InitpopupWindow(Context context) {
		this.context = context;
	}

	public PopupWindow initPopup(View view) {
		PopupWindow pw = new PopupWindow(context);
		pw.setContentView(view);
		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background set, lets the popup take key
		// input and close on a touch outside it.
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners_text));
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		return pw;
	}
}
