/*
 * Shows warning records in a list backed by VehWarnAdapter. While the activity lives, a handler
 * saved under key 3 of Handlerhelp.instance takes messages; only those with what 109 are read, and
 * their FieldSet_Center payload's Position_Center is appended to the adapter only when its isWarn
 * flag is set. Tapping a row flips that row's flag in the adapter's hmOnclick map and redraws the
 * list.
 */
package com.galravio.vehcile.warn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravio.banggu.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.panel.TopBar;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;

/**
 * 功能：报警记录。新到的报警加入列表；点一行显示详情，点图标看车辆信息<br>
 */
public class VehWarnActivity extends Activity {
	VehWarnAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_list_info);
		TopBar.setUp(this, R.id.menu_list_topbar_include, R.string.main_warn);
		ListView listView = (ListView) findViewById(R.id.menu_list_list);
		adapter = new VehWarnAdapter(this, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row never tapped has no entry in the map, so null counts as false and the
				// first tap stores true.
				Boolean isOnclick = adapter.hmOnclick.get(position);
				adapter.hmOnclick.put(position, isOnclick == null || !isOnclick);
				adapter.notifyDataSetChanged();
			}
		});
		Handlerhelp.instance.saveHandler(3, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 109) {
					Position_Center pc = (Position_Center) ((FieldSet_Center) msg.obj).FieldContext;
					if (pc.isWarn)
						adapter.addData(pc);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		Handlerhelp.instance.removeHandler(3);
		super.onDestroy();
	}
}
