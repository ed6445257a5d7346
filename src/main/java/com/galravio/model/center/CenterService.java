/*
 * Android service that opens one center connection per start. Each start creates a Session thread
 * that connects, logs in, reads packets, stores position data in SouceModel and posts messages to
 * registered handlers. SouceModel.sendData_Center marks which session is current, and a session
 * that has been replaced reports nothing.
 */
package com.galravio.model.center;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.DBCmdKey;
import com.galravio.socket.SocketHandler;

/**
 * 中心服务：连接中心、登录，读取中心数据包并解析后送到各界面。
 * 登录结果发给HandlerType的Handler：107 成功，108 被拒或无应答，123 网络错误；
 * 位置数据存入center_data(报警另存center_Warn)，以109发给主界面(5)、地图(4)、报警界面(3)。
 */
public class CenterService extends Service {
	SouceModel souceModel;
	Session session;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		souceModel = (SouceModel) getApplication();
		SendData_Center old = souceModel.sendData_Center;
		// A null intent uses handler type 0.
		session = new Session(intent == null ? 0 : intent.getIntExtra("HandlerType", 0));
		souceModel.sendData_Center = session.center;
		souceModel.centerType = CenterType.Connection;
		// The new session is made current before the old connection is closed, so the old
		// session's end finds it is no longer current and stays silent.
		if (old != null)
			old.closeCenter();
		session.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (session != null) {
			session.center.closeCenter();
			// Only clears the shared field if no later start has replaced it.
			if (souceModel.sendData_Center == session.center)
				souceModel.sendData_Center = null;
		}
		super.onDestroy();
	}

	/** 一次中心连接：在自己的线程里连接、登录并读取数据 */
	class Session extends Thread implements SocketHandler {
		final SendData_Center center = new SendData_Center(CenterService.this, this);
		final DBProtocol_Center protocol = new DBProtocol_Center(CenterService.this);
		final int handlerType;
		boolean isEnd;

		Session(int handlerType) {
			this.handlerType = handlerType;
		}

		@Override
		public void run() {
			center.start(handlerType);
			while (!isEnd) {
				byte[] data = center.socket.getData();
				if (data == null)
					continue;
				// A packet that fails to parse is logged and skipped, so the session keeps
				// reading.
				try {
					analyze(protocol.Analyze(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		void analyze(FieldSet_Center fs) {
			if (fs == null)
				return;
			if (fs.cmdKey == DBCmdKey.U_DB_Center_Login || fs.cmdKey == 0xe0 || fs.cmdKey == DBCmdKey.U_DB_Center_Login_By_veh) {
				// A rejected login ends the session with 108; success is reported with 107 only
				// while this session is current.
				if (!fs.isLoginSuc) {
					end(108);
				} else if (souceModel.sendData_Center == center) {
					souceModel.centerType = CenterType.ConneSuc;
					send(center.handler, 107, null);
				}
			} else if (fs.FieldContext instanceof Position_Center) {
				souceModel.center_data.put(fs.ip, fs);
				if (((Position_Center) fs.FieldContext).isWarn)
					souceModel.center_Warn.put(fs.ip, fs);
				// The same FieldSet_Center object goes to the handlers of types 5, 4 and 3; send
				// skips any that are not registered.
				for (int type : new int[] { 5, 4, 3 })
					send(Handlerhelp.instance.getHandler(type), 109, fs);
			}
		}

		/** 连接结束；应用自己关闭的连接不再报告 */
		synchronized void end(int what) {
			// The synchronized isEnd check ensures only the first of a rejection, connection
			// failure or timeout is acted on and reported.
			if (isEnd)
				return;
			// The read loop in run stops at its next check of isEnd.
			isEnd = true;
			interrupt();
			center.closeCenter();
			if (souceModel.sendData_Center == center) {
				souceModel.centerType = CenterType.ConneFail;
				send(center.handler, what, null);
			}
		}

		void send(Handler handler, int what, Object obj) {
			if (handler != null)
				handler.obtainMessage(what, obj).sendToTarget();
		}

		@Override
		public void ConnectionHnadler(ConnectEnum type) {
			end(108);
		}

		@Override
		public void ReadTimeOut(boolean noAnswer) {
			end(noAnswer ? 108 : 123);
		}
	}
}
