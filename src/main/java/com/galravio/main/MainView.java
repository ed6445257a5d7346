/*
 * Runs the home screen shown after login. It holds a paged ScrollLayout: page 0 is a grid of main
 * functions, and any later pages hold report tiles read from BaoBiaoProvider, six per page.
 * Startup follows a chain. For an account login, NomalServerCallback code 103 (team loaded)
 * triggers the vehicle request, and code 105 (vehicles loaded) starts the center service through
 * openCenter. For a vehicle login, openCenter is called directly. The service posts codes 107,
 * 108, 109 and 123 to `handler`, which is registered under key 5; these update the center and
 * warning tiles and can sound an alarm. Shared state lives in the SouceModel application object
 * and in the static `name`, `warminfo` and `handler2` fields.
 */
package com.galravio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.MyGridViewAdapter;
import com.galravio.banggu.R;
import com.galravio.baobiao.BaoBiaoActivity;
import com.galravio.baobiao.BaoBiaoItemActivity;
import com.galravio.bean.GridViewBean;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryFindActivity;
import com.galravio.main.dbhelp.BaoBiaoProvider;
import com.galravio.main.menu.MenuData;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.MyDialog.Builder;
import com.galravio.main.panel.OnViewChangeListener;
import com.galravio.main.panel.ScrollLayout;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.model.center.SendData_Center;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.ShortCut;
import com.galravio.vehcile.VehcileListActivity;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.warn.VehWarnActivity;
import com.garvetra.baiduMapV3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own page-change listener for the ScrollLayout and as the callback target of the
 * shared NomalServerAsyncTask; the View.OnClickListener method has an empty body.
 */
@SuppressLint("NewApi")
public class MainView extends Activity implements View.OnClickListener,
		OnViewChangeListener, NomalServerImpl{
	/**
	 * Screen metrics filled in onCreate and handed to every grid adapter built by initMainView and
	 * addBaoBiaoView.
	 */
	private DisplayMetrics display;
	GridView mainGridView;
	List<GridViewBean> mainList;
	MyGridViewAdapter mainGridViewApapter;
	BaoBiaoProvider dbHelp;
	LayoutInflater inflater;
	ScrollLayout scroll;
	TextView tv_page;
	Animation pageAnimation_in, pageAnimation_out, pageTurnAnimation;
	/**
	 * True only while page 0 is shown (set in OnViewChange); onKeyDown uses it to choose between
	 * the exit dialog and snapping back to page 0.
	 */
	private Boolean isMain = true;
	SendData_Center sendData_Center;
	Dialog dialog_progress;
	TextView dialog_text;
	/**
	 * Message code for playing the alarm sound, kept apart from the numeric server codes 107, 108,
	 * 109 and 123 handled in the same switch.
	 */
	private final int HANDLER_SHOUETER = 0xffff;
	public static String name = "";
	/**
	 * Grows by one line for each matched alarm type in the code-109 branch; both statics are
	 * emptied when the warning tile is opened in setMainClickItem.
	 */
	public static String warminfo = "";
	private MediaPlayer media;
	Hashtable<String, Vehcile> vehSet;
	private SharedPreferences remaind; // 保存更新提醒的SharedPreferences
	/**
	 * Each of these five preference files stores a single boolean alarm switch, under the keys
	 * "vp", "vl", "lr", "ls" and "lw", read back by handler2.
	 */
	private SharedPreferences votageDrop;// 报警数据
	private SharedPreferences votageLow; // 报警数据
	private SharedPreferences lineRoad; // 报警数据
	private SharedPreferences limiteSpeed; // 报警数据
	private SharedPreferences robWarm; // 报警数据

	/**
	 * Static so other screens can post to it; every message, whatever its code, reloads the five
	 * alarm switches into the boolean fields below.
	 */
	public static Handler handler2; // 主界面报警handler
	CheckBox checkbox; // 更新对话框中的不再提醒选项
	/**
	 * Version reply split on '@': element 0 is the version text and element 1 is the address
	 * opened when the user accepts the update.
	 */
	String[] dat;
	/**
	 * Versions are compared as integers with their dots removed, so "1.2.3" becomes 123.
	 */
	int oldVersoion;
	int newVersoion;
	/**
	 * Cached alarm switches; the code-109 branch reports an alarm type only when its switch is
	 * true, and all start false until handler2 runs.
	 */
	boolean votlow;
	boolean lineroad;
	boolean limitespeed;
	boolean robwarm;
	boolean vp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
        if(android.os.Build.VERSION.SDK_INT > 9) {   
             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
              StrictMode.setThreadPolicy(policy);   
        }// 允许在主线程中进行网络操作
		display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// The application object must be fetched before initScrollView, because the grid layout
		// depends on soucemodel.isLoginByVeh.
		soucemodel = (SouceModel) getApplication();
		vehSet = soucemodel.GetVehSet();
		// The progress dialog and dialog_text are built before any code that shows or updates
		// them: sendVehTeamData, openCenter and the server handler.
		showProgressDialog();
		// Popup helper used by setSystemIpPort.
		init = new InitpopupWindow(this);
		initScrollView();
		remaind = getSharedPreferences("remaind", MODE_PRIVATE);
		votageDrop = getSharedPreferences("votageDrop", MODE_PRIVATE);
		votageLow = getSharedPreferences("votageLow", MODE_PRIVATE);
		lineRoad = getSharedPreferences("lineRoad", MODE_PRIVATE);
		limiteSpeed = getSharedPreferences("limiteSpeed", MODE_PRIVATE);
		robWarm = getSharedPreferences("robWarm", MODE_PRIVATE);
		handler2 = new Handler() { // 从消息队列里获取消息 更新界面
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				vp = votageDrop.getBoolean("vp", false);
				votlow = votageLow.getBoolean("vl", false);
				lineroad = lineRoad.getBoolean("lr", false);
				limitespeed = limiteSpeed.getBoolean("ls", false);
				robwarm = robWarm.getBoolean("lw", false);
			}
		};

		// Receives the center-service results. Code 123 means a network error, 109 a position
		// push, 107 a successful connection and 108 a failed one; HANDLER_SHOUETER is posted by
		// this handler to itself.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SHOUETER:
					shouter();
					break;
				// On a network error both the data connection and the center connection are
				// closed, and the center tile is marked as failed.
				case 123:
					dialog_progress.dismiss();
					soucemodel.dismissNomalServer();
					soucemodel.dismissCenterServer();
					refreshGridData(0, R.string.center_error, null, true);
					Toast.makeText(MainView.this, R.string.network_error,1500).show();
					break;
				case 109: // 中心服务器推送的位置数据
					FieldSet_Center fs = (FieldSet_Center) msg.obj;
					Position_Center pc = (Position_Center) fs.FieldContext;
					// Only a position push that carries a Position_Center payload is processed;
					// any other payload returns early and skips super.handleMessage.
					if(fs!=null&&pc!=null){
					// Matching needs a non-empty shared warning list and a position flagged as a
					// warning. For example, if warn_State contains two enabled alarm texts, two
					// lines are appended to warminfo and two sound messages are posted; the second
					// shouter call releases the first player, so only one sound keeps playing.
					if (soucemodel.center_Warn.size()>0&&pc.isWarn) {
						String data = pc.warn_State;
						if (data != null) {
						if (vp) // 主电源掉电
							if (data.contains("主电源掉电")) {	
								warminfo = warminfo + "主电源掉电" + ","
										+ "\n";
								refreshGridData(3, 0, "报警 ", true);
								handler.sendEmptyMessage(HANDLER_SHOUETER);
							}
						if ( votlow) // 电压过低
							if (data.contains("电压过低")) {
								warminfo = warminfo + "电压过低" + ","
										+ "\n";
								refreshGridData(3, 0, "报警 ", true);
								handler.sendEmptyMessage(HANDLER_SHOUETER);
							}
						 if (lineroad ) // 天线开路
							if (data.contains("天线开路")) {
								warminfo = warminfo + "天线开路" + ","
										+ "\n";
								refreshGridData(3, 0, "报警 ", true);
								handler.sendEmptyMessage(HANDLER_SHOUETER);
							}
						if ( limitespeed) // 超速报警
							if (data.contains("超速报警")) {
								warminfo = warminfo + "超速报警" + ","
										+ "\n";
								refreshGridData(3, 0, "报警 ", true);
								handler.sendEmptyMessage(HANDLER_SHOUETER);
							}
						if ( robwarm) // 劫警报警
							if (data.contains("劫警报警")) {
								warminfo = warminfo + "劫警报警" + ","
										+ "\n";
								refreshGridData(3, 0, "报警 ", true);
								handler.sendEmptyMessage(HANDLER_SHOUETER);
							}
						}
					} else {
						// Once the shared warning list is empty, the warning tile shows "no alarm
						// vehicles" without the warning style.
						if (soucemodel.center_Warn.size() == 0) {
							refreshGridData(3, 0, "无报警车辆", false);
						}
					}
					} else {
						return;
					}
					break;
				case 107: // 中心服务器连接成功
					dialog_text.setText(R.string.center_connect_suc);
					dialog_progress.dismiss();
					// Setting ConneSuc makes the next tap on tile 0 close the connection instead
					// of opening it.
					soucemodel.centerType = CenterType.ConneSuc;
					refreshGridData(0, R.string.center_suc, null, false);
					break;

				case 108: // 中心服务器连接失败
					dialog_text.setText(R.string.center_connect_error);
					dialog_progress.dismiss();
					refreshGridData(0, R.string.center_error, null, true);
					// The center connection is torn down before the retry/settings/exit dialog is
					// shown, so choosing retry starts it again from scratch.
					soucemodel.dismissCenterServer();
					showCenterErrorDialog();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Key 5 matches the "HandlerType" extra that openCenter sends to the service; onDestroy
		// removes it.
		Handlerhelp.instance.saveHandler(5, handler);
		soucemodel.addActivity(this);
		// Queues the version check on the main thread, so the HTTP request in getUri runs after
		// onCreate returns.
		hander.sendEmptyMessage(0); // 检查新版本
		// Loading starts only if no center sender exists yet. An account login first loads its
		// team (which chains to vehicles and then the center); a vehicle login connects to the
		// center directly.
		if (soucemodel.sendData_Center == null) {
			if (!soucemodel.isLoginByVeh)
				sendVehTeamData();
			else
				openCenter(false);
		}
	}

	/* 弹出对话框 */
	public void update() {
		// Update prompt with a "don't remind again" checkbox inflated from R.layout.dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示:");
		dialog.setMessage("发现新版本是否更新?");
		View roomView = LayoutInflater.from(this).inflate(
				R.layout.dialog, null);

		checkbox = (CheckBox) roomView.findViewById(R.id.ckeckbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean check) {
				// The flag is written on every toggle, not only when a button is pressed; hander
				// skips the prompt while "remaind" is true.
				if (check) {
					Editor edit = remaind.edit();
					edit.putBoolean("remaind", true);
					edit.commit();
				} else {
					Editor edit = remaind.edit();
					edit.putBoolean("remaind", false);
					edit.commit();

				}
			}
		});

		dialog.setView(roomView);
		dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				// Code 1 makes hander open dat[1], the address part of the version reply.
				msg.what = 1;
				hander.sendMessage(msg);

			}
		}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).create();
		// Not cancelable, so the prompt closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	// 从服务器获取uri的值
		public String getUri() {
			// Stays null on any non-200 status or exception, which hander treats as "no new
			// version".
			String result = null;
			try {
				// POSTs an empty request to port 8091 on the host returned by
				// LoginSaveTools.getWebHost.
				HttpPost httppost = new HttpPost("http://" + new LoginSaveTools(this).getWebHost("203.0.113.10") + ":8091/");

				BasicHttpParams httpParams = new BasicHttpParams();
				// Connect and read timeouts of 5 seconds each; the call runs on the thread that
				// invokes it, which here is the main thread.
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				httppost.setParams(httpParams);
				HttpResponse httpResponse = httpClient.execute(httppost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// The body is decoded as GBK and only its first line is kept; a reply of
					// "2.1@X" followed by more lines yields "2.1@X".
					result = EntityUtils.toString(httpResponse.getEntity(), "GBK");
					if (result != null) {
						result = result.split("\\n")[0];
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
	// 获得版本名称
	public String getVersion(Context context) {
		// Returns null if the package lookup fails, and hander then leaves oldVersoion at its
		// previous value.
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * Main-thread handler for the update flow: code 0 compares versions and may show the prompt,
	 * and code 1 opens the download address.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String data = getUri();
				String version = getVersion(MainView.this);
				if (version != null) {
					// Dots are stripped before parsing, so "1.10" gives 110 and "1.9" gives 19; a
					// version name with other non-digit characters makes parseInt throw.
					version = version.replaceAll("\\.", "");
					oldVersoion = Integer.parseInt(version);
				}

				if (data != null) {
					dat = data.split("\\@");
					if (dat[0] != null) {
						data = dat[0].replaceAll("\\.", "");
						if (data != null) {

							// Only all-digit text is parsed; otherwise newVersoion keeps its
							// earlier value, which starts at 0 and so never exceeds the installed
							// version.
							Pattern pattern = Pattern.compile("[0-9]*");
							Matcher match = pattern.matcher(data);
							if (match.matches()) {
								newVersoion = Integer.parseInt(data);
							}
						}
					}
				}

				if (newVersoion > oldVersoion) {
					// Even when a newer version is found, the prompt is skipped once the user has
					// ticked "don't remind".
					boolean bl = remaind.getBoolean("remaind", false);
					if (!bl) {
						update();
					}

				}
			}
			if (msg.what == 1) {
				if (dat != null) {
					// The length check requires that the reply contained an '@', so that an
					// address part exists.
					if (dat.length > 1) {
						if (dat[1] != null) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(dat[1]));
							startActivity(i);

						}
					}
				}
			}
		}
	};

	/**
	 * Any earlier player is released before a new one is made, so alarms never overlap; the
	 * completion listener frees the player after one playback.
	 */
	private void shouter() {
		if (media != null)
			media.release();
		media = MediaPlayer.create(getApplicationContext(), R.raw.alarmsound);
		media.start();
		media.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (media != null)
					media.release();
			}
		});
	}

	/**
	 * Each call reuses notification id 0, which replaces the previous alarm notification; tapping
	 * it opens VehWarnActivity, and FLAG_UPDATE_CURRENT refreshes the existing pending intent.
	 */
	public void warmNotifycation(String title, String info) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.earth_title)
				.setContentTitle("报警通知:" + title).setContentText(info);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, VehWarnActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager.notify(0, mBuilder.build());
	}

	private Handler handler;

	@Override
	public void onClick(View v) {

	}

	private InitpopupWindow init;
	private PopupWindow pw;
	int count = 0;
	TranslateAnimation left;
	TranslateAnimation right;
	ImageView runImage;
	private SouceModel soucemodel;

	void initScrollView() {
		scroll = (ScrollLayout) findViewById(R.id.ScrollLayout);
		scroll.setPageListener(this);

		// Clears every page so the main grid always ends up at index 0, with report pages after
		// it.
		scroll.removeAllViews();

		initMainView();
		// Report pages exist only for an account login; a vehicle login gets the main grid page
		// alone.
		if (!soucemodel.isLoginByVeh)
			initbaoBiaoView();
		initRunImage();
		setCurPage(0);
	}

	/** 跑马灯效果 **/
	void initRunImage() {
		runImage = (ImageView) findViewById(R.id.run_image);

		// `right` slides the image from its place to one parent width to the left, and `left`
		// slides it back; each animation's end starts the other, giving an endless 25-second
		// back-and-forth.
		right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		right.setDuration(25000);
		left.setDuration(25000);
		// Fill-after keeps the image at its end position until the next animation starts, so there
		// is no jump between the two.
		right.setFillAfter(true);
		left.setFillAfter(true);
		right.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(left);
			}
		});

		left.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(right);
			}
		});

		runImage.startAnimation(right);

	}

	public void setCurPage(final int page) {
		if (tv_page == null)
			tv_page = (TextView) findViewById(R.id.tv_page);

		if (pageAnimation_in == null)
			pageAnimation_in = AnimationUtils.loadAnimation(this,
					R.anim.scale_in);

		if (pageAnimation_out == null)
			pageAnimation_out = AnimationUtils.loadAnimation(this,
					R.anim.scale_out);

		// A new listener is set on each call so it captures this call's page; the text changes
		// only after the scale-in ends, e.g. page 0 of 3 pages shows "1/3".
		pageAnimation_in.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_page.setText(page + 1 + "/" + scroll.getCountPages());
				tv_page.startAnimation(pageAnimation_out);
			}
		});

		tv_page.startAnimation(pageAnimation_in);

	}

	void initMainView() {
		if (inflater == null)
			inflater = (LayoutInflater) this
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.gridview, null);

		scroll.addView(view);
		mainGridView = (GridView) view.findViewById(R.id.gridView);
		mainGridView.setSelector(new ColorDrawable(0));
		// Account login order: center, history, vehicles, warnings, map, settings, i.e. positions
		// 0 to 5 of setMainClickItem. Inside the else branch the inner check is false, so the map
		// tile is skipped and positions 0 to 4 match setMainClickItemForVehLogin. In both cases
		// the vehicle and warning tiles sit at indexes 2 and 3, which refreshGridData relies on.
		if (!soucemodel.isLoginByVeh) {
			mainList = new ArrayList<GridViewBean>();
			mainList.add(new GridViewBean(R.drawable.main_center,
					R.string.center_connectting));
			mainList.add(new GridViewBean(R.drawable.main_history,
					R.string.main_history));
			mainList.add(new GridViewBean(R.drawable.main_vehlist,
					R.string.main_vehcile, null));
			if(!soucemodel.isLoginByVeh)
				mainList.add(new GridViewBean(R.drawable.main_warn,
					R.string.main_warn, ""));
			mainList.add(new GridViewBean(R.drawable.main_map, R.string.main_map));
			mainList.add(new GridViewBean(R.drawable.main_set,
					R.string.main_system));
		} else {
			mainList = new ArrayList<GridViewBean>();
			mainList.add(new GridViewBean(R.drawable.main_center,
					R.string.center_connectting));
			mainList.add(new GridViewBean(R.drawable.main_history,
					R.string.main_history));
			mainList.add(new GridViewBean(R.drawable.main_vehlist,
					R.string.main_vehcile, null));
			if(!soucemodel.isLoginByVeh)
			mainList.add(new GridViewBean(R.drawable.main_map,
					R.string.main_map));
			mainList.add(new GridViewBean(R.drawable.main_warn,
					R.string.main_warn, ""));
			mainList.add(new GridViewBean(R.drawable.main_set,
					R.string.main_system));
		}
		mainGridViewApapter = new MyGridViewAdapter(this, mainList, 0);
		mainGridViewApapter.setDisplay(display);

		ViewTreeObserver vto2 = mainGridView.getViewTreeObserver();
		// The adapter is attached only after the first layout, when the grid width is known; each
		// cell gets half the width minus 4, e.g. 356 for a 720-pixel grid. The listener removes
		// itself, so this runs once.
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.e("ViewTreeObserver", "removeOnGlobalLayoutListener...............");
				mainGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mainGridViewApapter.width = mainGridView.getWidth()/2-4;
				mainGridView.setAdapter(mainGridViewApapter);
			}
		});
		mainGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (soucemodel.isLoginByVeh) {
					setMainClickItemForVehLogin(position);
				} else
					setMainClickItem(position);
			}
		});
	}

	/**
	 * Replaces the tile at index 0, 2 or 3 with a fresh bean; other indexes change nothing. textID
	 * is used only for index 0, while indexes 2 and 3 keep their fixed label and show `info`.
	 */
	private void refreshGridData(int index, int textID, String info,
			boolean isWarn) {
		if (mainList != null) {
			if (index == 0) {
				mainList.remove(0);
				mainList.add(0, new GridViewBean(R.drawable.main_center,
						textID, null, isWarn));
			} else if (index == 2) {
				mainList.remove(2);
				mainList.add(2, new GridViewBean(R.drawable.main_vehlist,
						R.string.main_vehcile, info));
			} else if (index == 3) {
				mainList.remove(3);
				mainList.add(3, new GridViewBean(R.drawable.main_warn,
						R.string.main_warn, info, isWarn));
			}

			if (mainGridViewApapter != null) {
				// The adapter is pointed at mainList again before the refresh so it renders the
				// replaced beans.
				mainGridViewApapter.list = mainList;
				mainGridViewApapter.notifyDataSetChanged();
			}

		}
	}

	void initbaoBiaoView() {
		if (dbHelp == null)
			dbHelp = new BaoBiaoProvider(this);
		List<GridViewBean> list = new ArrayList<GridViewBean>();
		List<int[]> listRes = dbHelp.GetBaoBiaoData();
		if (listRes.size() > 0) {
			for (int x = 0; x < listRes.size(); x++) {
				// Each row gives element [1] as the icon, [0] as the text and [2] as the report
				// type; the extra "add" tile uses type -1, which setBaoBiaoClickItem treats as
				// opening the report editor.
				list.add(new GridViewBean(listRes.get(x)[1],
						listRes.get(x)[0], listRes.get(x)[2], true));
			}
		}
		list.add(new GridViewBean(R.drawable.main_add,
				R.string.main_baobiao_add, -1, false));

		// Tiles are split into pages of six: 8 reports plus the add tile make 9 items, giving one
		// full page and a page of 3; 11 reports give 12 items and exactly two pages.
		int count = list.size() / 6;
		int rsize = list.size() % 6;
		for (int i = 0; i < count; i++) {
			addBaoBiaoView(list.subList(i * 6, (i + 1) * 6));
		}
		if (rsize != 0) {
			addBaoBiaoView(list.subList(count * 6, count * 6 + rsize));
		}
	}

	private void addBaoBiaoView(final List<GridViewBean> list) {
		if (inflater == null)
			inflater = (LayoutInflater) this
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.gridview, null);

		scroll.addView(view);
		final GridView baiBiaoGridView = (GridView) view.findViewById(R.id.gridView);
		baiBiaoGridView.setSelector(new ColorDrawable(0));
		final MyGridViewAdapter baobiaoAdapter = new MyGridViewAdapter(this, list, 0);
		baobiaoAdapter.setDisplay(display);
		// The layout listener is registered through mainGridView's observer but removed through
		// this grid's observer; once it fires, the adapter is attached with the same half-width
		// sizing as the main grid.
		ViewTreeObserver vto2 = mainGridView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				baiBiaoGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				baobiaoAdapter.width = baiBiaoGridView.getWidth()/2-4;
				baiBiaoGridView.setAdapter(baobiaoAdapter);
			}
		});
		baiBiaoGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The report type is read from the clicked cell's tag under the key
				// R.string.main_baobiao, so that tag must hold an integer string.
				setBaoBiaoClickItem(
						Integer.parseInt(view.getTag(R.string.main_baobiao)
								.toString()), position);
			}
		});

	}

	// 获取车组数据
	void sendVehTeamData() {
		if (dialog_progress != null && !dialog_progress.isShowing())
			dialog_progress.show();

		if (dialog_text != null)
			dialog_text.setText(R.string.loadingTeam);	
		
		if (soucemodel != null) {
			// The async task is shared on the application and created and started only once; later
			// calls just re-point its callback to this activity before sending.
			if (soucemodel.nomalServerAsyncTask == null) {
				soucemodel.nomalServerAsyncTask = new NomalServerAsyncTask(this,
						this, false);
				soucemodel.nomalServerAsyncTask.execute("");
			}
			soucemodel.nomalServerAsyncTask.setNomalServerImpl(this);
			// The team request carries the user id; the reply comes back through
			// NomalServerCallback with code 103, which triggers sendVehcileData.
			soucemodel.nomalServerAsyncTask.onSendData(
					DBCmdKey.DB_Team,
					new String[] { String.valueOf(soucemodel.iUserID) });
		}
	}

	// 获取车辆数据
	void sendVehcileData() {
		if (dialog_progress != null && !dialog_progress.isShowing())
			dialog_progress.show();

		if (dialog_text != null)
			dialog_text.setText(R.string.loadingVehcile);

		if (soucemodel != null) {
			if (soucemodel.nomalServerAsyncTask == null) {
				soucemodel.nomalServerAsyncTask = new NomalServerAsyncTask(this,
						this, false);
				soucemodel.nomalServerAsyncTask.execute("");
			}
			soucemodel.nomalServerAsyncTask.setNomalServerImpl(this);
			// Success returns code 105, which records the vehicle count on tile 2 and starts the
			// center connection.
			soucemodel.nomalServerAsyncTask.onSendData(
					DBCmdKey.DB_Vehciles,
					new String[] { String.valueOf(soucemodel.iUserID) });
		}
	}

	void setMainClickItem(int position) {

		Intent in = new Intent();
		switch (position) {
		case 0: // 中心服务器
			// Tile 0 toggles the connection: ConneSuc closes it and ConneFail reconnects; other
			// states such as Connection or NotConnected are ignored for an account login.
			switch (soucemodel.centerType) {
			case ConneSuc: // 连接成功，关闭中心服务器
				soucemodel.dismissCenterServer();
				refreshGridData(0, R.string.center_connect_close, null, true);
				break;
			case ConneFail:
				openCenter(false);
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			}
			break;
		case 1: // 查询统计
			in.setClass(this, HistoryFindActivity.class);
			startActivity(in);
			break;
		case 2: // 车辆列表
			in.setClass(this, VehcileListActivity.class);
			// Request code 0; a RESULT_OK reply tagged "vehicle" makes onActivityResult snap to
			// page 1.
			startActivityForResult(in, 0);
			break;
		case 3: // 报警记录
			// Opening the warning list stops the alarm sound and clears the collected alarm text.
			if (media != null)
				media.release();
			name = "";
			warminfo = "";
			count = 0;
			in.setClass(this, VehWarnActivity.class);
			startActivity(in);
			break;
		case 4: // 地图
			// The static flag on the map activity is set before it starts.
			baiduMapV3.isexcute1 = true;
			in.setClass(this, baiduMapV3.class);
			startActivity(in);
			break;
		case 5: // 系统设置
			in.setClass(this, MenuActivity.class);
			in.putExtra("flag", MenuData.SystemType);
			startActivity(in);
			break;
		}
	}

	void setMainClickItemForVehLogin(int position) {

		Intent in = new Intent();
		switch (position) {
		case 0: // 中心服务器
			switch (soucemodel.centerType) {
			// Unlike the account-login menu, a connection still in progress can be restarted from
			// tile 0 here.
			case Connection:
			case ConneFail:
				openCenter(false);
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc: // 连接成功，关闭中心服务器
				soucemodel.dismissCenterServer();
				refreshGridData(0, R.string.center_connect_close, null, true);
				break;
			}
			break;
		case 1: // 查询统计
			// A vehicle login that found no linked user group cannot open statistics and gets a
			// toast instead.
			if (soucemodel.isLoginByVeh && !soucemodel.isLoginByVehGetUserSuc) {
				Toast.makeText(this,
						"当前车牌未关联车组资料，请联系供应商", 1).show();
			} else {
				in.setClass(this, HistoryFindActivity.class);
				startActivity(in);
			}

			break;
		case 2: // 车辆列表
			// The shared vehicle selection is cleared before the list opens.
			soucemodel.selectedVeh.clear();
			in.setClass(this, VehcileListActivity.class);
			startActivityForResult(in, 0);
			break;
		
		case 3: // 报警记录
			in.setClass(this, VehWarnActivity.class);
			startActivity(in);
			break;
		case 4: // 系统设置
			in.setClass(this, MenuActivity.class);
			in.putExtra("flag", MenuData.SystemType);
			startActivity(in);
			break;
		}
	}

	void setBaoBiaoClickItem(int baobiaoType, int position) {
		Intent in = new Intent();
		// Type -1 opens the report editor for result code 1, after which onActivityResult rebuilds
		// the report pages; any other type opens that report directly. position is not used.
		if (baobiaoType == -1) {
			in.setClass(this, BaoBiaoItemActivity.class);
			startActivityForResult(in, 1);
		} else {
			in.setClass(this, BaoBiaoActivity.class);
			in.putExtra("Type", baobiaoType);
			startActivity(in);
		}
	}

	void showProgressDialog() {
		Builder dialogBuilder = new MyDialog.Builder(this);

		View view = getView(R.layout.dialog_progress);
		dialogBuilder.setContentView(view);

		dialog_progress = dialogBuilder.create();
		dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.loading);

		dialog_progress.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling before the center was ever reached means data loading failed, so the
				// data connection closes and a re-login is demanded; otherwise only the center
				// attempt is aborted and tile 0 shows failure.
				if (soucemodel.centerType == CenterType.NotConnected) {
					soucemodel.dismissNomalServer();
					showReconLoginDialog();
				} else {
					soucemodel.dismissCenterServer();
					refreshGridData(0, R.string.center_error, null, true);
				}
			}
		});

	}

	View getView(int resId) {
		return getLayoutInflater().inflate(resId, null);
	}

	void openCenter(Boolean isReconn) {
		// The loading text is replaced only when the dialog was hidden, so a text already shown by
		// the data-loading steps is left alone when the dialog is up.
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
			dialog_text.setText(R.string.center_connect_loading);
		}
		Intent in = new Intent();
		in.setAction(SouceModel.CenterServerTag);
		in.setPackage(getPackageName());
		// Stopping first makes each call restart the service rather than reuse a running
		// connection; the package restriction keeps the implicit action inside this app.
		stopService(in);
		in.putExtra("HandlerType", 5);
		in.putExtra("reconn", isReconn);
		startService(in);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Queued, not run at once: the alarm switches reload after onResume returns, picking up
		// any changes made on other screens.
		handler2.sendEmptyMessage(0);
		if (soucemodel != null) {
			// Tile 0 is redrawn from the shared state, since the connection may have changed while
			// another screen was in front; NotConnected leaves it as it is.
			switch (soucemodel.centerType) { 
			case Connection:
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc:
				refreshGridData(0, R.string.center_suc, null, false);
				break;
			case ConneFail:
				refreshGridData(0, R.string.center_error, null, true);
				break;
			}
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The "vehicle" tag from the vehicle list jumps to page 1. Any other tag comes from
			// the report editor: the view returns to page 0, every page after it is removed, and
			// the report pages are rebuilt from the database.
			if (data.getStringExtra("tag").equals("vehicle"))
				scroll.snapToScreen(1);
			else {
				scroll.snapToScreen(0);
				scroll.removeViews(1, scroll.getChildCount() - 1);
				initbaoBiaoView();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		count = 0;
		if (media != null)
			media.release();
		// Unregistering key 5 stops the service from posting to this destroyed activity's handler.
		Handlerhelp.instance.removeHandler(5);
		close();
		super.onDestroy();
	}

	void close() {
		// Destroying this activity ends the whole process, so leaving the home screen closes the
		// app.
		soucemodel.onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/** 返回事件 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is always consumed: on page 0 it asks to exit, and on any other page it
		// returns to page 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMain)
				showExitDialog();
			else {
				if (scroll != null)
					scroll.snapToScreen(0);
			}
			count = 0;
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	int width = 0;
	// 添加是否创建快捷方式
	ShortCut sc = null;

	void showExitDialog() {
		View view = getLayoutInflater().inflate(R.layout.checkbox, null);
		MyDialog.Builder dialogbuilder = new MyDialog.Builder(
				this);
		dialogbuilder
				.setTitle(R.string.queding_exit)
				.setContentView(view)
				.setPositiveButton(R.drawable.dialog_button_bg, // 确定
						R.string.queding, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (sc != null) {
									if (!sc.hasShortcut()) {
										sc.createShortcut();
									}
								}
								dialog.dismiss();
								// finish leads to onDestroy, which ends the process.
								finish();
							}
						})

				.setNegativeButton(R.drawable.dialog_button_bg, // 取消
						R.string.exit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sc = null;
								dialog.dismiss();
							}
						});
		Dialog dialog = dialogbuilder.create();
		dialog.show();

		// The checkbox listener is attached after show, which still works because the view was
		// inflated before the dialog was built.
		CheckBox dialog_box = (CheckBox) view.findViewById(R.id.dialog_checkBox);
		dialog_box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sc = new ShortCut(MainView.this);
				} else {
					sc = null;
				}
			}
		});
	}

	void showCenterErrorDialog() {
		Builder dialogBuilder = new MyDialog.Builder(this);

		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage(R.string.center_connect_error)
				.setPositiveButton(R.drawable.dialog_button_bg, R.string.center_connect,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								openCenter(false);
								dialog.dismiss();
							}
						})
				.setNeutralButton(R.drawable.dialog_button_bg, R.string.map_set,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The settings button opens LoginActivity with "Login" set to
								// "true" and leaves this dialog open.
								Intent in =new Intent(MainView.this,LoginActivity.class);
								in.putExtra("Login", "true");
								startActivity(in);
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg, R.string.exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}

	void showReconLoginDialog() {
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home, search and back are swallowed, so the only way out is the confirm button,
				// which finishes the activity.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		};

		Builder dialogBuilder = new MyDialog.Builder(this);

		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage("数据加载失败，请退出重新登录")
				.setPositiveButton(R.drawable.dialog_button_bg,R.string.queding,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
		MyDialog dialog = (MyDialog) dialogBuilder.create();
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}

	void setSystemIpPort() {
		LayoutInflater inflater1 = (LayoutInflater) this
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		View vw = inflater1.inflate(R.layout.login_menu, null);
		pw = init.initPopup(vw);

		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);

		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_text));

		Button ok_b = (Button) vw.findViewById(R.id.login_menu_saveb);
		ok_b.setText(R.string.center_connect);
		final EditText ipText = (EditText) vw.findViewById(R.id.login_menu_ip);
		final EditText portText = (EditText) vw
				.findViewById(R.id.login_menu_port);
		List<String> list = new LoginSaveTools(this)
				.getIpPort(2);
		// Fields are pre-filled only when slot 2 holds exactly an ip and a port; the stored port
		// must parse as an integer.
		if (list != null && list.size() == 2) {
			String ip = list.get(0).trim();
			int port = Integer.parseInt(list.get(1).trim());
			ipText.setText(ip);
			portText.setText(port + "");
		}
		ok_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = ipText.getText().toString();
				String port = portText.getText().toString();
				if (ip != null && port != null) {
					// An empty port is saved as 0; after saving, the center service is restarted
					// with the new settings.
					if (port.equals(""))
						port = "0";
					new LoginSaveTools(MainView.this).saveIpPort(
							2, ip,
							Integer.parseInt(port));
					openCenter(false);
				}
				pw.dismiss();
			}
		});

		if (pw != null && !pw.isShowing()) {
			pw.showAtLocation(mainGridView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void OnViewChange(int view) {
		// Page 0 is the main grid; any other index means a report page.
		if (view == 0)
			isMain = true;
		else
			isMain = false;
		setCurPage(view);
	}

	@Override
	public void NomalServerCallback(int type, Object obj) {
		switch (type) {
		// Code 103 means the team list is loaded and starts the vehicle request; codes 104 and 106
		// are failures that require logging in again.
		case 103:
			sendVehcileData();
			break;
		case 104:
			showReconLoginDialog();
			break;
		case 105: // 获取车辆信息成功
			if (dialog_text != null)
				dialog_text.setText(R.string.loadingVehcileSucced);
			// The data connection is closed once vehicles are loaded, tile 2 shows the count (e.g.
			// "25" for 25 vehicles), and then the center connection starts.
			soucemodel.isLoad = true;
			soucemodel.dismissNomalServer();
			refreshGridData(2, 0, "" + soucemodel.vehSet.size(), false);
			openCenter(false);
			if (dialog_text != null)
				dialog_text.setText(R.string.center_connect_loading);
			break;

		case 106:
			showReconLoginDialog();
			break;
		}
	}
}
