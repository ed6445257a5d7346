/*
 * Exercises the center connection through the app and its socket classes. Most tests log in with
 * AppTest helpers, start CenterService, then inspect the app's center state, tiles, dialogs and
 * toasts. Others open a ServerSocket on a free loopback port, either as a center that hangs up or
 * to watch SocketHelper reconnect. The last two tests feed fixed hex packets straight to GPSSplit
 * and DBProtocol_Center with no UI.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;

import com.galravio.banggu.R;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.model.center.DBProtocol_Center;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.GPSSplit;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.LoginSaveTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CenterTest extends AppTest {

	/**
	 * Unwraps the payload of a parsed center record; the cast fails if the record holds anything
	 * other than a position.
	 */
	static Position_Center pc(FieldSet_Center fs) {
		return (Position_Center) fs.FieldContext;
	}

	@Test
	public void reportsOfTheUsersVehiclesLandInCenterData() throws Exception {
		MainView main = loginWithCenter();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> findText(grid, main.getString(R.string.center_suc)) != null);
		waitFor(() -> app.center_data.size() == 3);
		Position_Center a = pc(app.center_data.get("10.0.1.1"));
		assertEquals(22.5431, a.lat, 1e-6);
		assertEquals(114.0579, a.lon, 1e-6);
		assertEquals(60, a.speed);
		assertEquals(90, a.dir);
		assertTrue(a.state.contains(main.getString(R.string.bean_position)));
		assertTrue(a.veh_State.contains(main.getString(R.string.oil_on)));
		assertTrue(pc(app.center_data.get("10.0.1.2")).veh_State.contains(main.getString(R.string.oil_off)));
		assertFalse("only the user's vehicles", app.center_data.containsKey("10.0.2.1"));
		assertEquals("劫警报警 ", pc(app.center_Warn.get("10.0.1.3")).warn_State);
	}

	@Test
	public void anAlarmSwitchedOnTurnsTileThreeAndSounds() throws Exception {
		// The preference is written before login so it is in place when the main screen starts.
		// MediaInfo(1000, 0) gives every data source a 1000 ms length with no preparation delay,
		// which lets the shadow player report isPlaying.
		app.getSharedPreferences("robWarm", 0).edit().putBoolean("lw", true).commit();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainView main = loginWithCenter();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> findText(grid, "报警 ") != null);
		// The player is a private field of MainView, so reflection reads it; it may still be null
		// until the alarm is handled, hence the null check inside the wait.
		Field media = MainView.class.getDeclaredField("media");
		media.setAccessible(true);
		waitFor(() -> {
			try {
				return media.get(main) != null && ((MediaPlayer) media.get(main)).isPlaying();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void tileZeroClosesAndReopensTheCenter() throws Exception {
		MainView main = loginWithCenter();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 6);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(CenterType.ConneFail, app.centerType);
		waitFor(() -> findText(grid, main.getString(R.string.center_connect_close)) != null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		startCenter();
		waitFor(() -> app.centerType == CenterType.ConneSuc);
	}

	/** The center error dialog; its settings button opens the login screen for the center's address. */
	void assertCenterErrorDialog(MainView main) throws Exception {
		// Both a dialog and its error text must be present, so an earlier dialog without that text
		// does not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				main.getString(R.string.center_connect_error)) != null);
		assertEquals(CenterType.ConneFail, app.centerType);
		Dialog dialog = ShadowDialog.getLatestDialog();
		findText(dialog.getWindow().getDecorView(), main.getString(R.string.map_set)).performClick();
		// The settings button must start an activity carrying the Login extra as the string true,
		// the same extra LoginTest uses to open the center settings popup.
		assertEquals("true", shadowOf(main).getNextStartedActivity().getStringExtra("Login"));
	}

	@Test
	public void aRefusedCenterLoginShowsTheErrorDialog() throws Exception {
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		// Changing the stored password after the dispatch login lets that login pass, while the
		// center login that follows is refused.
		app.sUserPassWord = "not the center's";
		startCenter();
		assertCenterErrorDialog(main);
	}

	@Test
	public void aCenterThatIsNotRunningShowsTheErrorDialog() throws Exception {
		// Slot 2 holds the center address; port 9 on loopback is expected to have no listener, so
		// the connection attempt fails.
		new LoginSaveTools(app).saveIpPort(2, "127.0.0.1", 9);
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		startCenter();
		assertCenterErrorDialog(main);
	}

	@Test
	public void aCenterThatClosesTheConnectionShowsANetworkError() throws Exception {
		// Port 0 picks a free port. The listener thread reads one buffer, the login, and then its
		// try-with-resources closes the socket.
		ServerSocket center = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = center.accept()) {
				socket.getInputStream().read(new byte[1024]); // the login, then the center hangs up
			} catch (IOException e) {
				// closed
			}
		}).start();
		new LoginSaveTools(app).saveIpPort(2, "127.0.0.1", center.getLocalPort());
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		startCenter();
		// A dropped connection is reported as a network error toast, not as the error dialog of a
		// refused or unreachable center.
		waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(CenterType.ConneFail, app.centerType);
		center.close();
	}

	@Test
	public void startingAgainOnALiveConnectionRetiresTheOldWorkers() throws Exception {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		List<String> reports = Collections.synchronizedList(new ArrayList<String>());
		SocketHelper helper = new SocketHelper(app, "127.0.0.1", server.getLocalPort(), 1);
		helper.RegistSocketHandler(new SocketHandler() {
			@Override
			public void ConnectionHnadler(ConnectEnum type) {
				reports.add("connection " + type);
			}

			@Override
			public void ReadTimeOut(boolean noAnswer) {
				reports.add("read " + noAnswer);
			}
		});
		helper.start();
		server.accept();
		// The sender thread is private; it is captured before the second start so the old one can
		// be checked afterwards.
		Field sender = SocketHelper.class.getDeclaredField("centerSendThread");
		sender.setAccessible(true);
		Thread oldSender = (Thread) sender.get(helper);
		helper.start();
		server.accept();
		// join waits up to 2 s for the old sender to end. The extra 200 ms gives any late report
		// time to be recorded before the list is checked empty.
		oldSender.join(2000);
		Thread.sleep(200);
		assertFalse("the old sender stops", oldSender.isAlive());
		assertEquals("nothing is told of the replaced connection", Collections.emptyList(), reports);
		helper.dismissConn();
		server.close();
	}

	static byte[] hex(String s) {
		s = s.replace(" ", "");
		// After spaces are removed, two hex digits make one byte, so "0a 0d" gives {0x0a, 0x0d};
		// an odd trailing digit is dropped by the integer division.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static final String REPORT_80 = "29 29 80 00 1e 0a 00 01 01 26 12 12 08 30 00 02 23 25 86 11 40 34 74 00 60 00 90 f8 01 e2 40 04 ff 00 0d";
	static final String ALARM_82 = "29 29 82 00 1f 0a 00 01 03 26 12 12 08 31 00 82 23 25 86 91 40 34 74 00 35 02 70 00 00 00 00 40 00 07 00 0d";

	@Test
	public void splitFindsWholePacketsInPiecesAndTogether() {
		byte[] a = hex(REPORT_80), b = hex(ALARM_82);
		GPSSplit split = new GPSSplit();
		// The first ten bytes alone are not a whole packet, so nothing is emitted and the piece
		// must be kept for the next call.
		split.SplitNewData(Arrays.copyOf(a, 10));
		assertTrue(split.list.isEmpty());
		// rest holds the remaining bytes of the first packet, then three noise bytes of which only
		// the first is set and the others stay zero, then the whole second packet.
		byte[] rest = new byte[a.length - 10 + 3 + b.length];
		System.arraycopy(a, 10, rest, 0, a.length - 10);
		rest[a.length - 10] = 0x55; // noise between packets is skipped
		System.arraycopy(b, 0, rest, a.length - 10 + 3, b.length);
		split.SplitNewData(rest);
		assertEquals(2, split.list.size());
		assertTrue(Arrays.equals(a, split.list.get(0)));
		assertTrue(Arrays.equals(b, split.list.get(1)));
	}

	@Test
	public void analyzeReadsAReportAndAnAlarm() {
		DBProtocol_Center protocol = new DBProtocol_Center(app);
		FieldSet_Center report = protocol.Analyze(hex(REPORT_80));
		Position_Center pc = pc(report);
		assertEquals("10.0.1.1", report.ip);
		assertEquals("26-12-12 08:30:00", pc.time);
		assertEquals(22.5431, pc.lat, 1e-6);
		assertEquals(114.0579, pc.lon, 1e-6);
		assertEquals(123456, pc.mile);
		assertEquals("ACC开 油路正常 ", pc.veh_State);
		assertFalse(pc.isWarn);

		FieldSet_Center alarm = protocol.Analyze(hex(ALARM_82));
		pc = pc(alarm);
		assertEquals(0x82, alarm.cmdKey);
		// The alarm packet is expected to parse to negative coordinates, covering the hemisphere
		// handling that the report packet does not.
		assertEquals("south latitude", -22.5431, pc.lat, 1e-6);
		assertEquals("west longitude", -114.0579, pc.lon, 1e-6);
		assertEquals(35, pc.speed);
		assertEquals(270, pc.dir);
		assertTrue(pc.isWarn);
		assertEquals("劫警报警 ", pc.warn_State);
	}
}
