/*
 * Robolectric tests of the other screens, each starting from a login through the shared helpers.
 * They cover ticking a vehicle in the list and calling it from its info screen, and the fuel
 * command behind the password. They also cover the warnings list growing as alarms arrive, with A5
 * terminals leaving out antenna states. The remaining tests check that an alarm kind switched off
 * in settings is dropped from tile three, that the exit dialog creates a shortcut, and the weather
 * text and the alarm notification. New alarms are injected as message 109 on handler 3, carrying a
 * FieldSet_Center built by alarm().
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.MainView;
import com.galravio.main.MenuActivity;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.VehcileListActivity;
import com.galravio.vehcile.info.VehcileInfoActivity;
import com.galravio.vehcile.warn.VehWarnActivity;
import com.galravio.weather.WeatherBean;
import com.garvetra.baiduMapV3;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standins.StandIns;

public class ScreensTest extends AppTest {

	/**
	 * Casts the view with this id in the activity to a ListView.
	 */
	static ListView list(android.app.Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	@Test
	public void vehicleListTicksVehiclesAndOpensTheirInfo() throws Exception {
		MainView main = loginWithCenter();
		waitFor(() -> app.center_data.containsKey("10.0.1.1"));
		tapTile(main, 2);
		VehcileListActivity vehList = next(main, VehcileListActivity.class);
		ListView list = list(vehList, R.id.vehlistpop_list);
		// Tapping the group, then the team, expands the tree until the vehicle rows are listed.
		tapRow(list, "深圳车队");
		tapRow(list, "一分队");
		waitFor(() -> findText(list, "粤B67890") != null);
		((CheckBox) ((ViewGroup) findText(list, "粤B67890").getParent()).getChildAt(1)).performClick();
		// Ticking a vehicle adds its ip to selectedVeh.
		assertTrue(app.selectedVeh.containsKey("10.0.1.2"));
		// A static flag on baiduMapV3 shows that ticking also set the map's drawing in motion.
		assertTrue("the map draws the ticked vehicles", baiduMapV3.isexcute);
		vehList.findViewById(R.id.vehlistpop_close).performClick();
		tapRow(list, "粤B12345");

		VehcileInfoActivity info = next(vehList, VehcileInfoActivity.class);
		ListView rows = list(info, R.id.menu_list_list);
		// The info screen lists group, group number, plate, latitude and state from the vehicle's
		// data.
		for (String text : new String[] { "车组名称：深圳车队", "车组编号：10", "车牌号：粤B12345", "纬度：22.5431", "车辆状态：ACC开 油路正常" })
			assertTrue(text, rowsOf(rows).contains(text));
		tapButton(info.findViewById(R.id.topBar), info.getString(R.string.call));
		// The call button asks for confirmation first. Only confirming starts ACTION_CALL to the
		// terminal's number.
		tapButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.queding));
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	/** Taps the vehicle-state row and answers the password dialog. */
	static void fuelCommand(ListView rows, String password) throws Exception {
		tapRow(rows, "车辆状态：");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.gasswitcher_pwd)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the confirm handler 100 ms of looper time to run, so its toast and send happen
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	@Test
	public void fuelCutReachesTheCenterAfterTheLoginPassword() throws Exception {
		loginWithCenter();
		waitFor(() -> app.center_data.containsKey("10.0.1.1"));
		TreeNode node = new TreeNode(app.vehSet.get("10.0.1.1"));
		VehcileInfoActivity info = org.robolectric.Robolectric.buildActivity(VehcileInfoActivity.class,
				new Intent().putExtra("TreeNode", node)).setup().get();
		ListView rows = list(info, R.id.menu_list_list);
		// Clears earlier frames so only this test's sends are counted.
		StandIns.centerReceived.clear();
		fuelCommand(rows, "000000");
		// A wrong password gives an error toast.
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		fuelCommand(rows, "123456");
		// The right password, 123456 here, sends the command.
		assertEquals("指令已发送!", ShadowToast.getTextOfLatestToast());
		waitFor(() -> StandIns.centerReceived.contains("29 29 39 00 07 0a 00 01 01 0c 38 0d"));
		// Exactly one frame arrives, which shows the wrong password sent nothing.
		assertEquals(1, StandIns.centerReceived.size());
	}

	@Test
	public void warningsScreenListsAlarmsAddsNewOnesAndOpensTheVehicle() throws Exception {
		MainView main = loginWithCenter();
		waitFor(() -> app.center_Warn.containsKey("10.0.1.3"));
		tapTile(main, 3);
		VehWarnActivity warn = next(main, VehWarnActivity.class);
		ListView list = list(warn, R.id.menu_list_list);
		waitFor(() -> findText(list, "报警状态：劫警报警") != null);

		// A new alarm arriving while the screen is open is added to the list, growing it to 2.
		Handlerhelp.instance.getHandler(3).obtainMessage(109, alarm("10.0.1.1", "超速报警")).sendToTarget();
		waitFor(() -> findText(list, "报警状态：超速报警") != null);
		assertEquals(2, list.getAdapter().getCount());

		tapRow(list, "劫警报警");
		// Tapping a warning expands it to show the terminal number.
		waitFor(() -> findText(list, "终端号：13800000003") != null);
		// The row is two parents up from the text view, and the map image is found inside it.
		View row = (View) findText(list, "劫警报警").getParent().getParent();
		row.findViewById(R.id.map_info_image).performClick();
		TreeNode node = (TreeNode) shadowOf(warn).getNextStartedActivity().getSerializableExtra("TreeNode");
		assertEquals("粤B24680", node.getVehcile().sOwnerName);
		// The node's parent holds the vehicle's team.
		assertEquals("一分队", node.getParent().getVehcileTeam().sTeamName);
	}

	static FieldSet_Center alarm(String ip, String state) {
		// Only what the warnings screen needs is filled in: ip, isWarn and the state text. There
		// is no position.
		Position_Center pc = new Position_Center();
		pc.ip = ip;
		pc.isWarn = true;
		pc.warn_State = state;
		FieldSet_Center fs = new FieldSet_Center();
		fs.ip = pc.ip;
		fs.FieldContext = pc;
		return fs;
	}

	@Test
	public void anA5TerminalsAlarmsLeaveOutTheAntennaStates() throws Exception {
		MainView main = loginWithCenter();
		app.vehSet.get("10.0.1.2").TaxiNo = "GPRS_A5型";
		// Seeded straight into center_Warn, so the list must show only 主电源掉电 from this state.
		app.center_Warn.put("10.0.1.2", alarm("10.0.1.2", "GPS天线开路 主电源掉电 "));
		tapTile(main, 3);
		ListView list = list(next(main, VehWarnActivity.class), R.id.menu_list_list);
		waitFor(() -> findText(list, "报警状态：主电源掉电") != null);
		int rows = list.getAdapter().getCount();
		Handlerhelp.instance.getHandler(3).obtainMessage(109, alarm("10.0.1.2", "GPS天线短路 超速报警 劫警报警 ")).sendToTarget();
		waitFor(() -> findText(list, "报警状态：超速报警 劫警报警") != null);
		// The new alarm adds exactly one row. Its antenna state is dropped, and the trailing space
		// does not show.
		assertEquals("added once", rows + 1, list.getAdapter().getCount());
		assertFalse(rowsOf(list).contains("GPS天线"));
	}

	@Test
	public void anAlarmKindSwitchedOffInSettingsLeavesTileThree() throws Exception {
		MenuActivity menu = org.robolectric.Robolectric.buildActivity(MenuActivity.class,
				new Intent().putExtra("flag", com.galravio.main.menu.MenuData.SystemType)).setup().get();
		ListView list = list(menu, R.id.menu_list_list);
		tapRow(list, "劫警报警");
		// Each tap flips the stored flag. The default values are the opposite of the expected
		// ones, so each assertion passes only if a value was really written.
		assertTrue(app.getSharedPreferences("robWarm", 0).getBoolean("lw", false));
		tapRow(list, "劫警报警");
		assertFalse(app.getSharedPreferences("robWarm", 0).getBoolean("lw", true));

		MainView main = loginWithCenter();
		waitFor(() -> app.center_Warn.containsKey("10.0.1.3"));
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 6);
		assertNull(findText(grid, "报警 "));
	}

	@Test
	public void exitDialogCreatesTheShortcut() throws Exception {
		MainView main = login("admin", "123456", false);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((CheckBox) dialog.findViewById(R.id.dialog_checkBox)).performClick();
		tapButton(dialog, main.getString(R.string.queding));
		// Ticking the dialog's checkbox and confirming pins a shortcut with id "banggu" and
		// finishes the main screen.
		assertEquals("banggu", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
		assertTrue(main.isFinishing());
	}

	@Test
	public void weatherTextAndAlarmNotification() throws Exception {
		WeatherBean bean = new WeatherBean();
		String[][] values = { { "weather", "多云" }, { "tem", "26" }, { "humidity", "湿度 60%" }, { "wind_condition", "东风 3级" } };
		for (String[] v : values) {
			// The bean's fields are private, so they are set by reflection.
			Field field = WeatherBean.class.getDeclaredField(v[0]);
			field.setAccessible(true);
			field.set(bean, v[1]);
		}
		// Only the temperature gets ℃ added. Humidity and wind are shown as given.
		assertEquals("天气： 多云\n温度： 26℃\n湿度 60%\n东风 3级", bean.toString(app));

		MainView main = login("admin", "123456", false);
		main.warmNotifycation("粤B24680", "劫警报警");
		// The alarm notification's title carries the plate, and tapping it opens the warnings
		// screen.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("报警通知:粤B24680", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(VehWarnActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
