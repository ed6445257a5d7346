/*
 * Robolectric tests of the map screen (baiduMapV3) opened from the main screen: markers for ticked
 * vehicles, the address shown after a tap, tracing a vehicle across new reports, the traffic and
 * location buttons, the popup list of ticked vehicles, and no location fixes after the screen is
 * destroyed. Each test starts with openMap. It logs in with a center, ticks vehicles through a
 * list row's checkbox, opens the fifth grid tile and builds the activity that was started. openMap
 * stores the controller and MapView in fields that tapMapCentre, the MapProbe calls and the last
 * steps of the tests read, so it must run first. Expected marker and line positions go through
 * bd09, because the map plots GPS fixes converted to its own coordinates.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.MainView;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.VehcileListAdapter;
import com.garvetra.baiduMapV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class MapTest extends AppTest {
	/**
	 * Set by openMap; tapMapCentre and every MapProbe call in the tests read it.
	 */
	MapView mapView;
	/**
	 * Kept so a test can pause, stop and destroy the same activity that openMap built.
	 */
	ActivityController<baiduMapV3> controller;

	/**
	 * Moves the paused main looper's clock on by ms and runs every task that comes due, so delayed
	 * posts run without real waiting.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Ticks vehicles on the vehicle list's rows, then opens the map from tile 4. */
	baiduMapV3 openMap(String... ips) throws Exception {
		MainView main = loginWithCenter();
		// The ticked vehicles are plotted from these reports, so the map is opened only after
		// three entries are in center_data.
		waitFor(() -> app.center_data.size() == 3);
		for (String ip : ips) {
			// A fresh adapter over one node makes that vehicle row 0. Child 1 of the row is its
			// checkbox, and clicking it ticks the vehicle for the map.
			VehcileListAdapter adapter = new VehcileListAdapter(app, Arrays.asList(new TreeNode(app.vehSet.get(ip))));
			((CheckBox) ((ViewGroup) adapter.getView(0, null, null)).getChildAt(1)).performClick();
		}
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// getChildAt(4) needs the six tiles laid out first.
		waitFor(() -> grid.getChildCount() == 6);
		// Position 4 and id 4 pick the fifth tile, which starts the map activity.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		controller = Robolectric.buildActivity(baiduMapV3.class, shadowOf(main).getNextStartedActivity()).setup();
		baiduMapV3 map = controller.get();
		mapView = (MapView) map.findViewById(R.id.bmapView);
		// Gives the map screen's delayed start-up work time to come due.
		idle(700);
		idle(100); // the drawing message waits behind the frame that comes due then
		return map;
	}

	static LatLng bd09(double lat, double lon) {
		// Converts a GPS fix with the library's CoordinateConverter. For example, bd09(22.5431,
		// 114.0579) is where a vehicle reporting 22.5431, 114.0579 is expected to be drawn.
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
	}

	static void assertAt(LatLng expected, LatLng actual) {
		// A 1e-9 degree tolerance means only the same conversion of the same fix passes.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	void tapMapCentre() {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at the view's centre, with no DOWN before it, is enough for the map
		// to take it as a tap. The first test accepts either vehicle's panel afterwards, so which
		// marker it hits is not fixed.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
	}

	@Test
	public void openingTheMapDrawsTheTickedVehiclesAndATapShowsTheAddress() throws Exception {
		baiduMapV3 map = openMap("10.0.1.1", "10.0.1.2");
		List<Marker> markers = MapProbe.markers(mapView);
		// Each vehicle gets two markers, an icon and a plate, so two ticked vehicles give 4.
		assertEquals("icon and plate of each", 4, markers.size());
		LatLng a = bd09(22.5431, 114.0579), b = bd09(22.5335, 113.9303);
		for (Marker marker : markers) {
			LatLng at = marker.getTitle().startsWith("车牌号:粤B12345") ? a : b;
			assertAt(at, marker.getPosition());
		}
		tapMapCentre();
		TextView info = (TextView) map.findViewById(R.id.center_map_info);
		// The tap shows the hidden info panel at once, with the address still pending.
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_hidden).getVisibility());
		assertTrue(info.getText().toString().endsWith("地址:获取中..."));
		// The address arrives later. Which address is expected depends on whose panel the tap
		// opened.
		waitFor(() -> !info.getText().toString().endsWith("获取中..."));
		String address = info.getText().toString().startsWith("车牌号:粤B12345") ? "广东省深圳市福田区深南大道1001号" : "广东省深圳市南山区科技园路8号";
		assertTrue(info.getText().toString().endsWith("地址:" + address));
	}

	@Test
	public void traceFollowsANewReportWithALine() throws Exception {
		baiduMapV3 map = openMap("10.0.1.1");
		tapMapCentre();
		map.findViewById(R.id.map_trace).performClick();
		assertEquals("已跟踪", ((TextView) map.findViewById(R.id.map_trace)).getText().toString());

		// Moves the stored report's position in place and resends it as message 109 on handler 4,
		// just as a new report would arrive.
		FieldSet_Center fs = app.center_data.get("10.0.1.1");
		Position_Center pc = (Position_Center) fs.FieldContext;
		pc.lat = 22.5500;
		pc.lon = 114.0700;
		Handlerhelp.instance.getHandler(4).obtainMessage(109, fs).sendToTarget();
		waitFor(() -> !MapProbe.lines(mapView).isEmpty());
		List<List<LatLng>> lines = MapProbe.lines(mapView);
		// Earlier lines may already exist, so only the newest line is checked. It must run from
		// the old fix to the new one, and the map must be centred on the new fix.
		List<LatLng> line = lines.get(lines.size() - 1);
		assertEquals(2, line.size());
		assertAt(bd09(22.5431, 114.0579), line.get(0));
		assertAt(bd09(22.5500, 114.0700), line.get(1));
		assertAt(bd09(22.5500, 114.0700), MapProbe.center(mapView));

		pc.lat = 22.5600;
		pc.lon = 114.0800;
		Handlerhelp.instance.getHandler(4).obtainMessage(109, fs).sendToTarget();
		// lines is the list captured after the first report, so exactly one more line is expected
		// for the second report.
		waitFor(() -> MapProbe.lines(mapView).size() == lines.size() + 1);
		// Every marker has moved on to the newest fix. None may remain at the first new fix,
		// line.get(1).
		for (Marker marker : MapProbe.markers(mapView))
			assertFalse("nothing left at the former fix", marker.getPosition().latitude == line.get(1).latitude
					&& marker.getPosition().longitude == line.get(1).longitude);
	}

	@Test
	public void trafficLocationAndTheListOfTickedVehicles() throws Exception {
		// The location client reads its fix from this property. The expected centre is therefore
		// 22.6, 114.1 itself, not a bd09 conversion.
		System.setProperty("baidu.location", "22.6000,114.1000");
		baiduMapV3 map = openMap("10.0.1.1", "10.0.1.2");
		map.findViewById(R.id.activity_map_transport).performClick();
		assertTrue(mapView.getMap().isTrafficEnabled());
		map.findViewById(R.id.activity_map_transport).performClick();
		assertFalse(mapView.getMap().isTrafficEnabled());

		map.findViewById(R.id.activity_map_location).performClick();
		// An exact == works here because the parsed property value is placed as it is.
		waitFor(() -> MapProbe.center(mapView).latitude == 22.6);
		assertAt(new LatLng(22.6, 114.1), MapProbe.center(mapView));

		map.findViewById(R.id.activity_map_info).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vehlistpop_list);
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, "粤B67890");
		assertAt(bd09(22.5335, 113.9303), MapProbe.center(mapView));

		// The client is private, so it is read by reflection before the activity is destroyed.
		Field field = baiduMapV3.class.getDeclaredField("locationClient");
		field.setAccessible(true);
		LocationClient client = (LocationClient) field.get(map);
		controller.pause().stop().destroy();
		// A one-element array lets the anonymous listener change the count.
		int[] fixes = { 0 };
		// The registration replaces the screen's listener. If the client were still running after
		// destroy, its fixes would be counted here.
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				fixes[0]++;
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		// Long enough for a client that was still running to report.
		idle(3000);
		assertEquals("no more fixes once the map is closed", 0, fixes[0]);
	}

	@Test
	public void theListSaysSoWhenNoVehicleIsTicked() throws Exception {
		// With nothing ticked, no markers are drawn, and the list button shows a toast instead of
		// a popup.
		baiduMapV3 map = openMap();
		assertTrue(MapProbe.markers(mapView).isEmpty());
		map.findViewById(R.id.activity_map_info).performClick();
		assertEquals(map.getString(R.string.map_center_novehselected), ShadowToast.getTextOfLatestToast());
	}
}
