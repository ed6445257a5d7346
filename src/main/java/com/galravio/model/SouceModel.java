/*
 * Application object holding state shared across screens and services: login details, the team and
 * vehicle sets filled by NomalServerAsyncTask, the cached vehicle tree, the latest center data
 * written by CenterService, and the open connections. Its dismiss methods close the dispatch task
 * and the center service. onTerminate calls both before finishing every activity registered
 * through addActivity.
 */
package com.galravio.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galravio.adapter.TreeNode;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.SendData_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 全局数据：登录信息、车组车辆、中心数据
 */
public class SouceModel extends Application {

	/** 中心服务的Action */
	public static final String CenterServerTag = "com.galravio.banggu.CenterServer";

	public enum CenterType {
		NotConnected, Connection, ConneSuc, ConneFail
	}

	public SendData_Center sendData_Center;
	public NomalServerAsyncTask nomalServerAsyncTask;
	/**
	 * Moved between Connection, ConneSuc and ConneFail by CenterService and dismissCenterServer.
	 */
	public CenterType centerType = CenterType.NotConnected;

	public String sUserName = "";
	public String sUserPassWord = "";
	public int iUserID;
	public boolean isLoginByVeh;
	public boolean isLoginByVehGetUserSuc;
	public String sCenterIP;
	public String sCenterPort;
	public boolean isLoad;

	/** 当前选中的车辆或车组 */
	public TreeNode node;
	/**
	 * Null means the tree must be rebuilt; it is cleared when a new vehicle list arrives and
	 * filled by VehListLoadCallback.
	 */
	public List<TreeNode> vehcileRootList;
	/** 勾选到地图的车辆，键为车台IP */
	public Hashtable<String, TreeNode> selectedVeh = new Hashtable<String, TreeNode>();
	/** 车辆最新中心数据，键为车台IP */
	public Hashtable<String, FieldSet_Center> center_data = new Hashtable<String, FieldSet_Center>();
	/** 报警车辆最新中心数据，键为车台IP */
	public Hashtable<String, FieldSet_Center> center_Warn = new Hashtable<String, FieldSet_Center>();
	public List<HistoryBean> history_list = new ArrayList<HistoryBean>();
	/**
	 * The last record of the most recent track reply.
	 */
	public HistoryBean history_Bean;
	public Hashtable<String, Vehcile> vehSet = new Hashtable<String, Vehcile>();
	public List<VehcileTeam> TeamSet = new ArrayList<VehcileTeam>();

	private final List<Activity> activityList = new ArrayList<Activity>();

	public Hashtable<String, Vehcile> GetVehSet() {
		return vehSet;
	}

	public Hashtable<String, FieldSet_Center> getCenter_data() {
		return center_data;
	}

	public Hashtable<String, FieldSet_Center> getWarn_Data() {
		return center_Warn;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭调度服务器连接 */
	public void dismissNomalServer() {
		if (nomalServerAsyncTask != null) {
			nomalServerAsyncTask.CancelAsync();
			// Dropping the reference makes a second call do nothing.
			nomalServerAsyncTask = null;
		}
	}

	/** 停止中心服务并断开中心连接 */
	public void dismissCenterServer() {
		Intent in = new Intent(CenterServerTag);
		// Limits the intent to this app's package so it addresses this app's service.
		in.setPackage(getPackageName());
		stopService(in);
		// A local copy keeps the connection reachable for closing after the shared field is
		// cleared.
		SendData_Center center = sendData_Center;
		sendData_Center = null; // first, so that the closing connection reports nothing
		if (center != null)
			center.closeCenter();
		// Set even when no connection was open.
		centerType = CenterType.ConneFail;
	}

	@Override
	public void onTerminate() {
		dismissNomalServer();
		dismissCenterServer();
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		super.onTerminate();
	}
}
