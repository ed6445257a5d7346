/*
 * Lists tree nodes as plain text rows showing each vehicle's owner name. The car icon turns green
 * when the application's center_data holds an entry under the vehicle's IP address. The SouceModel
 * is taken from the application context, so the app's Application object must be a SouceModel.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.banggu.R;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.bean.Vehcile;

import java.util.List;

/**
 * 地图上勾选车辆的列表；有中心数据的车辆图标为绿色
 */
public class CenterVehdapter1 extends BaseAdapter {
	Context context;
	Display display;
	List<TreeNode> list;
	SouceModel souceModel;

	public CenterVehdapter1(Context context, Display display, List<TreeNode> list) {
		this.context = context;
		this.display = display;
		this.list = list;
		souceModel = (SouceModel) context.getApplicationContext();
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
		Vehcile vehcile = list.get(position).getVehcile();
		TextView row = new TextView(context);
		row.setPadding(16, 16, 16, 16);
		row.setTextSize(18);
		// Rows take two thirds of the display width, for example 720 pixels on a 1080-pixel-wide
		// display.
		row.setWidth(display.getWidth() * 2 / 3);
		row.setText(vehcile.sOwnerName);
		boolean located = souceModel.center_data.get(vehcile.sIpAddress) != null;
		row.setCompoundDrawablesWithIntrinsicBounds(located ? R.drawable.car_green : R.drawable.car, 0, 0, 0);
		return row;
	}
}
