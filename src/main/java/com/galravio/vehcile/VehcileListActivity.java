/*
 * Screen that browses the vehicle tree one level at a time in a single ListView. Opening a team
 * pushes the shown list onto parentLists and shows the team's sub-teams, then its vehicles. Back
 * or the close button pops one level, or finishes the screen at the top level. Users logged in by
 * vehicle see a flat list of their vehicles instead, and tapping a vehicle opens its information
 * screen.
 */
package com.galravio.vehcile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.main.anim.MyAnimationUnit;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：车辆列表。车组打开下级车组与车辆，返回上一层；勾选车辆显示到地图；点车辆看车辆信息<br>
 */
public class VehcileListActivity extends Activity {
	SouceModel souceModel;
	ListView listView;
	VehcileListAdapter adapter;
	/** 打开车组前显示的各层列表 */
	List<List<TreeNode>> parentLists = new ArrayList<List<TreeNode>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehlistpop);
		souceModel = (SouceModel) getApplication();
		listView = (ListView) findViewById(R.id.vehlistpop_list);
		adapter = new VehcileListAdapter(this, new ArrayList<TreeNode>());
		listView.setAdapter(adapter);
		// Vehicle login builds nodes straight from the vehicle set, with no teams.
		if (souceModel.isLoginByVeh) {
			for (Vehcile vehcile : souceModel.GetVehSet().values())
				adapter.listNode.add(new TreeNode(vehcile));
		} else {
			new VehListLoadCallback(this).VehListLoad(new VehListLoadCallback.VehListInterface() {
				@Override
				public void callBack(TreeNode node) {
					adapter.listNode.add(node);
				}

				@Override
				public void callLoadOver() {
					adapter.notifyDataSetChanged();
				}
			});
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = adapter.getItem(position);
				if (node.isTeam) {
					parentLists.add(adapter.listNode);
					// Copied so that adding the vehicles leaves the team's own child list
					// unchanged; sub-teams come first, then the team's vehicles.
					List<TreeNode> list = new ArrayList<TreeNode>(node.getChildren());
					list.addAll(node.getTeamList());
					showList(list, R.anim.in_from_right);
				} else {
					// Stored globally as well as passed in the intent.
					souceModel.node = node;
					Intent in = new Intent(VehcileListActivity.this, VehcileInfoActivity.class);
					in.putExtra("TreeNode", node);
					startActivity(in);
				}
			}
		});
		findViewById(R.id.vehlistpop_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	void showList(List<TreeNode> list, int anim) {
		adapter.listNode = list;
		adapter.notifyDataSetChanged();
		listView.startAnimation(MyAnimationUnit.instance.getAnimation(this, anim, null));
	}

	/** 返回上一层，顶层时关闭 */
	void back() {
		if (parentLists.isEmpty())
			finish();
		else
			showList(parentLists.remove(parentLists.size() - 1), R.anim.out_to_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it climbs one level instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
