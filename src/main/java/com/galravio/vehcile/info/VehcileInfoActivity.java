/*
 * Shows the details of one team or vehicle node as a sectioned list, and lets the user cut or
 * restore a vehicle's fuel circuit. onCreate takes the node from the intent, or else the
 * application model's selected node. It then fills one flat row list, plus a map from each
 * section's first row index to its title, through four builders run in a fixed order: team,
 * vehicle, latest center data, history. The vehicle builder sets terminType and the center builder
 * sets centerStateRow, and the row click handler reads both. A click on the center state row leads
 * to a password dialog that sends a command through the model's center connection.
 */
package com.galravio.vehcile.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.history.HistoryBean;
import com.galravio.main.LoginActivity;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.VehMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：车辆信息列表界面<br>
 */
public class VehcileInfoActivity extends Activity {

	
	/**
	 * Set to the vehicle IP just before the fuel dialog opens; it is static, so every instance
	 * shares it.
	 */
	public static String controlGasIP = null;
	public static String controlTerminNo = null;
	
	SouceModel souceModel;
	TreeNode node;
	ListView parrentList;
	HashMap<Integer, String> sectionTitleSouce;
	List<VehMenu> list;
	TopBar topbar;
	LoginSaveTools tool;
	RelativeLayout mainRl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_list_info);
		souceModel = (SouceModel) getApplication();
		// A serialized TreeNode in the intent takes precedence over the model's shared selection.
		node = (TreeNode) getIntent().getSerializableExtra("TreeNode");
		if (node == null) {
			node = souceModel.node;
		}
		tool= new LoginSaveTools(this);
		mainRl = (RelativeLayout) findViewById(R.id.menu_bg);
		// Zero means no saved background, so the layout's own background stays.
		if (tool.getBgResId()!=0) {
			mainRl.setBackgroundResource(tool.getBgResId());
		}
		initTopBarView();
		initListView();
		// list and sectionTitleSouce must exist before the builders run, and the builders' order
		// fixes each section's row indexes. For example, a vehicle with a parent team has the team
		// section at rows 0–4, the vehicle section at rows 5–14, and the center section from row
		// 15.
		list = new ArrayList<VehMenu>();
		sectionTitleSouce = new HashMap<Integer, String>();
		setVehTeamDataSouce();
		setVehcileDataSouce();
		setVehCenterDataSouce();
		setVehHistoryDataSouce();
		parrentList.setAdapter(new VehcileInfoAdapter(this, sectionTitleSouce, list));
		
		parrentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				String ip = null;
			 // Only a tap on the vehicle-state row of the latest center data opens the fuel circuit
			 // control; other rows, the history section's among them, do nothing.
			 if (list.get(index).getName() != R.string.bean_state_veh || index != centerStateRow) {
				 return;
			} else {
				
				// Scans every row for the IP row and keeps the last match. For a type B terminal
				// it returns on the first pass, showing a notice that the feature is not yet open.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getName() == R.string.veh9_sIpAddress) {
						ip = list.get(i).getInfo();
					}
					
					if (terminType != null && terminType.equals("B")) {
						Toast toast1 =Toast.makeText(VehcileInfoActivity.this, "该功能暂未开放!", Toast.LENGTH_LONG);
						//指定Toast 的位置, 可以设置为Gravity.TOP, .BOTTOM, .LEFT, .RIGHT, Gravity.CENTER
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
						return;
					}
				}
				
				// Line breaks are removed so the on and off resource texts can be matched inside
				// the state string. The on text is checked first, so it wins when both appear. On
				// asks to cut the fuel, off asks to restore it, and anything else stops with an
				// incomplete-information notice.
				String dx = list.get(index).getInfo().replace("\n", "");
				String title = null;
				boolean gasSwitch;
				
				if (dx.contains(VehcileInfoActivity.this.getResources().getString(R.string.oil_on).trim())) {
					title = "确定关闭油路吗?";
					gasSwitch = false;
				} else {
					if (dx.contains(VehcileInfoActivity.this.getResources().getString(R.string.oil_off).trim())) {
						title = "确定恢复油路吗?";
						gasSwitch = true;
					} else { 
						Toast toast =Toast.makeText(VehcileInfoActivity.this, "信息不完整无法进行此操作!", Toast.LENGTH_LONG);    
						//指定Toast 的位置, 可以设置为Gravity.TOP, .BOTTOM, .LEFT, .RIGHT, Gravity.CENTER
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
						
				
				// ip is null only when no row carries the IP label.
				if (ip ==null) {
					Toast toast =Toast.makeText(VehcileInfoActivity.this, "信息不完整无法进行此操作!", Toast.LENGTH_LONG);    
					//指定Toast 的位置, 可以设置为Gravity.TOP, .BOTTOM, .LEFT, .RIGHT, Gravity.CENTER
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				controlGasIP = ip;
				popupWindow(title, gasSwitch, ip);
				
			}
				
			}
		});
	}
	
	private String terminType;
	/** Index of the latest center data's vehicle-state row */
	private int centerStateRow = -1;
	/**
	 * Asks for the login password. On a match with a type A terminal, gasSwitch picks the restore
	 * or cut command code. The code is sent only while the model's center connection is ConneSuc,
	 * and a toast reports either the send or the missing connection. A wrong password only shows
	 * an error toast.
	 */
	private void popupWindow( String title, final boolean gasSwitch, final String address) {
		View viewSwitcher = LayoutInflater.from(this).inflate(R.layout.gasswitcher, null);
		final EditText editTextGasSwitcher = (EditText) viewSwitcher.findViewById(R.id.gasswitcher_pwd);
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(viewSwitcher)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String pwd = editTextGasSwitcher.getText().toString();
				// The entered text must equal the password kept by LoginActivity.
				if (LoginActivity.userPwd.equals(pwd)) {
					long sendType = 0L;
					// With terminType null, a correct password sends nothing and shows nothing.
					if (terminType != null) {
						if (!terminType.equals("B")) {
					if (gasSwitch) {	//	恢复油路
						sendType = 1048583L;
					} else {	//	关闭油路
						sendType = 1048584L;
					}
						}
						if (souceModel.sendData_Center != null && souceModel.centerType ==SouceModel.CenterType.ConneSuc) {
							souceModel.sendData_Center.sendData(sendType);
							Toast toast =Toast.makeText(VehcileInfoActivity.this,"指令已发送!",Toast.LENGTH_SHORT);    
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();							
						}else {
							Toast.makeText(VehcileInfoActivity.this,"中心未连接.", Toast.LENGTH_SHORT).show();
						}
					}
						
				} else {
					Toast.makeText(VehcileInfoActivity.this,"密码错误!", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();
	}
	
	
	//顶部条布局
	void initTopBarView() {
		View v = findViewById(R.id.menu_list_topbar_include);
		topbar = (TopBar) v.findViewById(R.id.topBar);
		// Teams get their own name as the title and a hidden right button; vehicles get a call
		// button and the owner's name.
		if (node.isTeam) {
			topbar.setRightVisibility(View.INVISIBLE);
			topbar.setTitleText(node.getVehcileTeam().sTeamName);
		} else {
			topbar.setRightBackgroundResource(R.drawable.topbar_button_call);
			topbar.setTitleText(node.getVehcile().sOwnerName);
		}
		topbar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// The call dialog opens only for vehicle nodes with a non-empty SIM number.
				if (node!=null && !node.isTeam && !TextUtils.isEmpty(node.getVehcile().sSim)) {
					showCallSelectDialog(node.getVehcile().sSim);
				}
			}

			@Override
			public void leftBtnClick() {
				VehcileInfoActivity.this.finish();
			}
		});
	}

	//列表布局
	void initListView() {
		parrentList = (ListView) findViewById(R.id.menu_list_list);
		// A transparent selector, so tapped rows show no highlight.
		parrentList.setSelector(new ColorDrawable(0));
	}

	//团队
	void setVehTeamDataSouce() {
		// A team node shows its own team fields; a vehicle shows its parent team's, or nothing
		// when it has no parent. Like every section, this one starts with a title keyed by its
		// first row index, followed by a placeholder row.
		if (node != null) {
			if (node.isTeam) {
				sectionTitleSouce.put(list.size(), getString(R.string.vehteam_info));
				list.add(new VehMenu(R.string.app_name, ""));
				list.add(new VehMenu(R.string.vt0_iTeamID, node.getVehcileTeam().iTeamID+""));
				list.add(new VehMenu(R.string.vt1_sTeamName, node.getVehcileTeam().sTeamName));
				list.add(new VehMenu(R.string.vt3_contact, node.getVehcileTeam().contact));
				list.add(new VehMenu(R.string.vt7_updateTime, node.getVehcileTeam().updateTime));;
			} else {
				if (node.getParent() != null) {
					sectionTitleSouce.put(list.size(), getString(R.string.vehteam_info));
					list.add(new VehMenu(R.string.app_name, ""));
					list.add(new VehMenu(R.string.vt0_iTeamID, node.getParent().getVehcileTeam().iTeamID+""));
					list.add(new VehMenu(R.string.vt1_sTeamName, node.getParent().getVehcileTeam().sTeamName));
					list.add(new VehMenu(R.string.vt3_contact, node.getParent().getVehcileTeam().contact));
					list.add(new VehMenu(R.string.vt7_updateTime, node.getParent().getVehcileTeam().updateTime));
				}
			}
		}
	}

	//车辆
	void setVehcileDataSouce() {
		// Vehicle nodes only. Besides the rows, it records terminType from TaxiNo, and it adds the
		// IP row that the click handler later finds by its label.
		if (node != null) {
			if (!node.isTeam) {
				sectionTitleSouce.put(list.size(), getString(R.string.vehcile_info));
				list.add(new VehMenu(R.string.app_name, ""));
				list.add(new VehMenu(R.string.veh0_id, node.getVehcile().id+""));
				list.add(new VehMenu(R.string.veh2_Deviceid, node.getVehcile().Deviceid+""));
				list.add(new VehMenu(R.string.veh3_sOwnerName, node.getVehcile().sOwnerName));
				list.add(new VehMenu(R.string.veh5_sDeCph, node.getVehcile().sDeCph));
				list.add(new VehMenu(R.string.veh6_name, node.getVehcile().name));
				list.add(new VehMenu(R.string.veh4_sTerminalNo, node.getVehcile().sTerminalNo));
				list.add(new VehMenu(R.string.veh7_TaxiNo, node.getVehcile().TaxiNo));
				
				String dxTemp = node.getVehcile().TaxiNo.toString();
				// For example, a TaxiNo containing "GPRS_M6" gives type A; an empty TaxiNo gives
				// type B.
				if (dxTemp.contains("GPRS_A6") || dxTemp.contains("GPRS_A08") || dxTemp.contains("GPRS_M6")) {
					terminType = "A";
				} else {
					terminType = "B";
				}
				list.add(new VehMenu(R.string.veh8_sSim, node.getVehcile().sSim));
				list.add(new VehMenu(R.string.veh9_sIpAddress, node.getVehcile().sIpAddress));
				
			}
		}
	}
	
	//最新中心数据
	void setVehCenterDataSouce() {
		if (node != null) {
			if (!node.isTeam) {
				// Lookup order: the node's own position, then the model's center data keyed by the
				// vehicle IP, then an empty Position_Center, so the section is always built for
				// vehicles.
				Position_Center pc = node.getPc();
				if (pc == null) {
					FieldSet_Center fc = souceModel.center_data.get(node.getVehcile().sIpAddress);
					if (fc != null) {
						pc = ((Position_Center) fc.FieldContext);
					}
				}
				if (pc == null) {
					pc = new Position_Center();
				}
				if (pc != null) {
					sectionTitleSouce.put(list.size(), getString(R.string.centerdata_info));
					list.add(new VehMenu(0, ""));
					list.add(new VehMenu(R.string.bean_lat, pc.lat+""));
					list.add(new VehMenu(R.string.bean_lon, pc.lon+""));
					list.add(new VehMenu(R.string.bean_speed, pc.getSpeed(this)));
					list.add(new VehMenu(R.string.bean_direction, pc.getDir(this)));
					list.add(new VehMenu(R.string.bean_mileage, pc.getMile(this)));
					list.add(new VehMenu(R.string.bean_state_online, pc.isOnline() ? getString(R.string.bean_state_online_true): getString(R.string.bean_state_online_false)));
					list.add(new VehMenu(R.string.bean_state_position, pc.getState()));
					// The voltage and battery rows appear only when non-empty, which shifts the
					// rows after them; that is why the state row's index is recorded just before
					// it is added.
					if (!"".equals(pc.votage)) {
						list.add(new VehMenu(R.string.bean_state_votege, pc.votage));
					}
					if (!"".equals(pc.battery)) {
						list.add(new VehMenu(R.string.bean_state_battety, pc.battery));
					}
					
					// In the example above, with neither optional row the state row is 23; with
					// both it is 25.
					centerStateRow = list.size();
					list.add(new VehMenu(R.string.bean_state_veh, pc.getVeh_State()));
					list.add(new VehMenu(R.string.bean_state_warn, pc.getWarn_State()));
					list.add(new VehMenu(R.string.bean_state_state, pc.getPosition_what(this)));
					list.add(new VehMenu(R.string.bean_time, pc.getTime()));
				}
			}
		}
	}
	
	//历史数据
		void setVehHistoryDataSouce() {
			if (node != null) {
				if (!node.isTeam) {
					// The section appears only when the model holds a history bean; its rows are
					// read from that bean, not from the node.
					HistoryBean historyBean = souceModel.history_Bean;
					if (historyBean != null) {
						sectionTitleSouce.put(list.size(), getString(R.string.main_history));
						list.add(new VehMenu(0, ""));
						list.add(new VehMenu(R.string.bean_lat, historyBean.his_latitude+""));
						list.add(new VehMenu(R.string.bean_lon, historyBean.his_longitude+""));
						list.add(new VehMenu(R.string.bean_speed, historyBean.getSpeed(this)));
						list.add(new VehMenu(R.string.bean_direction, historyBean.getHis_dir(this)));
						list.add(new VehMenu(R.string.bean_mileage, historyBean.getMile(this)));
						list.add(new VehMenu(R.string.bean_state_position, historyBean.getHis_Posi(this)));
						list.add(new VehMenu(R.string.bean_state_veh, historyBean.his_state));
						list.add(new VehMenu(R.string.bean_state_warn, historyBean.getWarn(this)));
						list.add(new VehMenu(R.string.bean_time, historyBean.his_date));
					}
				}
			}
		}

	//点击电话图标
	void showCallSelectDialog(final String tellNum) {
		// Confirming places the call and the neutral button just closes the dialog; both buttons
		// dismiss the dialog first.
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		dialogBuilder.setTitle(R.string.tishi).setMessage("拨打电话 "+tellNum).setPositiveButton(R.drawable.dialog_button_bg, R.string.queding, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL dials with no further prompt and requires the CALL_PHONE permission.
				Intent intent  = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tellNum));
				startActivity(intent);
			}
		}).setNeutralButton(R.drawable.dialog_button_bg, R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
}
