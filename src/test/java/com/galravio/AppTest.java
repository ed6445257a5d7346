package com.galravio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.banggu.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.CenterService;
import com.galravio.tool.LoginSaveTools;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standins.StandIns;

/** Runs the app in Robolectric against the stand-in servers of stubs/ (started once, on this machine). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SouceModel app;

	@BeforeClass
	public static void startStandIns() throws Exception {
		// @BeforeClass runs once per test class, so this JVM-wide flag keeps every later class
		// from binding the same ports again.
		if (System.getProperty("standins.started") == null) {
			StandIns.start(new File("stubs/data"), 9100, 9101);
			System.setProperty("standins.started", "true");
		}
	}

	@Before
	public void saveServer() {
		app = (SouceModel) RuntimeEnvironment.getApplication();
		// Every test starts with slot 1, the dispatch server, pointed at the local server; tests
		// that need another center save slot 2 themselves.
		new LoginSaveTools(app).saveIpPort(1, "127.0.0.1", 9100);
	}

	@After
	public void closeServers() {
		app.dismissNomalServer();
		app.dismissCenterServer();
		// Only slots 0 to 9 are cleared; a handler left in any of them would get the next test's
		// messages.
		for (int i = 0; i < 10; i++)
			Handlerhelp.instance.removeHandler(i);
	}

	/** Runs the main looper, 20 ms at a time, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, so 10 s. The real sleep lets the socket threads run, since
		// idling the looper moves only the main thread's clock.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checks once more, so a condition met on the last round still passes.
		assertTrue(condition.getAsBoolean());
	}

	/** Fills in the login screen and taps login. */
	protected LoginActivity tryLogin(String user, String pwd, boolean byVeh) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		((android.widget.CheckBox) login.findViewById(R.id.login_byveh)).setChecked(byVeh);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Logs in and opens the main screen the login starts. */
	protected MainView login(String user, String pwd, boolean byVeh) throws InterruptedException {
		LoginActivity login = tryLogin(user, pwd, byVeh);
		// peek leaves the intent in place; the get below takes it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class, shadowOf(login).getNextStartedActivity()).create();
		// Robolectric runs frames until the looper is idle, which the endless marquee never lets it be
		main.get().findViewById(R.id.run_image).clearAnimation();
		return main.start().postCreate(null).resume().visible().get();
	}

	/** Does the host's part for the center service the app asked for. */
	protected void startCenter() {
		// Takes the request off the queue, so each call needs its own new start request.
		Intent in = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CenterService.class, in).create().startCommand(0, 1);
	}

	/** Logs in as admin, waits for the vehicles, starts the center and waits for its login. */
	protected MainView loginWithCenter() throws InterruptedException {
		MainView main = login("admin", "123456", false);
		waitFor(() -> app.isLoad);
		startCenter();
		waitFor(() -> app.centerType == SouceModel.CenterType.ConneSuc);
		shadowOf(Looper.getMainLooper()).idle(); // the main screen takes the news
		return main;
	}

	/** Taps a tile of the main screen's first page. */
	protected static void tapTile(MainView main, int position) throws InterruptedException {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Waits until the grid has made the tile's view; position doubles as the item id.
		waitFor(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Starts the activity the given one asked for. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** All the text shown below root. */
	protected static String textOf(View root) {
		StringBuilder sb = new StringBuilder();
		// Depth first, one line per TextView; buttons and edit fields count as TextViews.
		if (root instanceof TextView)
			sb.append(((TextView) root).getText()).append('\n');
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				sb.append(textOf(((ViewGroup) root).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The text of every row of a list, from its adapter. */
	protected static String rowsOf(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(textOf(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** Taps the first row of a list that shows the text. */
	protected static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (textOf(row).contains(text)) {
				// The click gets the freshly built row, not the one on screen.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the button below root that says exactly the text. */
	protected static void tapButton(View root, String text) {
		// Matches the whole text, unlike findText, which matches any part.
		if (root instanceof android.widget.Button && ((TextView) root).getText().toString().equals(text)) {
			root.performClick();
			return;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			try {
				// An AssertionError from a child only means "not here", so the search moves on to
				// the next child.
				tapButton(((ViewGroup) root).getChildAt(i), text);
				return;
			} catch (AssertionError e) {
				// not below this child
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The first view below root showing text that contains the given text, or null. */
	protected static TextView findText(View root, String text) {
		// Depth first; matches any part of the text, so a label and a count in one view can be
		// found together.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
