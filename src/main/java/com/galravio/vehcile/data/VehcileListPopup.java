/*
 * Shows a popup list for walking down a tree of teams and vehicles and picking one vehicle. The
 * list starts from the application model's root nodes; when those are empty it starts blank and is
 * filled either from the model's vehicle set or by an asynchronous loader that appends nodes as
 * they arrive. Tapping a team saves the current list and scroll position on two parallel stacks
 * and shows the team's children and sub-teams. The close button pops one level, or dismisses the
 * popup once the stacks are empty. Tapping a vehicle stores it in the model, passes it to the
 * caller's callback and dismisses the popup.
 */
package com.galravio.vehcile.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.main.anim.MyAnimationUnit;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.VehListLoadCallback;
import com.galravio.vehcile.VehcileListAdapter;
import com.galravio.vehcile.bean.Vehcile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：车辆树结构数据<br>
 */
public class VehcileListPopup {

	/**
	 * First visible row, updated only when scrolling stops; saved when entering a team so going
	 * back returns there.
	 */
	int currpositon;

	Context context;
	Display dis;
	AlertDialog mDialog;
	VehcileListAdapter adapter;
	ListView listView;
	PopupWindow pw;

	/**
	 * Parallel stack of scroll positions, one per entry in currentList; both are pushed and popped
	 * together.
	 */
	List<Integer> currListPosition = new ArrayList<Integer>();
	/**
	 * Stack of parent lists, created in initPopup, so it exists only after the popup is first
	 * built.
	 */
	List<List<TreeNode>> currentList;
	SouceModel souceModel;

	VehListLoadCallback vehcall;

	// 选中一辆车的结果回调
	public interface VehcileListPopInterface {
		public void callback(TreeNode node);
	}

	VehcileListPopInterface callback;

	public VehcileListPopup(Context context, Display dis) {
		this.context = context;
		this.dis = dis;
		// The application object is the shared SouceModel, which holds the root tree, the login
		// mode and the selected node.
		souceModel = (SouceModel) (context.getApplicationContext());
	}

	public void showVehcileListPopup(View view,
			VehcileListPopInterface callback) {
		// The callback is replaced on every call, so the latest caller receives the selection.
		this.callback = callback;
		// Toggles the popup: it is built and shown on first use, reshown when hidden, and
		// dismissed when already showing.
		if (pw == null) {
			pw = initPopup();
			pw.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 2, 2);
		} else if (!pw.isShowing()) {
			pw.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 2, 2);
		} else {
			pw.dismiss();
		}
	}

	public PopupWindow initPopup() {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.vehlistpop, null);
		PopupWindow pw1 = new PopupWindow(context);
		pw1.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Height is three quarters of the display height, e.g. a 1280 px display gives 960 px.
		pw1.setHeight(dis.getHeight() * 3 / 4);
		pw1.setAnimationStyle(R.style.PopupWindowAnimation);
		pw1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wb_bg_messagebubble_green_across));
		pw1.setContentView(view);
		pw1.setTouchable(true);
		pw1.setFocusable(true);
		pw1.update();
		
		Button backButton = (Button) view.findViewById(R.id.vehlistpop_close);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back_parrent();
			}
		});
		listView = (ListView) view.findViewById(R.id.vehlistpop_list);
		// Type 0 shows the existing root tree; type 1 starts from an empty list that setAdapter
		// fills itself.
		if (souceModel.vehcileRootList != null && souceModel.vehcileRootList.size()>0) {
			setAdapter(souceModel.vehcileRootList, 0);
		} else {
			List<TreeNode> listNode = new ArrayList<TreeNode>();
			setAdapter(listNode, 1);
		}
		currentList = new ArrayList<List<TreeNode>>();
		// 集团
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TreeNode node = adapter.getItem(arg2);
				if (node != null && node.isTeam) {// 选中集团
					// The list being left and its scroll position are saved first, so back_parrent
					// can restore both.
					currentList.add(adapter.listNode);
					currListPosition.add(Integer.valueOf(currpositon));
					List<TreeNode> listNode = new ArrayList<TreeNode>();
					// Child nodes come first, then sub-teams.
					listNode.addAll(node.getChildren());
					listNode.addAll(node.getTeamList());
					adapter.listNode = listNode;
					adapter.notifyDataSetChanged();
					listView.startAnimation(MyAnimationUnit.instance
							.getAnimation(context, R.anim.in_from_right, null));
					if (!adapter.listNode.isEmpty()) {
						listView.setSelection(0);
					}
					currpositon = 0; // the new list starts at its top
				} else {// 选中车辆
					// A node that is not a team becomes the model's selected node before the
					// callback runs; then the popup closes.
					souceModel.node = node;
					callback.callback(node);
					pw.dismiss();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is recorded only once scrolling settles, so values from the middle
				// of a fling are never stored.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return pw1;
	}
	
	
	
	
	
	/**
	 * Builds a fresh adapter over listNode with checkboxes hidden. For type 1, vehicle logins wrap
	 * each vehicle of the model's vehicle set in a non-team TreeNode and append it. Other logins
	 * fill the list through vehListLoad. Type 0 leaves the list as given.
	 */
	void setAdapter(List<TreeNode> listNode, int type) {
		adapter = new VehcileListAdapter(context, listNode);
		listView.setAdapter(adapter);
		adapter.isCheckBoxVisibility = false;
		if (type == 1) {
			if (souceModel.isLoginByVeh) {
				TreeNode node;
				Iterator ito = souceModel.GetVehSet().values().iterator();
				while (ito.hasNext()) {
					Vehcile vehcile = (Vehcile) ito.next();
					node = new TreeNode(vehcile);
					node.isTeam = false;
					if (adapter != null && node != null) {
						adapter.listNode.add(node);
						adapter.notifyDataSetChanged();
						closeRoundProcessDialog();
					}
				}
			} else {
				vehListLoad();
			}
		}
	}

	
	/**
	 * Shows the loading dialog, then appends each node the loader delivers to the adapter's
	 * current list. The dialog closes when the loader reports it is done.
	 */
	void vehListLoad() {
		showRoundProcessDialog();
		vehcall = new VehListLoadCallback(context);
		vehcall.VehListLoad( new VehListLoadCallback.VehListInterface() {
			
			@Override
			public void callBack(TreeNode node) {
				if (adapter != null && node != null) {
					adapter.listNode.add(node);
					adapter.notifyDataSetChanged();	
				}
			}
			
			@Override
			public void callLoadOver() {
				closeRoundProcessDialog();
			}
		});
	}
	
	
	
	
	/**
	 * Pops one level by restoring the last saved list and its scroll position, e.g. entering a
	 * team from row 7 and going back selects row 7 again. When there is nothing to pop, the popup
	 * is dismissed.
	 */
	void back_parrent() {
		int size = currentList.size();
		if (size > 0) {
			List<TreeNode> list = currentList.get(size-1);
			currentList.remove(size-1);
			adapter.listNode = list;
			adapter.notifyDataSetChanged();
			listView.startAnimation(MyAnimationUnit.instance.getAnimation(context, R.anim.out_to_left, null));
			int positionSize = currListPosition.get(size-1).intValue();
			listView.setSelection(positionSize);
			currpositon = positionSize;
			currListPosition.remove(size-1);
			
		} else {
			pw.dismiss();
		}
	}

	
	// **********************提示弹出框********************************************
	public void showRoundProcessDialog() {
		// Home and Search are swallowed while loading; every other key, Back included, falls
		// through to default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The content is set after show(), because AlertDialog installs its own layout when it is
		// first shown.
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	/**
	 * 关闭提示
	 */
	public void closeRoundProcessDialog() {
		// Does nothing when no dialog exists or it is already hidden, so it can be called once per
		// added vehicle.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} 
	}
	// **********************提示弹出框********************************************
}
