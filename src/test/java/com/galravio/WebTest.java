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
import com.galravio.model.center.Position_Center;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class WebTest extends AppTest {

	@Test
	public void aNewerVersionAsksToUpdateUnlessToldNotTo() throws Exception {
		MainView main = login("admin", "123456", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本是否更新?", shadowOf(dialog).getMessage().toString());
		((CheckBox) dialog.findViewById(R.id.ckeckbox)).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8091/banggu.apk", view.getDataString());
		assertTrue(app.getSharedPreferences("remaind", 0).getBoolean("remaind", false));

		ShadowAlertDialog.reset();
		login("admin", "123456", false);
		assertEquals("not reminded again", null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUnlocatedReportTakesItsCellsPosition() throws Exception {
		login("test", "888888", false);
		waitFor(() -> app.isLoad);
		startCenter();
		waitFor(() -> app.center_data.containsKey("10.0.2.1"));
		Position_Center pc = (Position_Center) app.center_data.get("10.0.2.1").FieldContext;
		assertTrue(pc.state.contains(app.getString(R.string.bean_noposition)));
		assertEquals(22.55, pc.lat, 1e-9);
		assertEquals(114.06, pc.lon, 1e-9);
	}
}
