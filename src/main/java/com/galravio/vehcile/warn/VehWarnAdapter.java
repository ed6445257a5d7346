/*
 * Feeds a ListView with vehicle alarm records and opens a vehicle's detail screen when a row's
 * icon is tapped. When type is 1, rows come from the application's warn data, keeping only alarmed
 * records whose trimmed ip matches a known vehicle. Otherwise rows arrive one at a time through
 * addData or addQueryData. For two device models, the antenna-open and antenna-short tokens are
 * stripped from warn_State, which rewrites the shared record itself. Each row finds its vehicle by
 * ip for type 1 and by vehId for type 2, for both the row text and the click.
 */
package com.galravio.vehcile.warn;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.data.VehcileData;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class VehWarnAdapter extends BaseAdapter {
	/**
	 * Holds the views of the row being bound. getView sets it before setText reads it, so setText
	 * only works when called from getView.
	 */
	ViewHolder holder;
	Context context;
	SouceModel souceModel;
	Hashtable<String, Vehcile> vehSet;
	public List<Position_Center> list;
	VehcileData vd;
	/**记录ImageView that 是否被点下**/
	public HashMap<Integer, Boolean> hmOnclick;
	/**数据来源：1：报警数据  2：报警查询所获得的车辆报警内容**/
	public int type = 0;
	
	/**
	 * Type 1 fills the list at once from warn data. Type 2 starts empty and waits for
	 * addQueryData.
	 */
	public VehWarnAdapter(Context con ,int t){
		context = con;
		type = t;
		list = new ArrayList<Position_Center>();
		souceModel = (SouceModel) con.getApplicationContext();
		vehSet = souceModel.GetVehSet();
		hmOnclick = new HashMap<Integer, Boolean>();
		vd = new VehcileData(con,souceModel.TeamSet, vehSet);
		if(type== 1)
		    setData();
	}
	
	/**为ListView 添加 item 数据**/
	void setData(){
		// Each kept record calls notifyDataSetChanged, so a full load refreshes the view once per
		// row.
		Iterator<FieldSet_Center> ito = souceModel.getWarn_Data().values().iterator();
		while(ito.hasNext()){
			Position_Center pc = (Position_Center) ito.next().FieldContext;
			if(pc!=null&& pc.isWarn&& vehSet.containsKey(pc.ip.trim())){
				Vehcile ve = vehSet.get(pc.ip.trim());
				String veType = ve.getTaxiNo();
					if(veType.equals("GPRS_A5型")|| veType.equals("GPRS_A5B型")){
						// Splitting on single spaces and rejoining leaves a trailing space, e.g.
						// "A GPS天线开路 B" becomes "A B ". Unlike addData, the record is kept even
						// when no token remains.
						String [] str = pc.warn_State.split(" ");
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < str.length; i++) {
							if(!str[i].equals("GPS天线开路")&& !str[i].equals("GPS天线短路"))
							sb.append(str[i]+" ");
						}
						pc.warn_State = sb.toString();
						list.add(pc);
						notifyDataSetChanged();
					}else{
						list.add(pc);  
						notifyDataSetChanged();
					}
			}
		}
	}
	/**添加当前一条数据到list中：在有报警信息到来时**/
	public void addData(Position_Center pc){
		Vehcile ve = vehSet.get(pc.ip.trim());
		// A vehicle missing from the table gives an empty model name, so its record is added
		// unfiltered.
		String veType = ve == null ? "" : ve.getTaxiNo();
		// The two antenna states are dropped from warn_State as in setData, and the record is added
		// once, unless no token is kept.
		if(veType.equals("GPRS_A5型")|| veType.equals("GPRS_A5B型")){
			String [] str = pc.warn_State.split(" ");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < str.length; i++) {
				if(!str[i].equals("GPS天线开路")&& !str[i].equals("GPS天线短路")){
					sb.append(str[i]+" ");
				}
			}
			pc.warn_State = sb.toString();
			if(sb.length()>0){
				list.add(pc);
				notifyDataSetChanged();
			}
		}else{
			list.add(pc);
			notifyDataSetChanged();
		}
	}
	
	/**为报警查询中添加数据**/
	public void addQueryData(Position_Center pc){
		// Query results are added as given, with no filtering and no check that the vehicle is
		// known.
		list.add(pc);
		notifyDataSetChanged();
	}
	
	/**ture  two time are equal**/
	Boolean compareTime(String s, String e) {  
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date date1;  
        Date date2;  
        Boolean b = false;
        try {  
            date1 = df.parse(s);  
            date2 = df.parse(e);
            long mm = date2.getTime() - date1.getTime();  
            if(mm==0)  
                b =  true;  
        } catch (Exception e1) {  
            System.out.println("时间格式错误`");
        }
		return b;  
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when rows shift.
		return position;
	}

	/**显示界面**/
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context  
		              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		      convertView = inflater.inflate(R.layout.warn_list,null);  
		      holder.t1 = (TextView)convertView.findViewById(R.id.warn_list_t1);
		      holder.t2 = (TextView)convertView.findViewById(R.id.warn_list_t2);
		      holder.t3 = (TextView)convertView.findViewById(R.id.warn_list_t3);
		      holder.t4 = (TextView)convertView.findViewById(R.id.warn_list_t4);
		      holder.iv = (ImageView)convertView.findViewById(R.id.map_info_image);
		      convertView.setTag(holder);  
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//向holder 中存入数据
		setText(position);
		// A new listener is set on every bind, so a recycled row opens the vehicle at its current
		// position rather than the one it was first built for.
		holder.iv.setOnClickListener((new View.OnClickListener() { public void onClick(View v) {
			/**车辆点击后编辑出menu**/
			setOnclickToMenu(position);
		}}));
		return convertView;
	}
	
	/**the layout of look**/
	void setText(final int position){
		Vehcile vehcile = null;
		// Any type other than 1 or 2 finds no vehicle, and then none of the row's text views are
		// set.
		if(type== 1)
			vehcile = vehSet.get(list.get(position).ip.trim());
		else if(type== 2)
			vehcile = getVehcile(list.get(position).vehId);
		if(vehcile!=null){
			holder.t1.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "："+vehcile.sOwnerName);
			Boolean isOnclick = hmOnclick.get(position);
			// A missing entry counts as not clicked, so the SIM and position line stays hidden by
			// default.
			if(isOnclick!=null&& isOnclick == true){
				holder.t4.setVisibility(View.VISIBLE);
				holder.t4.setText(context.getResources().getString(R.string.veh4_sTerminalNo) +"："+ vehcile.sSim
						+"\n"+context.getResources().getString(R.string.bean_state_latlon)+"："+list.get(position).lat+","+list.get(position).lon);
			}else
				holder.t4.setVisibility(View.GONE);
			holder.t2.setText(context.getResources().getString(R.string.bean_state_warn)+"："+list.get(position).warn_State);
			holder.t3.setText(context.getResources().getString(R.string.warn_time)+"："+list.get(position).getTime());
		}
	}
	
	/**根据vehId 获得车辆**/
	Vehcile getVehcile(int vehId){
		// Scans every vehicle in turn. The first with a matching id wins, and null means none
		// matched.
		Iterator<Vehcile> ito = vehSet.values().iterator();
		Vehcile vc;
		while(ito.hasNext()){
			vc= ito.next();
			if(vc.id== vehId)
				return vc;
		}
		return null;
	}
	
	 /**跳转到车辆信息界面**/
	 public void setOnclickToMenu(int position){
		 // The vehicle is looked up as setText does: by ip for type 1 rows, by vehId for type 2.
		 Vehcile vehcile = type== 2 ? getVehcile(list.get(position).vehId) : vehSet.get(list.get(position).ip.trim());
		 TreeNode node = new TreeNode(vehcile);
		 node.isTeam = false;
		 //在车队中找到该车辆的位置
		 node = vd.setVehTeam(vd.getTeamNode(), node);
		 /**传递最新的车辆信息**/
		 node.pc = list.get(position);
		 // The node is kept on the application model as well as passed as the intent extra.
		 souceModel.node = node;
		 Intent in = new Intent();
		 in.putExtra("TreeNode", node);
		 in.setClass(context, VehcileInfoActivity.class);
		 context.startActivity(in);
	 }

	 class ViewHolder{  
		TextView t1,t2,t3,t4;  
	    ImageView iv;  
	 }
}
