/*
 * Runs one dispatch-server connection on a background thread and turns its replies into callbacks
 * on the UI thread. Commands from onSendData wait in waitSend until doInBackground has connected,
 * then go to the socket. doInBackground polls for packets and publishes them along with status
 * codes, and onProgressUpdate parses each one, refreshes SouceModel's shared data and calls
 * NomalServerImpl. The connection stays open until CancelAsync cancels the task.
 */
package com.galravio.model;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galravio.banggu.R;
import com.galravio.main.panel.MyDialog;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.Vehcile;

import java.util.ArrayList;
import java.util.List;

/**
 * 调度服务器连接：发送命令，把应答解析到SouceModel，并在主线程回调NomalServerImpl。
 * 回调：100 登录成功(记录)，101 车牌登录成功(记录)，102 错误应答(消息)，103/104 车组成功/失败，
 * 105/106 车辆成功/失败，118 轨迹(条数)，119 无轨迹，120 报警记录(列表)，121 无报警记录，
 * 110 无应答，123 连接失败。
 */
public class NomalServerAsyncTask extends AsyncTask<String, Object, String> implements SocketHandler {
	Context context;
	NomalServerImpl nomalServerImpl;
	boolean isShowProgressDialog;
	SouceModel souceModel;
	SocketHelper socket;
	Dialog progressDialog;
	/**
	 * Set by ConnectionHnadler and read once helper.start() returns; a failure reported by then
	 * skips both sending and reading.
	 */
	boolean isConnFail;
	/** 连接建立前要发送的命令 */
	final List<byte[]> waitSend = new ArrayList<byte[]>();

	public NomalServerAsyncTask(Context context, NomalServerImpl nomalServerImpl, boolean isShowProgressDialog) {
		this.context = context;
		this.nomalServerImpl = nomalServerImpl;
		this.isShowProgressDialog = isShowProgressDialog;
		// The application must be a SouceModel, since replies are written into it.
		souceModel = (SouceModel) context.getApplicationContext();
	}

	public void setNomalServerImpl(NomalServerImpl nomalServerImpl) {
		this.nomalServerImpl = nomalServerImpl;
	}

	public void setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
	}

	public void onSendData(long cmd, String[] params) {
		byte[] data = DBProtocol.GetCMDBytes(cmd, params);
		// The null check and the add share a lock with the hand-over in doInBackground, so each
		// command is either flushed from the queue or sent directly, never lost between the two.
		synchronized (waitSend) {
			if (socket == null)
				waitSend.add(data);
			else
				socket.addSendData(data);
		}
	}

	public void CancelAsync() {
		// Cancelling ends the polling loop, after which doInBackground closes the connection.
		cancel(true);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		if (isShowProgressDialog) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
			((TextView) view.findViewById(R.id.dialog_progress_text)).setText(R.string.loading);
			progressDialog = new MyDialog.Builder(context).setContentView(view).create();
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		List<String> ipPort = new LoginSaveTools(context).getIpPort(1);
		// A missing saved address is reported as a connection failure without opening a socket.
		if (ipPort == null) {
			publishProgress(123);
			return null;
		}
		SocketHelper helper = new SocketHelper(context, ipPort.get(0).trim(), Integer.parseInt(ipPort.get(1).trim()), 0);
		helper.RegistSocketHandler(this);
		helper.start();
		if (!isConnFail) {
			helper.startSendThread();
			// Setting socket and flushing the queue under the same lock keeps queued commands
			// ahead of any sent later.
			synchronized (waitSend) {
				socket = helper;
				for (byte[] data : waitSend)
					helper.addSendData(data);
				waitSend.clear();
			}
			while (!isCancelled()) {
				byte[] data = helper.getData();
				if (data != null)
					publishProgress(data);
			}
		}
		helper.dismissConn();
		return null;
	}

	@Override
	public void ConnectionHnadler(ConnectEnum type) {
		isConnFail = true;
		publishProgress(123);
	}

	@Override
	public void ReadTimeOut(boolean noAnswer) {
		// No reply maps to 110 and a read error to 123.
		publishProgress(noAnswer ? 110 : 123);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Integers are status codes passed on with no data; anything else is a reply packet.
		if (values[0] instanceof Integer) {
			callback((Integer) values[0], null);
			return;
		}
		byte[] data = (byte[]) values[0];
		long key = DBProtocol.getKey(data);
		List<String[]> records = DBProtocol.getRecords(data);
		// Login replies must carry at least one record; the first record's fields are passed on.
		if (key == DBCmdKey.U_DB_Login) {
			callback(100, records.get(0));
		} else if (key == DBCmdKey.U_DB_Login_By_veh) {
			callback(101, records.get(0));
		} else if (key == DBCmdKey.U_DB_Error || key == DBCmdKey.U_DB_Login_By_veh_Error) {
			callback(102, DBProtocol.getBody(data));
		} else if (key == DBCmdKey.U_DB_Team) {
			// Teams and vehicles are replaced, not merged; an empty reply leaves them empty and
			// reports 104 or 106.
			souceModel.TeamSet.clear();
			for (String[] f : records)
				souceModel.TeamSet.add(DBProtocol.toVehcileTeam(f));
			callback(records.isEmpty() ? 104 : 103, null);
		} else if (key == DBCmdKey.U_DB_Vehciles) {
			souceModel.vehSet.clear();
			// Clearing the cached tree makes VehListLoadCallback rebuild it from the new vehicles.
			souceModel.vehcileRootList = null;
			for (String[] f : records) {
				Vehcile vehcile = DBProtocol.toVehcile(f);
				// Keyed by terminal IP, so vehicles sharing an IP keep only the later one.
				souceModel.vehSet.put(vehcile.sIpAddress, vehcile);
			}
			callback(records.isEmpty() ? 106 : 105, null);
		} else if (key == DBCmdKey.U_DB_Vehciles_Track) {
			souceModel.history_list.clear();
			for (String[] f : records)
				souceModel.history_list.add(DBProtocol.toHistoryBean(f));
			if (records.isEmpty()) {
				callback(119, null);
			} else {
				// The last track record becomes the current one; 3 records give the callback "3".
				souceModel.history_Bean = souceModel.history_list.get(records.size() - 1);
				callback(118, String.valueOf(records.size()));
			}
		} else if (key == DBCmdKey.U_DB_Vehciles_Warn) {
			List<Position_Center> list = new ArrayList<Position_Center>();
			for (String[] f : records)
				list.add(DBProtocol.toWarn(f));
			callback(list.isEmpty() ? 121 : 120, list);
		}
	}

	void callback(int type, Object obj) {
		// Without a callback the result is dropped.
		if (nomalServerImpl != null)
			nomalServerImpl.NomalServerCallback(type, obj);
	}
}
