/*
 * Shows every report kind from BaoBiaoProvider.BaoBiaoKinds by name. Tapping one stores its type
 * through AddBaoBiao and closes the screen with RESULT_OK and a "tag" extra of "baobiao" for the
 * caller.
 */
package com.galravio.baobiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galravio.banggu.R;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.panel.TopBar;

/**
 * 添加报表：选中的报表加到主界面的报表页
 */
public class BaoBiaoItemActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_list_info);
		TopBar.setUp(this, R.id.menu_list_topbar_include, R.string.main_baobiao_add);
		// Names are built in BaoBiaoKinds order, so a list position is also the row index into
		// BaoBiaoKinds.
		String[] names = new String[BaoBiaoProvider.BaoBiaoKinds.length];
		for (int i = 0; i < names.length; i++)
			names[i] = getString(BaoBiaoProvider.BaoBiaoKinds[i][0]);
		ListView listView = (ListView) findViewById(R.id.menu_list_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adding a type that is already stored is ignored by the provider, so tapping the
				// same report twice still keeps one entry.
				new BaoBiaoProvider(BaoBiaoItemActivity.this).AddBaoBiao(BaoBiaoProvider.BaoBiaoKinds[position][2]);
				setResult(RESULT_OK, new Intent().putExtra("tag", "baobiao"));
				finish();
			}
		});
	}
}
