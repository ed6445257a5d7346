/*
 * Shows a settings list, filled only for the system-settings flag, where each alarm in
 * MenuData.SystemAlarms is a checkbox row. Each row's checked state is kept in its own
 * SharedPreferences file, named by column 1, under the key in column 2. The state is written on
 * every tap.
 */
package com.galravio.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galravio.banggu.R;
import com.galravio.main.menu.MenuData;
import com.galravio.main.panel.TopBar;

/**
 * 设置菜单；flag为MenuData.SystemType时为系统设置：各类报警是否提醒
 */
public class MenuActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_list_info);
		// Any other flag, including a missing one, leaves the list empty and without a title.
		if (getIntent().getIntExtra("flag", 0) == MenuData.SystemType)
			initSystemMenu();
	}

	void initSystemMenu() {
		TopBar.setUp(this, R.id.menu_list_topbar_include, R.string.main_system);
		final ListView listView = (ListView) findViewById(R.id.menu_list_list);
		String[] names = new String[MenuData.SystemAlarms.length];
		for (int i = 0; i < names.length; i++)
			names[i] = MenuData.SystemAlarms[i][0];
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < names.length; i++)
			listView.setItemChecked(i, getAlarmPreferences(i).getBoolean(MenuData.SystemAlarms[i][2], false));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// By the time onItemClick runs, the list has already toggled the row, so
				// isItemChecked gives the new state; commit writes it synchronously.
				getAlarmPreferences(position).edit().putBoolean(MenuData.SystemAlarms[position][2], listView.isItemChecked(position)).commit();
			}
		});
	}

	SharedPreferences getAlarmPreferences(int index) {
		return getSharedPreferences(MenuData.SystemAlarms[index][1], MODE_PRIVATE);
	}
}
