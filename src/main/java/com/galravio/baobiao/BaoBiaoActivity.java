/*
 * Runs one report query screen. The report type comes from the "Type" extra and also picks the
 * title from BaoBiaoProvider.BaoBiaoKinds. The user picks a vehicle through VehcileListPopup and a
 * time range through MyTimeWheel. query then starts a new NomalServerAsyncTask on the shared
 * SouceModel and sends the type as the command, with the vehicle id and both times. Replies arrive
 * in NomalServerCallback, which closes the server task and fills the VehWarnAdapter list.
 */
package com.galravio.baobiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.panel.TopBar;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;
import com.galravio.vehcile.warn.VehWarnAdapter;

import java.util.List;

/**
 * 报表：选车辆与时间段，向调度服务器查询("Type"为查询命令)，列出结果
 */
public class BaoBiaoActivity extends Activity implements NomalServerImpl, View.OnClickListener {
	SouceModel souceModel;
	int type;
	EditText teamText, vehText, fromText, toText;
	VehcileListPopup vehcileListPopup;
	MyTimeWheel wheel;
	VehWarnAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		souceModel = (SouceModel) getApplication();
		type = getIntent().getIntExtra("Type", 0);
		// If no kind matches the type, the top bar is left unset, with no title or back action.
		for (int[] kind : BaoBiaoProvider.BaoBiaoKinds) {
			if (kind[2] == type)
				TopBar.setUp(this, R.id.history_topbar_include, kind[0]);
		}
		teamText = (EditText) findViewById(R.id.history_vehteam);
		vehText = (EditText) findViewById(R.id.history_veh);
		fromText = (EditText) findViewById(R.id.history_fromDate);
		toText = (EditText) findViewById(R.id.history_toDate);
		// The range fields start filled from TimeUnit, so a query can run without picking times.
		fromText.setText(TimeUnit.instance.getPreTime());
		toText.setText(TimeUnit.instance.getPreTime1());
		vehcileListPopup = new VehcileListPopup(this, getWindowManager().getDefaultDisplay());
		wheel = new MyTimeWheel(this);
		for (int id : new int[] { R.id.history_vehteam_btn, R.id.history_veh_b, R.id.history_fromDate_b1, R.id.history_toDate_b1,
				R.id.history_b1 })
			findViewById(id).setOnClickListener(this);
		adapter = new VehWarnAdapter(this, 2);
		((ListView) findViewById(R.id.history_list)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the team and vehicle buttons open the same popup; picking a vehicle fills the team
		// field only when the node has a parent.
		if (id == R.id.history_vehteam_btn || id == R.id.history_veh_b) {
			vehcileListPopup.showVehcileListPopup(v, new VehcileListPopup.VehcileListPopInterface() {
				@Override
				public void callback(TreeNode node) {
					if (node != null) {
						if (node.getParent() != null)
							teamText.setText(node.getParent().getVehcileTeam().sTeamName);
						vehText.setText(node.getVehcile().sOwnerName);
					}
				}
			});
		} else if (id == R.id.history_b1) {
			query();
		} else {
			// Only the two date buttons reach this branch; any button other than the from-date
			// button edits the end time.
			final EditText timeText = id == R.id.history_fromDate_b1 ? fromText : toText;
			wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack() {
				@Override
				public void callBack(String time) {
					if (time != null)
						timeText.setText(time);
				}
			});
		}
	}

	void query() {
		// The vehicle id sent comes from souceModel.node, not from the text field; the text only
		// has to be non-empty.
		if (vehText.getText().length() == 0 || souceModel.node == null) {
			Toast.makeText(this, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
			return;
		}
		adapter.list.clear();
		adapter.notifyDataSetChanged();
		// Any earlier server task is dismissed before a new one replaces it in the shared model.
		souceModel.dismissNomalServer();
		souceModel.nomalServerAsyncTask = new NomalServerAsyncTask(this, this, true);
		souceModel.nomalServerAsyncTask.execute("");
		souceModel.nomalServerAsyncTask.onSendData(type, new String[] { souceModel.node.getVehcile().id + "",
				fromText.getText().toString(), toText.getText().toString() });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void NomalServerCallback(int cmd, Object obj) {
		souceModel.dismissNomalServer();
		// Command 120 carries a list of Position_Center rows; 110 and 123 are reported as network
		// errors; any other command is reported as no data.
		if (cmd == 120) {
			for (Position_Center pc : (List<Position_Center>) obj)
				adapter.addQueryData(pc);
		} else if (cmd == 110 || cmd == 123) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.history_nodate, Toast.LENGTH_SHORT).show();
		}
	}
}
