/*
 * Stores in a SQLite table which report types the user has added to the main screen, and maps them
 * back to rows of BaoBiaoKinds.
 */
package com.galravio.main.dbhelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravio.banggu.R;
import com.galravio.socket.DBCmdKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户添加到主界面的报表
 */
public class BaoBiaoProvider extends SQLiteOpenHelper {
	/** 可添加的报表：{文字, 图标, 类型(查询命令)} */
	public static final int[][] BaoBiaoKinds = { { R.string.baobiao_warn, R.drawable.main_warn, (int) DBCmdKey.DB_Vehciles_Warn } };

	public BaoBiaoProvider(Context context) {
		super(context, "baobiao.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE type column lets AddBaoBiao skip duplicates with CONFLICT_IGNORE instead of
		// failing.
		db.execSQL("CREATE TABLE baobiao (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第1版
	}

	/** 添加报表，已有的不重复添加 */
	public void AddBaoBiao(int type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		getWritableDatabase().insertWithOnConflict("baobiao", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** 已添加的报表，按添加顺序：{文字, 图标, 类型} */
	public List<int[]> GetBaoBiaoData() {
		List<int[]> list = new ArrayList<int[]>();
		// Sorting by the autoincrement id returns the reports in the order they were added.
		Cursor cursor = getReadableDatabase().query("baobiao", new String[] { "type" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			// Stored types with no matching kind are skipped; a match adds the BaoBiaoKinds row
			// array itself, so changing it changes BaoBiaoKinds.
			for (int[] kind : BaoBiaoKinds) {
				if (kind[2] == cursor.getInt(0))
					list.add(kind);
			}
		}
		cursor.close();
		return list;
	}
}
