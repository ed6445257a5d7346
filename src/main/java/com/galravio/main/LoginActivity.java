/*
 * Signs in to the dispatch server by user name or by plate, depending on the checkbox, over the
 * NomalServerAsyncTask kept in the shared SouceModel. A successful reply stores the user id and
 * the center IP and port in the model, then opens MainView and closes this screen. The settings
 * popup saves an IP and port per server type through LoginSaveTools. When the "Login" extra is
 * "true", the screen opens straight onto the center settings and closes after saving.
 */
package com.galravio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galravio.banggu.R;
import com.galravio.model.DBProtocol;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.Vehcile;

import java.util.List;

/**
 * 登录：用户名或车牌登录调度服务器；设置调度服务器地址，带"Login"="true"时设置中心地址
 */
public class LoginActivity extends Activity implements NomalServerImpl {
	/** 登录密码，断油等操作时核对 */
	public static String userPwd = "";

	SouceModel souceModel;
	EditText userText, pwdText;
	CheckBox byVehBox;
	PopupWindow pw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		souceModel = (SouceModel) getApplication();
		userText = (EditText) findViewById(R.id.login_user);
		pwdText = (EditText) findViewById(R.id.login_pwd);
		byVehBox = (CheckBox) findViewById(R.id.login_byveh);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.login_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetting(1);
			}
		});
		// The popup is posted so it shows only after the layout is attached, because
		// showAtLocation needs the anchor view's window token.
		if ("true".equals(getIntent().getStringExtra("Login"))) {
			userText.post(new Runnable() {
				@Override
				public void run() {
					showSetting(2);
				}
			});
		}
	}

	void login() {
		String user = userText.getText().toString().trim();
		String pwd = pwdText.getText().toString().trim();
		if (user.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		souceModel.isLoginByVeh = byVehBox.isChecked();
		// An existing server task is reused, with only its callback pointed at this screen; a new
		// task is started only when none exists.
		if (souceModel.nomalServerAsyncTask == null) {
			souceModel.nomalServerAsyncTask = new NomalServerAsyncTask(this, this, true);
			souceModel.nomalServerAsyncTask.execute("");
		}
		souceModel.nomalServerAsyncTask.setNomalServerImpl(this);
		souceModel.nomalServerAsyncTask.onSendData(souceModel.isLoginByVeh ? DBCmdKey.DB_Login_By_veh : DBCmdKey.DB_Login,
				new String[] { user, pwd });
	}

	/** 服务器设置：1 调度服务器，2 中心 */
	void showSetting(final int type) {
		View view = View.inflate(this, R.layout.login_menu, null);
		final EditText ipText = (EditText) view.findViewById(R.id.login_menu_ip);
		final EditText portText = (EditText) view.findViewById(R.id.login_menu_port);
		// A null result leaves both fields empty; otherwise index 0 is the IP and index 1 the
		// port.
		List<String> saved = new LoginSaveTools(this).getIpPort(type);
		if (saved != null) {
			ipText.setText(saved.get(0));
			portText.setText(saved.get(1));
		}
		pw = new InitpopupWindow(this).initPopup(view);
		view.findViewById(R.id.login_menu_saveb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String port = portText.getText().toString().trim();
				new LoginSaveTools(LoginActivity.this).saveIpPort(type, ipText.getText().toString().trim(),
						port.length() == 0 ? 0 : Integer.parseInt(port));
				pw.dismiss();
				// Saving the center address also closes this screen, which was opened straight
				// onto that popup.
				if (type == 2)
					finish();
			}
		});
		pw.showAtLocation(userText, Gravity.CENTER, 0, 0);
	}

	@Override
	public void NomalServerCallback(int type, Object obj) {
		switch (type) {
		case 100: // 登录成功：用户编号、中心IP、中心端口
			String[] user = (String[]) obj;
			souceModel.iUserID = Integer.parseInt(user[0]);
			enterMain(user[1], user[2]);
			break;
		case 101: // 车牌登录成功：车辆、所属用户编号(0为无)、中心IP、中心端口
			String[] veh = (String[]) obj;
			// Fields 0 to 9 form the vehicle record read by toVehcile, so the owner id and the
			// center address follow at indexes 10 to 12.
			Vehcile vehcile = DBProtocol.toVehcile(veh);
			// The vehicle set is replaced so it holds only the logged-in vehicle, keyed by its IP
			// address.
			souceModel.vehSet.clear();
			souceModel.vehSet.put(vehcile.sIpAddress, vehcile);
			souceModel.iUserID = Integer.parseInt(veh[10]);
			// A user id of zero makes this flag false.
			souceModel.isLoginByVehGetUserSuc = souceModel.iUserID > 0;
			enterMain(veh[11], veh[12]);
			break;
		case 102:
			Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
			break;
		case 110:
		case 123:
			// Only network errors close the server task; case 102 shows the server's message and
			// leaves the task open.
			souceModel.dismissNomalServer();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	void enterMain(String centerIP, String centerPort) {
		// Name and password are re-read from the fields when the reply arrives, and stored both in
		// the model and in userPwd.
		souceModel.sUserName = userText.getText().toString().trim();
		souceModel.sUserPassWord = pwdText.getText().toString().trim();
		userPwd = souceModel.sUserPassWord;
		souceModel.sCenterIP = centerIP;
		souceModel.sCenterPort = centerPort;
		startActivity(new Intent(this, MainView.class));
		finish();
	}
}
