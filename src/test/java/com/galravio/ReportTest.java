/*
 * Tests of the report feature. They add a report tile on the second page of the main screen
 * through BaoBiaoItemActivity and check that it survives a new login. They query a vehicle's
 * warnings over a date range on the warning report screen, and check that BaoBiaoProvider keeps
 * each report type once. reportPage waits for the second ScrollLayout page to contain the text
 * before returning its grid. It is called again after each change, so assertions always read the
 * current grid.
 */
package com.galravio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.baobiao.BaoBiaoActivity;
import com.galravio.baobiao.BaoBiaoItemActivity;
import com.galravio.main.MainView;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.panel.ScrollLayout;
import com.galravio.socket.DBCmdKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTest {

	/** The grid of the main screen's second page, once it shows the text. */
	static GridView reportPage(MainView main, String text) throws Exception {
		ScrollLayout scroll = (ScrollLayout) main.findViewById(R.id.ScrollLayout);
		// The tile text may show up only after the page is rebuilt, so the wait covers both the
		// page count and the text.
		waitFor(() -> scroll.getCountPages() == 2 && findText(scroll.getChildAt(1), text) != null);
		return (GridView) scroll.getChildAt(1).findViewById(R.id.gridView);
	}

	static void tapTile(GridView grid, String text) {
		View tile = findText(grid, text);
		// The tile's index among the grid's children is passed as its position.
		grid.performItemClick(tile, grid.indexOfChild(tile), 0);
	}

	@Test
	public void theAddTileStoresTheWarningReportOnPageTwo() throws Exception {
		MainView main = login("admin", "123456", false);
		ScrollLayout scroll = (ScrollLayout) main.findViewById(R.id.ScrollLayout);
		// The test starts on page two, so the first back press has a page to return from.
		scroll.snapToScreen(1);
		GridView page = reportPage(main, main.getString(R.string.main_baobiao_add));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back); // to the first page
		// The first back press only returns to page one. The latest dialog is still the same
		// object, which proves no exit dialog was shown.
		assertTrue(shown == ShadowDialog.getLatestDialog());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back); // on the first page: the exit dialog
		// A second back press on page one shows the exit dialog.
		assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.queding_exit)));
		tapTile(page, main.getString(R.string.main_baobiao_add));
		// The add tile starts the item screen for a result.
		Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
		BaoBiaoItemActivity item = Robolectric.buildActivity(BaoBiaoItemActivity.class, add).setup().get();
		tapRow((ListView) item.findViewById(R.id.menu_list_list), "报警查询");
		assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
		// Robolectric does not deliver activity results by itself, so the item screen's result is
		// passed back by hand.
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		page = reportPage(main, "报警查询");
		// The count reaches 2 once the warning report tile is added.
		assertEquals(2, page.getAdapter().getCount());

		tapTile(page, "报警查询");
		// The cast picks the int overload of assertEquals, matching the int extra "Type".
		assertEquals((int) DBCmdKey.DB_Vehciles_Warn, shadowOf(main).getNextStartedActivity().getIntExtra("Type", 0));

		MainView again = login("admin", "123456", false);
		// A new login builds a new main screen, so a count of 2 shows the added report was stored.
		assertEquals("kept when the app starts again", 2, reportPage(again, "报警查询").getAdapter().getCount());
	}

	@Test
	public void theWarningReportListsAVehiclesWarnings() throws Exception {
		login("admin", "123456", false);
		// The vehicle picker needs the app's data loaded.
		waitFor(() -> app.isLoad);
		BaoBiaoActivity report = Robolectric.buildActivity(BaoBiaoActivity.class,
				new Intent().putExtra("Type", (int) DBCmdKey.DB_Vehciles_Warn)).setup().get();
		report.findViewById(R.id.history_b1).performClick();
		// Querying before a vehicle is picked gives only the veh_select_error toast.
		assertEquals(report.getString(R.string.veh_select_error), ShadowToast.getTextOfLatestToast());

		report.findViewById(R.id.history_veh_b).performClick();
		ListView vehicles = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vehlistpop_list);
		// The group and team rows must be tapped first so the vehicle row appears.
		tapRow(vehicles, "深圳车队");
		tapRow(vehicles, "一分队");
		tapRow(vehicles, "粤B24680");
		((EditText) report.findViewById(R.id.history_fromDate)).setText("2026-12-01 00:00:00");
		((EditText) report.findViewById(R.id.history_toDate)).setText("2026-12-01 23:59:59");
		report.findViewById(R.id.history_b1).performClick();
		ListView rows = (ListView) report.findViewById(R.id.history_list);
		// The chosen day holds two warnings for this vehicle.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertTrue(rowsOf(rows).contains("报警状态：劫警报警"));
		assertTrue(rowsOf(rows).contains("报警状态：超速报警"));
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.map_info_image).performClick();
		// The map image on a row starts an activity carrying that vehicle's TreeNode.
		TreeNode node = (TreeNode) shadowOf(report).getNextStartedActivity().getSerializableExtra("TreeNode");
		assertEquals("粤B24680", node.getVehcile().sOwnerName);

		((EditText) report.findViewById(R.id.history_fromDate)).setText("2026-12-05 00:00:00");
		((EditText) report.findViewById(R.id.history_toDate)).setText("2026-12-05 23:59:59");
		report.findViewById(R.id.history_b1).performClick();
		waitFor(() -> report.getString(R.string.history_nodate).equals(ShadowToast.getTextOfLatestToast()));
		// A day with no data both shows history_nodate and empties the list left over from the
		// earlier query.
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void theProviderKeepsEachReportOnce() {
		BaoBiaoProvider provider = new BaoBiaoProvider(app);
		// Nothing is stored at first.
		assertTrue(provider.GetBaoBiaoData().isEmpty());
		provider.AddBaoBiao((int) DBCmdKey.DB_Vehciles_Warn);
		provider.AddBaoBiao((int) DBCmdKey.DB_Vehciles_Warn);
		provider.AddBaoBiao(12345);
		// The duplicate add and the unknown code 12345 leave one entry.
		assertEquals(1, provider.GetBaoBiaoData().size());
		// A second provider instance reads back the stored entry as {title string id, icon
		// drawable id, report type}.
		assertArrayEquals(new int[] { R.string.baobiao_warn, R.drawable.main_warn, (int) DBCmdKey.DB_Vehciles_Warn },
				new BaoBiaoProvider(app).GetBaoBiaoData().get(0));
	}
}
