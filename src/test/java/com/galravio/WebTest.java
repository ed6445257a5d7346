/*
 * Tests of behaviour that depends on web answers. They cover the update prompt and its "don't
 * remind" setting, and an unlocated report given its cell's position. They also cover the voltage
 * and removal alarm read from that report, and a report keeping its own position when the cell
 * service answers with no position. The last test runs a local HttpServer that answers "error" to
 * every request.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.galravio.banggu.R;
import com.galravio.main.MainView;
import com.galravio.model.center.DBProtocol_Center;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.LoginSaveTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.time.Duration;

public class WebTest extends AppTest {

	@Test
	public void aNewerVersionAsksToUpdateUnlessToldNotTo() throws Exception {
		MainView main = login("admin", "123456", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After login, the newer version found leads to this prompt.
		assertEquals("发现新版本是否更新?", shadowOf(dialog).getMessage().toString());
		((CheckBox) dialog.findViewById(R.id.ckeckbox)).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8091/banggu.apk", view.getDataString());
		// Ticking the checkbox stores remaind=true, and confirming opens the download address.
		assertTrue(app.getSharedPreferences("remaind", 0).getBoolean("remaind", false));

		// Resetting the shadow lets the next assertion see whether a new dialog is shown.
		ShadowAlertDialog.reset();
		login("admin", "123456", false);
		assertEquals("not reminded again", null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUnlocatedReportTakesItsCellsPosition() throws Exception {
		login("test", "888888", false);
		waitFor(() -> app.isLoad);
		// The center starts only after loading, so its reports match known vehicles.
		startCenter();
		waitFor(() -> app.center_data.containsKey("10.0.2.1"));
		Position_Center pc = (Position_Center) app.center_data.get("10.0.2.1").FieldContext;
		assertTrue(pc.state.contains(app.getString(R.string.bean_noposition)));
		// The report has no fix of its own, so these values are the cell's position.
		assertEquals(22.55, pc.lat, 1e-9);
		assertEquals(114.06, pc.lon, 1e-9);
	}

	/** 10.0.2.1 unlocated, its cell (item 00 24), voltage 0x85 0x12 (item 00 04) and status 1 (item 00 89) */
	static final String UNLOCATED = "29 29 80 00 49 0a 00 02 01 26 12 12 08 30 00 00 00 00 00 00 00 00 00 00 00 00 00 78 00 00 00 04 00 "
			+ "00 00 00 00 00 00 00 00 00 00 00 11 00 24 34 36 30 3b 30 3b 39 33 36 35 3b 33 37 32 31 "
			+ "00 04 00 04 85 12 00 06 00 89 00 00 00 01 00 0d";

	@Test
	public void anUnlocatedReportReadsItsVoltageAndRemovalAlarm() {
		Position_Center pc = CenterTest.pc(new DBProtocol_Center(app).Analyze(CenterTest.hex(UNLOCATED)));
		assertEquals(22.55, pc.lat, 1e-9);
		// The voltage is passed as the failure message, so a wrong value shows up in the report.
		assertTrue(pc.votage, pc.votage.startsWith("8.5"));
		assertTrue(pc.warn_State.contains("非法拆除报警"));
		assertTrue(pc.isWarn);
	}

	@Test
	public void aCellAnswerWithoutAPositionKeepsTheReport() throws Exception {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.2", 8088), 0);
		web.createContext("/", exchange -> {
			// The declared length 5 matches the five bytes of "error".
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("error".getBytes());
			exchange.close();
		});
		web.start();
		try {
			new LoginSaveTools(app).saveIpPort(1, "127.0.0.2", 9100);
			FieldSet_Center fs = new DBProtocol_Center(app).Analyze(CenterTest.hex(UNLOCATED));
			assertEquals("10.0.2.1", fs.ip);
			// The server's answer has no position, so the report keeps its own 0.0 instead of a
			// cell position.
			assertEquals("the report's own position", 0.0, CenterTest.pc(fs).lat, 0);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			web.stop(0);
		}
	}
}
