/*
 * Builds the main-screen grid cells, each as a single TextView: the icon sits above the name,
 * optional info text goes on a second line, and the name turns red for warning cells. Cell height
 * comes from the width field, or from half the screen width set through setDisplay when width is
 * zero or less. Each cell carries its report type as a tag.
 */
package com.galravio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.banggu.R;
import com.galravio.bean.GridViewBean;

import java.util.List;

/**
 * 主界面格子：图标、名称、信息；报警时名称为红色。格子以R.string.main_baobiao为键标记报表类型。
 */
public class MyGridViewAdapter extends BaseAdapter {
	Context context;
	public List<GridViewBean> list;
	/** 格子边长，0时按屏幕宽度计算 */
	public int width;
	int page;
	DisplayMetrics display;

	public MyGridViewAdapter(Context context, List<GridViewBean> list, int page) {
		this.context = context;
		this.list = list;
		this.page = page;
	}

	public void setDisplay(DisplayMetrics display) {
		this.display = display;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewBean bean = list.get(position);
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(18);
		cell.setBackgroundResource(R.drawable.rounded_corners_text);
		cell.setCompoundDrawablesWithIntrinsicBounds(0, bean.img, 0, 0);
		// Info is appended after a line break only when it is non-empty, so plain cells show just
		// the name.
		String info = bean.info == null || bean.info.length() == 0 ? "" : "\n" + bean.info;
		cell.setText(context.getString(bean.text) + info);
		cell.setTextColor(bean.isWarn ? context.getResources().getColor(R.color.red) : Color.DKGRAY);
		// With width unset, setDisplay must have been called first; a 720-pixel-wide screen gives
		// 720 / 2 - 4 = 356-pixel cells.
		int size = width > 0 ? width : display.widthPixels / 2 - 4;
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		// Click handlers can read the report type back with getTag(R.string.main_baobiao).
		cell.setTag(R.string.main_baobiao, bean.type);
		return cell;
	}
}
