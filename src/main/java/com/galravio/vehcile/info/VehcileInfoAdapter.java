/*
 * List adapter for vehicle information that shows a bold section title at positions found in
 * sectionTitles, and a "label：value" row from list at every other position.
 */
package com.galravio.vehcile.info;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.banggu.R;
import com.galravio.vehcile.bean.VehMenu;

import java.util.HashMap;
import java.util.List;

/**
 * 车辆信息列表：分段标题行与"名称：内容"行
 */
public class VehcileInfoAdapter extends BaseAdapter {
	Context context;
	HashMap<Integer, String> sectionTitles;
	List<VehMenu> list;

	public VehcileInfoAdapter(Context context, HashMap<Integer, String> sectionTitles, List<VehMenu> list) {
		this.context = context;
		this.sectionTitles = sectionTitles;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Titles are not added to the count, so list must hold an entry at each title position;
		// that entry is not shown.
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
		TextView row = new TextView(context);
		row.setPadding(16, 12, 16, 12);
		String title = sectionTitles.get(position);
		if (title != null) {
			row.setText(title);
			row.setTypeface(Typeface.DEFAULT_BOLD);
			row.setBackgroundResource(R.drawable.wb_bg_messagebubble_green_across);
		} else {
			VehMenu menu = list.get(position);
			// The label comes from the VehMenu's string resource ID.
			row.setText(context.getString(menu.getName()) + "：" + menu.getInfo());
		}
		return row;
	}
}
