/*
 * Covers logging in as a user or by vehicle, refused logins, the server settings popup and
 * dispatch packet framing. UI tests use AppTest's login helpers, then check SouceModel fields and
 * the main grid. The split test builds real packets with DBProtocol and feeds them to CDBSplit in
 * uneven pieces.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.galravio.banggu.R;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;
import com.galravio.model.CDBSplit;
import com.galravio.model.DBProtocol;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.LoginSaveTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class LoginTest extends AppTest {

	@Test
	public void launcherShowsTheLoginScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent from the package manager must resolve to LoginActivity, compared by
		// class name.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.login_user));
		assertNotNull(login.findViewById(R.id.login_pwd));
		assertNotNull(login.findViewById(R.id.login_btn));
	}

	@Test
	public void userLoginLoadsTeamsAndVehicles() throws Exception {
		MainView main = login("admin", "123456", false);
		assertEquals("admin", app.sUserName);
		assertEquals(1, app.iUserID);
		assertEquals("123456", LoginActivity.userPwd);
		waitFor(() -> app.isLoad);
		assertEquals(2, app.TeamSet.size());
		assertEquals(3, app.vehSet.size());
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// The vehicle tile shows its label and count on two lines, so the newline in the match
		// ties the tile to the three loaded vehicles.
		waitFor(() -> findText(grid, "车辆列表\n3") != null);
		assertEquals(6, grid.getChildCount());
		// The service is only peeked at, not taken, so the started-service queue is left as it is.
		assertNotNull("the center service is asked for", shadowOf(app).peekNextStartedService());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		LoginActivity login = tryLogin("admin", "wrong", false);
		// The wrong-password toast appears only after the looper turns, while the empty-field
		// toast below is already there right after the click.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		login = tryLogin("admin", "", false);
		assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void vehicleLoginShowsFiveTiles() throws Exception {
		MainView main = login("粤B67890", "222222", true);
		assertTrue(app.isLoginByVeh);
		assertTrue(app.isLoginByVehGetUserSuc);
		assertEquals("10.0.1.2", app.vehSet.get("10.0.1.2").sIpAddress);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 5);
		assertNull(findText(grid, main.getString(R.string.main_map)));
	}

	@Test
	public void settingsPopupSavesTheDispatchOrTheCenterServer() {
		// With the Login extra, saving stores the center address in slot 2 and finishes the
		// activity. Without it, as below, the popup is opened by the settings button, and saving
		// stores the dispatch address in slot 1 and leaves the screen open.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("Login", "true")).setup().get();
		// Runs pending main-thread work so the popup opened at start is showing before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		saveInPopup("127.0.0.1", "9101");
		assertEquals(Arrays.asList("127.0.0.1", "9101"), new LoginSaveTools(app).getIpPort(2));
		assertTrue("back to the main screen", login.isFinishing());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_set).performClick();
		saveInPopup("192.168.1.20", "7000");
		assertEquals(Arrays.asList("192.168.1.20", "7000"), new LoginSaveTools(app).getIpPort(1));
		assertFalse(login.isFinishing());
	}

	static void saveInPopup(String ip, String port) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.login_menu_ip)).setText(ip);
		((EditText) popup.findViewById(R.id.login_menu_port)).setText(port);
		popup.findViewById(R.id.login_menu_saveb).performClick();
	}

	@Test
	public void splitKeepsPiecesAndSeparatesPackets() {
		byte[] a = DBProtocol.GetCMDBytes(DBCmdKey.DB_Login, new String[] { "admin", "123456" });
		byte[] b = DBProtocol.GetCMDBytes(DBCmdKey.DB_Team, new String[] { "1" });
		CDBSplit split = new CDBSplit();
		// Neither piece completes the packet, so both calls return false while the bytes are kept.
		assertFalse(split.SplitNewData(Arrays.copyOf(a, 5)));
		assertFalse(split.SplitNewData(Arrays.copyOfRange(a, 5, a.length - 1)));
		byte[] both = new byte[1 + b.length];
		both[0] = a[a.length - 1];
		System.arraycopy(b, 0, both, 1, b.length);
		// The last byte of a completes the first packet; b arrives in the same chunk and is held
		// back.
		assertTrue(split.SplitNewData(both));
		assertTrue(Arrays.equals(a, split.pdata));
		// An empty chunk still releases a whole packet already buffered; once none remain, the
		// call returns false.
		assertTrue(split.SplitNewData(new byte[0]));
		assertTrue(Arrays.equals(b, split.pdata));
		assertFalse(split.SplitNewData(new byte[0]));
		assertEquals(DBCmdKey.DB_Team, DBProtocol.getKey(b));
	}
}
