/*
 * Drives the history screens: query validation, the date-time picker dialog, and playback of a
 * day's track. Playback is checked through MapProbe against points passed through MapTest.bd09,
 * after idling the main looper for set spans of simulated time. The last test runs
 * HistoryPlayBackAsyncTask alone, using History_MapMenu's static index and play flag and a handler
 * saved under key 6.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galravio.banggu.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.history.HistoryFindActivity;
import com.galravio.history.HistoryPlayBackAsyncTask;
import com.galravio.history.History_MapMenu;
import com.galravio.history.map.histroryMap;
import com.galravio.main.MainView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends AppTest {
	HistoryFindActivity find;

	/**
	 * Moves the main looper's clock forward by ms and runs whatever comes due; unlike waitFor it
	 * does not sleep the test thread.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void openQuery() throws Exception {
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		// For the admin layout, tapping tile 1 starts HistoryFindActivity, which next builds from
		// the started intent.
		tapTile(main, 1);
		find = next(main, HistoryFindActivity.class);
	}

	void pickVehicle() {
		find.findViewById(R.id.history_veh_b).performClick();
		// The vehicle picker is a popup list. The team row is tapped before the vehicle row, which
		// is then looked up in the same list.
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vehlistpop_list);
		tapRow(list, "深圳车队");
		tapRow(list, "粤B12345");
	}

	String query(String from, String to) {
		((EditText) find.findViewById(R.id.history_fromDate)).setText(from);
		((EditText) find.findViewById(R.id.history_toDate)).setText(to);
		find.findViewById(R.id.history_b1).performClick();
		// Returns the latest toast. A query that passes validation may leave an older toast in
		// place, so callers wait for the one they expect.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aQueryNeedsAVehicleAndAnOrderedRangeWithinOneDay() throws Exception {
		openQuery();
		assertEquals(find.getString(R.string.veh_select_error), query("2026-12-01 08:00:00", "2026-12-01 09:00:00"));
		pickVehicle();
		assertEquals("粤B12345", ((EditText) find.findViewById(R.id.history_veh)).getText().toString());
		assertEquals("深圳车队", ((EditText) find.findViewById(R.id.history_vehteam)).getText().toString());
		assertEquals(find.getString(R.string.date_select_error), query("2026-12-01 10:00:00", "2026-12-01 09:00:00"));
		// This range is only 23 hours, yet it is refused, so the rule is about the calendar day
		// and not the length.
		assertEquals("只能查一天的数据!", query("2026-12-01 10:00:00", "2026-12-02 09:00:00"));
		query("2026-12-05 00:00:00", "2026-12-05 23:00:00");
		waitFor(() -> find.getString(R.string.history_nodate).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theTimePickerFillsTheFieldOrLeavesIt() throws Exception {
		openQuery();
		EditText from = (EditText) find.findViewById(R.id.history_fromDate);
		find.findViewById(R.id.history_fromDate_b1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View picker = dialog.getWindow().getDecorView();
		((DatePicker) find(picker, DatePicker.class)).updateDate(2026, 11, 1);
		((TimePicker) find(picker, TimePicker.class)).setHour(8);
		((TimePicker) find(picker, TimePicker.class)).setMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("2026-12-01 08:30:00", from.getText().toString());
		find.findViewById(R.id.history_fromDate_b1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals("2026-12-01 08:30:00", from.getText().toString());
	}

	/**
	 * Depth-first search for the first view of the given class, returning the root itself if it
	 * matches.
	 */
	static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static LatLng bd09(HistoryBean point) {
		// Expected positions are passed through MapTest.bd09 before they are compared with what
		// the map shows.
		return MapTest.bd09(point.his_latitude, point.his_longitude);
	}

	/** Where the playback's vehicle is. */
	LatLng vehicleAt(MapView map) {
		return MapProbe.markers(map).get(0).getPosition();
	}

	@Test
	public void aDaysTrackPlaysBackWithPauseSpeedStopAndItsPointList() throws Exception {
		// speed is static, so setting it before the activity starts makes playback run at the rate
		// the timings below rely on.
		histroryMap.speed = 5;
		openQuery();
		pickVehicle();
		query("2026-12-01 00:00:00", "2026-12-01 23:59:59");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("共查询到6条轨迹数据"));
		assertEquals(6, app.history_list.size());
		assertEquals("2026-12-01 08:25:00", app.history_Bean.his_date);
		tapButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), find.getString(R.string.history_play));
		ActivityController<histroryMap> controller = Robolectric.buildActivity(histroryMap.class, shadowOf(find).getNextStartedActivity()).setup();
		histroryMap play = controller.get();
		MapView map = (MapView) play.findViewById(R.id.histroy_map);
		List<HistoryBean> points = app.history_list;

		idle(1200); // plays at once, a point a second at speed 5
		MapTest.assertAt(bd09(points.get(1)), vehicleAt(map));
		List<LatLng> firstSegment = MapProbe.lines(map).get(0);
		MapTest.assertAt(bd09(points.get(0)), firstSegment.get(0));
		MapTest.assertAt(bd09(points.get(1)), firstSegment.get(1));
		play.findViewById(R.id.play_pause).performClick();
		idle(3000);
		MapTest.assertAt(bd09(points.get(1)), vehicleAt(map));
		play.findViewById(R.id.play_pause).performClick();
		idle(1000);
		MapTest.assertAt(bd09(points.get(2)), vehicleAt(map));

		play.findViewById(R.id.setting).performClick();
		SeekBar seek = (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seek);
		// The listener is invoked directly rather than by moving the bar, so only the app's change
		// handling is exercised.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 10, true);
		idle(1000); // two points at 500 ms
		MapTest.assertAt(bd09(points.get(4)), vehicleAt(map));
		play.findViewById(R.id.stop).performClick();
		idle(3000);
		MapTest.assertAt(bd09(points.get(4)), vehicleAt(map));

		play.findViewById(R.id.data_sreach).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vehlistpop_list);
		assertEquals(6, list.getAdapter().getCount());
		// After tapping the 08:10 row, index 2 is taken as that row and rebuilt from the adapter
		// to read its detail views.
		tapRow(list, "2026-12-01 08:10:00");
		View row = list.getAdapter().getView(2, null, list);
		assertTrue(((TextView) row.findViewById(R.id.hismap_info_title)).getText().toString().contains("速度：48 km/h"));
		row.findViewById(R.id.hismap_info_position).performClick();
		MapTest.assertAt(bd09(points.get(2)), MapProbe.center(map));

		play.findViewById(R.id.play_pause).performClick();
		// Playback is resumed before the activity is torn down, so the idle that follows checks
		// that a running playback stops drawing once the map is destroyed.
		controller.pause().stop().destroy();
		idle(3000);
		assertTrue("the closed map is left alone", MapProbe.markers(map).isEmpty());
	}

	@Test
	public void playbackTaskGoesOnFromTheSharedIndexAndTellsTheEnd() throws Exception {
		List<HistoryBean> points = new ArrayList<HistoryBean>();
		for (int i = 0; i < 3; i++)
			points.add(new HistoryBean());
		final List<Integer> messages = new ArrayList<Integer>();
		// The task's messages arrive on key 6; AppTest removes keys 0 to 9 after each test.
		Handlerhelp.instance.saveHandler(6, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				messages.add(msg.what);
			}
		});
		// Starting at index 1 of three points, one step is expected before the task reports the
		// end with message 8, leaving the index at 2.
		History_MapMenu.currntIndex = 1;
		History_MapMenu.isPlay = true;
		new HistoryPlayBackAsyncTask(app).execute(points);
		waitFor(() -> messages.contains(8));
		assertEquals(2, History_MapMenu.currntIndex);
		History_MapMenu.isPlay = false;
	}
}
