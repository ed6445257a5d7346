package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.galravio.AppTest;
import com.galravio.banggu.R;
import com.galravio.main.MainView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppHost;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Shots extends AppTest {
	static void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	static void dialogShot(String file) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		android.view.View v = d.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
	}

	static void tile(MainView main, int pos) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() > pos);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
	}

	@Test
	public void screens() throws Exception {
		MainView main = loginWithCenter();
		waitFor(() -> app.center_Warn.size() > 0 && app.center_data.size() == 3);
		tile(main, 2);
		com.galravio.vehcile.VehcileListActivity list = next(main, com.galravio.vehcile.VehcileListActivity.class);
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.vehlistpop_list);
		idle(100);
		tapRow(lv, "深圳车队"); idle(400);
		waitFor(() -> findText(lv, "粤B12345") != null);
		((android.widget.CheckBox) ((android.view.ViewGroup) findText(lv, "粤B12345").getParent()).getChildAt(1)).performClick();
		idle(400);
		AppHost.writeScreen(list, "target/shot_vehlist.png");
		tapRow(lv, "粤B12345");
		com.galravio.vehcile.info.VehcileInfoActivity info = next(list, com.galravio.vehcile.info.VehcileInfoActivity.class);
		idle(400);
		AppHost.writeScreen(info, "target/shot_info.png");
		tile(main, 3);
		Activity warn = next(main, com.galravio.vehcile.warn.VehWarnActivity.class);
		idle(400);
		AppHost.writeScreen(warn, "target/shot_warn.png");
		tile(main, 5);
		Activity menu = next(main, com.galravio.main.MenuActivity.class);
		idle(400);
		AppHost.writeScreen(menu, "target/shot_menu.png");
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, 4));
		idle(400);
		dialogShot("target/shot_exit.png");
	}

	@Test
	public void map() throws Exception {
		MainView main = loginWithCenter();
		waitFor(() -> app.center_data.size() == 3);
		for (String ip : new String[] { "10.0.1.1", "10.0.1.2", "10.0.1.3" }) {
			com.galravio.vehcile.VehcileListAdapter adapter = new com.galravio.vehcile.VehcileListAdapter(app, java.util.Arrays.asList(new com.galravio.adapter.TreeNode(app.vehSet.get(ip))));
			((android.widget.CheckBox) ((android.view.ViewGroup) adapter.getView(0, null, null)).getChildAt(1)).performClick();
		}
		tile(main, 4);
		Activity map = next(main, com.garvetra.baiduMapV3.class);
		idle(700); idle(100);
		com.baidu.mapapi.map.MapView mv = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.bmapView);
		mv.getMap().setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.zoomTo(11));
		long now = android.os.SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 1, mv.getWidth() / 2f, mv.getHeight() / 2f, 0));
		waitFor(() -> !((android.widget.TextView) map.findViewById(R.id.center_map_info)).getText().toString().endsWith("..."));
		map.findViewById(R.id.activity_map_transport).performClick();
		idle(300);
		AppHost.writeScreen(map, "target/shot_map.png");
		map.findViewById(R.id.hidden).performClick(); idle(100);
		AppHost.writeScreen(map, "target/shot_map2.png");
		for (com.baidu.mapapi.map.Marker m : com.baidu.mapapi.map.MapProbe.markers(mv)) {
			java.lang.reflect.Field f = com.baidu.mapapi.map.Marker.class.getDeclaredField("icon"); f.setAccessible(true);
			Object icon = f.get(m);
			java.lang.reflect.Field b = icon.getClass().getDeclaredField("bitmap"); b.setAccessible(true);
			android.graphics.Bitmap bm = (android.graphics.Bitmap) b.get(icon);
			System.out.println("ICON " + (bm == null ? "null" : bm.getWidth() + "x" + bm.getHeight() + " recycled=" + bm.isRecycled() + " px=" + Integer.toHexString(bm.getPixel(bm.getWidth()/2, bm.getHeight()/2))) + " at " + m.getPosition().latitude);
		}
	}

	@Test
	public void history() throws Exception {
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		tile(main, 1);
		com.galravio.history.HistoryFindActivity find = next(main, com.galravio.history.HistoryFindActivity.class);
		find.findViewById(R.id.history_veh_b).performClick();
		android.widget.ListView list = (android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vehlistpop_list);
		tapRow(list, "深圳车队"); tapRow(list, "粤B12345");
		((android.widget.EditText) find.findViewById(R.id.history_fromDate)).setText("2026-12-01 00:00:00");
		((android.widget.EditText) find.findViewById(R.id.history_toDate)).setText("2026-12-01 23:59:59");
		find.findViewById(R.id.history_b1).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("共查询"));
		idle(300);
		AppHost.writeScreen(find, "target/shot_hfind.png");
		dialogShot("target/shot_hcount.png");
		tapButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回放");
		Activity play = next(find, com.galravio.history.map.histroryMap.class);
		idle(4200);
		AppHost.writeScreen(play, "target/shot_play.png");
	}

	@Test
	public void report() throws Exception {
		new com.galravio.main.dbhelp.BaoBiaoProvider(app).AddBaoBiao(19);
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		com.galravio.main.panel.ScrollLayout scroll = (com.galravio.main.panel.ScrollLayout) main.findViewById(R.id.ScrollLayout);
		idle(300);
		scroll.snapToScreen(1);
		idle(1500);
		AppHost.writeScreen(main, "target/shot_page2.png");
		com.galravio.baobiao.BaoBiaoActivity report = org.robolectric.Robolectric.buildActivity(com.galravio.baobiao.BaoBiaoActivity.class, new android.content.Intent().putExtra("Type", 19)).setup().get();
		report.findViewById(R.id.history_veh_b).performClick();
		android.widget.ListView vehicles = (android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vehlistpop_list);
		idle(300);
		tapRow(vehicles, "深圳车队"); tapRow(vehicles, "一分队");
		idle(300);
		dialogShotPopup(vehicles, "target/shot_popup.png");
		tapRow(vehicles, "粤B24680");
		((android.widget.EditText) report.findViewById(R.id.history_fromDate)).setText("2026-12-01 00:00:00");
		((android.widget.EditText) report.findViewById(R.id.history_toDate)).setText("2026-12-01 23:59:59");
		report.findViewById(R.id.history_b1).performClick();
		android.widget.ListView rows = (android.widget.ListView) report.findViewById(R.id.history_list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		idle(300);
		AppHost.writeScreen(report, "target/shot_report.png");
	}

	static void dialogShotPopup(android.view.View v, String file) throws Exception {
		v = v.getRootView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(file)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
	}

	@Test
	public void main() throws Exception {
		app.getSharedPreferences("robWarm", 0).edit().putBoolean("lw", true).commit();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		MainView main = loginWithCenter();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> findText(grid, "报警 ") != null);
		idle(3000);
		AppHost.writeScreen(main, "target/shot_main.png");
		dialogShot("target/shot_dialog.png");
	}
}
