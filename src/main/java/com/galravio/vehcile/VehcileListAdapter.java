/*
 * Adapter that shows one level of the vehicle tree, building every row afresh. A team row shows
 * the team's name and the count of vehicles directly in it. A vehicle row shows the owner name
 * with an optional checkbox that adds the vehicle to, or removes it from, SouceModel.selectedVeh.
 */
package com.galravio.vehcile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.bean.Vehcile;
import com.garvetra.baiduMapV3;

import java.util.List;

/**
 * 车辆树的一层：车组显示名称与车辆数，车辆显示车牌；勾选的车辆显示在地图上
 */
public class VehcileListAdapter extends BaseAdapter {
	Context context;
	SouceModel souceModel;
	public List<TreeNode> listNode;
	/**
	 * When false, vehicle rows are shown without a checkbox.
	 */
	public boolean isCheckBoxVisibility = true;

	public VehcileListAdapter(Context context, List<TreeNode> listNode) {
		this.context = context;
		this.listNode = listNode;
		souceModel = (SouceModel) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return listNode.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return listNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeNode node = listNode.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setPadding(16, 20, 16, 20);
		TextView text = new TextView(context);
		text.setTextSize(18);
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (node.isTeam) {
			// getTeamList holds only the team's own vehicles, so vehicles in sub-teams are not
			// counted.
			text.setText("▸ " + node.getVehcileTeam().sTeamName + " (" + node.getTeamList().size() + ")");
			return row;
		}
		final Vehcile vehcile = node.getVehcile();
		text.setText(vehcile.sOwnerName);
		if (isCheckBoxVisibility) {
			CheckBox box = new CheckBox(context);
			// Not focusable, so taps on the row still reach the ListView's item click.
			box.setFocusable(false);
			// The checked state is restored before the listener is attached, so restoring it does
			// not change the selection.
			box.setChecked(souceModel.selectedVeh.containsKey(vehcile.sIpAddress));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (isChecked)
						souceModel.selectedVeh.put(vehcile.sIpAddress, node);
					else
						souceModel.selectedVeh.remove(vehcile.sIpAddress);
					// Sets baiduMapV3.isexcute to whether any vehicle remains selected.
					baiduMapV3.isexcute = !souceModel.selectedVeh.isEmpty();
				}
			});
			row.addView(box);
		}
		return row;
	}
}
