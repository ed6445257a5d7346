/*
 * Lets the user pick a vehicle and a time window, then asks the server for that vehicle's track
 * and offers to open the history map. onCreate builds the views, and initCenterView fills the
 * fields from the application's selected node and sends all five buttons through one click
 * listener. The query button runs sendDataAction, which checks the input, cancels any earlier
 * server task and starts a new one kept on the application object. Results come back through
 * NomalServerCallback, which closes the progress display and shows a toast, a message dialog or
 * the play prompt from jumpToHisMap.
 */
package com.galravio.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.history.map.histroryMap;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DialogTool;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.MyTimeWheel;
import com.galravio.tool.TimeUnit;
import com.galravio.vehcile.data.VehcileListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFindActivity extends Activity implements NomalServerImpl
{
	/**
	 * The application object, cast in onCreate; it holds the selected tree node and the running
	 * server task that sendDataAction replaces.
	 */
	SouceModel soucemodel;

	LoginSaveTools tool;
	EditText teamText, vehText, fromText, toText;

	Display dis;
	List<TreeNode> list_node;
	TopBar titleBar;
	MyTimeWheel wheel;
	VehcileListPopup vehcileListPopup;
	DialogTool dialogTools;

	RelativeLayout mainRl;
	Calendar c;

	Handler handler;
	NomalServerAsyncTask nomalServerAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because requestWindowFeature throws once the
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This display is passed to VehcileListPopup in initCenterView.
		dis = this.getWindowManager().getDefaultDisplay();
		setContentView(R.layout.history);

		soucemodel = (SouceModel) getApplication();
		mainRl = (RelativeLayout) findViewById(R.id.history_bg);
		soucemodel.addActivity(this);

		initView();
		initCenterView();
	}

	void initView()
	{
		View ll = findViewById(R.id.history_topbar_include);
		titleBar = (TopBar) ll.findViewById(R.id.topBar);
		titleBar.setTitleText(R.string.main_history);
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setTopBarClickListener(new TopBarClickListener()
		{

			// The right button is made invisible above, so this handler is left empty.
			public void rightBtnClick()
			{

			}

			public void leftBtnClick()
			{
				finish();

			}
		});

	}

	void initCenterView()
	{
		vehcileListPopup = new VehcileListPopup(this, dis);
		dialogTools = new DialogTool(this);
		c = Calendar.getInstance();
		list_node = new ArrayList<TreeNode>();
		// list_node is seeded only with the application's selected node, and only when one is set.
		if (soucemodel.node != null)
			list_node.add(soucemodel.node);
		wheel = new MyTimeWheel(this);

		final ImageButton ib1 = (ImageButton) findViewById(R.id.history_vehteam_btn);
		final ImageButton ib2 = (ImageButton) findViewById(R.id.history_veh_b);
		final ImageButton ib3 = (ImageButton) findViewById(R.id.history_fromDate_b1);
		final ImageButton ib4 = (ImageButton) findViewById(R.id.history_toDate_b1);
		Button sendButton = (Button) findViewById(R.id.history_b1);

		teamText = (EditText) findViewById(R.id.history_vehteam);
		vehText = (EditText) findViewById(R.id.history_veh);
		fromText = (EditText) findViewById(R.id.history_fromDate);
		toText = (EditText) findViewById(R.id.history_toDate);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String str = sdf.format(curDate);
		// Both time fields start from TimeUnit's preset values.
		fromText.setText(TimeUnit.instance.getPreTime());
		toText.setText(TimeUnit.instance.getPreTime1());

		// The fields are filled only for a vehicle node; a team node, or no node, leaves team and
		// vehicle empty.
		if (soucemodel.node != null && !soucemodel.node.isTeam)
		{
			if (soucemodel.node.getParent() != null)
			{
				teamText.setText(soucemodel.node.getParent().getVehcileTeam().sTeamName);
			}
			vehText.setText(soucemodel.node.getVehcile().sOwnerName);
		}

		View.OnClickListener myOnclickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.history_vehteam_btn:
				case R.id.history_veh_b:

					// The team and vehicle buttons open the same vehicle list, and both anchor it
					// at ib1.
					vehcileListPopup.showVehcileListPopup(ib1, new VehcileListPopup.VehcileListPopInterface()
					{

						@Override
						public void callback(TreeNode node)
						{
							if (node != null)
							{

								// A node with no parent leaves teamText holding its previous team name.
								if (node.getParent() != null)
								{
									teamText.setText(node.getParent().getVehcileTeam().sTeamName);
								}
								vehText.setText(node.getVehcile().sOwnerName);
							}
						}
					});

					break;

				case R.id.history_fromDate_b1:
					wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack()
					{

						@Override
						public void callBack(String time)
						{
							// A null time leaves the field's current text in place.
							if (time != null)
								fromText.setText(time);
						}
					});
					break;
				case R.id.history_toDate_b1:
					wheel.showTimePiker(new MyTimeWheel.OnTimePikerCallBack()
					{

						@Override
						public void callBack(String time)
						{
							if (time != null)
								toText.setText(time);
						}
					});
					break;
				case R.id.history_b1:
					sendDataAction();
				}
			}
		};

		// One listener serves all five controls and tells them apart by view id.
		ib1.setOnClickListener(myOnclickListener);
		ib2.setOnClickListener(myOnclickListener);
		ib3.setOnClickListener(myOnclickListener);
		ib4.setOnClickListener(myOnclickListener);
		sendButton.setOnClickListener(myOnclickListener);
	}

	void sendDataAction()
	{
		// The checks run in order: a vehicle name must be present, compareTime must accept the
		// from/to pair, and both times must fall on the same day. Each failure shows its own
		// toast.
		if (vehText.getText().toString() != null && !vehText.getText().toString().equals(""))
		{
			if (TimeUnit.instance.compareTime(fromText.getText().toString(), toText.getText().toString()))
			{
				String date1 = fromText.getText().toString();
				String date2 = toText.getText().toString();
				// The fields hold "yyyy-MM-dd HH:mm:ss", so splitting on the space separates the
				// day from the clock time. Only the day parts are compared, so any two times on
				// the same day pass.
				String[] fromdate = date1.split(" ");
				String[] todate = date2.split(" ");
				if (!fromdate[0].equals(todate[0]))
				{
					Toast.makeText(this, "只能查一天的数据!", Toast.LENGTH_SHORT).show();
				} else
				{
					// Any open progress display is closed and the earlier task is cancelled before
					// its replacement is stored on the application object.
					soucemodel.dismissNomalServer();
					if (nomalServerAsyncTask != null)
					{
						nomalServerAsyncTask.CancelAsync();
						nomalServerAsyncTask = null;
					}

					nomalServerAsyncTask = new NomalServerAsyncTask(this, HistoryFindActivity.this, false);
					nomalServerAsyncTask.setShowProgressDialog(true);
					soucemodel.nomalServerAsyncTask = nomalServerAsyncTask;
					soucemodel.nomalServerAsyncTask.execute("");

					// The track command carries the vehicle id and the two time strings exactly as they
					// appear in the fields.
					soucemodel.nomalServerAsyncTask.onSendData(DBCmdKey.DB_Vehciles_Track, new String[] { soucemodel.node.getVehcile().id + "", fromText.getText().toString(), toText.getText().toString() });
				}

			} else
			{
				Toast.makeText(this, R.string.date_select_error, Toast.LENGTH_SHORT).show();
			}
		} else
		{
			Toast.makeText(this, R.string.veh_select_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Every "*" in history_date is replaced with historysize, so a count of 42 shows 42 in its
	 * place. The positive button opens histroryMap; the negative button only closes the dialog.
	 */
	void jumpToHisMap(int historysize)
	{
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.tishi).setMessage(getResources().getString(R.string.history_date).replace("*", historysize + "")).setPositiveButton(R.drawable.dialog_button_bg, R.string.history_play, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				Intent in = new Intent();
				in.setClass(HistoryFindActivity.this, histroryMap.class);
				startActivity(in);
				arg0.dismiss();
			}
		}).setNegativeButton(R.drawable.dialog_button_bg, R.string.exit, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				arg0.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * A dialog with a single confirm button; NomalServerCallback uses it for code 122.
	 */
	void showMessageDialog(String message)
	{
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.tishi).setMessage(message).setPositiveButton(R.drawable.dialog_button_bg, R.string.queding, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				arg0.dismiss();
			}
		});
		builder.create().show();
	}

	protected void onResume()
	{
		if (tool == null)
			tool = new LoginSaveTools(HistoryFindActivity.this);
		// A stored background id of 0 means none is set, so the layout keeps its own background.
		if (tool.getBgResId() != 0)
		{
			mainRl.setBackgroundResource(tool.getBgResId());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void NomalServerCallback(int cmd, Object Msgobj)
	{
		switch (cmd)
		{
		// These codes close the progress display and show history_nodate as a short toast.
		case 102:
		case 115:
		case 119:
			soucemodel.dismissNomalServer();
			Toast.makeText(this, R.string.history_nodate, Toast.LENGTH_SHORT).show();
			break;
		case 110:
		case 123:
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
		case 118:
			soucemodel.dismissNomalServer();
			// Msgobj's text must parse as an integer count, or Integer.parseInt throws before the
			// dialog appears.
			if (Msgobj != null)
			{
				jumpToHisMap(Integer.parseInt(Msgobj.toString()));
			}

			break;
		// This shows the same no-data text as codes 102, 115 and 119, but in a dialog the user
		// must confirm.
		case 122:
			showMessageDialog(getResources().getString(R.string.history_nodate));
			soucemodel.dismissNomalServer();
			break;
		default:
			break;
		}
	}
}
