/*
 * Replays a recorded track on a Baidu map. onCreate reads the history records from the application
 * object, converts each point from GPS to the map's coordinates, and starts a self-repeating
 * runnable. On each tick while playback runs, the runnable messages the handler, which moves the
 * vehicle marker to the next point, draws the segment from the previous point and advances
 * playIndex. The play/pause, stop and setting buttons change isRun, playIndex and the static speed
 * that sets the tick interval. A popup lists the raw records; its position button clears the map
 * and centres it on one record.
 */
package com.galravio.history.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.banggu.R;
import com.galravio.history.HistoryBean;
import com.galravio.model.SouceModel;
import com.galravio.tool.InitpopupWindow;

import java.util.ArrayList;
import java.util.List;

public class histroryMap extends Activity implements View.OnClickListener{

	private BaiduMap baiduMap;
	private MapView mapView;
	/**
	 * Icon shared by the playback marker and by moveMap's marker.
	 */
	private BitmapDescriptor marketVehicle;
	private ImageView play_pause,data_sreach,setting,stop;
 	private Display dis;
 	private OverlayOptions overlayOptions;
	private 	MapStatusUpdate updateVehicle;
 	private Marker marker;
 	private List<HistoryBean> his_list;
 	
 	private SouceModel soucemodel;
 	private	PopupWindow pw;
	private TextView titleText	;
	private	ListView lv;
	private View vw;

	/**
	 * Sets the tick interval as 5000/speed ms, so the default 5 gives 1000 ms. The speed dialog
	 * only stores values from 1 to 10, giving intervals from 5000 ms down to 500 ms.
	 */
	public static int speed = 5;
	/**
	 * Overwritten by the adapter with the coordinates of the row it bound last.
	 */
	double lat,lng;
	
	/**
	 * Parallel to his_dir: index i in both comes from the same HistoryBean, and setVehiclePosition
	 * reads both with playIndex.
	 */
	private	List<LatLng> list = new ArrayList<LatLng>();
 	private	List<Integer> his_dir = new ArrayList<Integer>();
 	/**
 	 * Starts true, so playback begins as soon as the first tick arrives.
 	 */
 	private	boolean isRun = true;
 	/**
 	 * Index of the next point to show; the handler increments it after each display.
 	 */
 	private		int playIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vw=View.inflate(this, R.layout.map_bubble2, null);
		vw.setVisibility(View.GONE);	
		setContentView(R.layout.activity_histroy_map);
		dis=getWindowManager().getDefaultDisplay();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView=inflater.inflate(R.layout.vehlistpop, null);
		InitpopupWindow init=new InitpopupWindow(this.getApplicationContext());
		pw=init.initPopup(popupView);
		pw.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		// The width set on the next line replaces the WRAP_CONTENT above. On a 1920-pixel-high
		// display this gives 1280 high and 960 wide.
		pw.setHeight((int)(dis.getHeight()/1.5));
		pw.setWidth(dis.getHeight()/2);   
		pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.login_input));
		titleText=(TextView)popupView.findViewById(R.id.vehlistpop_title);
		lv=(ListView)popupView.findViewById(R.id.vehlistpop_list);
		// The application object holds history_list and node, which this screen and the popup
		// title read.
		soucemodel = (SouceModel)getApplicationContext();
		data_sreach  = (ImageView) findViewById(R.id.data_sreach);
		data_sreach.setOnClickListener(this);
		play_pause = (ImageView) findViewById(R.id.play_pause);
		play_pause.setOnClickListener(this);
		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		stop = (ImageView) findViewById(R.id.stop);
		stop.setOnClickListener(this);
		
		mapView = (MapView) findViewById(R.id.histroy_map);
		baiduMap = mapView.getMap();
		marketVehicle = BitmapDescriptorFactory.fromResource(R.drawable.car_green);
		if(list != null)
		{
			list.clear();
		}
		his_list = soucemodel.history_list;
		for(HistoryBean data : his_list)
		{
			 LatLng latLng = new LatLng(data.his_latitude, data.his_longitude);
			 //百度坐标转换
			CoordinateConverter converter  = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(latLng);
			latLng = converter.convert();
			list.add(latLng);
			his_dir.add(data.his_dir);
		}
		// 界面打开时即开始回放(isRun为true)
		handler.postDelayed(runnable, 100);
	}

	  
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		baiduMap.setMyLocationEnabled(false);
		handler.removeCallbacks(runnable);
		mapView.onDestroy();
		mapView=null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	 	if(v.getId() == R.id.data_sreach)
		{
	 		// initPopup returns the same pw and only rebinds its list adapter on each call.
	 		pw=initPopup(his_list);
	        pw.showAtLocation((View)data_sreach, Gravity.CENTER_HORIZONTAL, 10, 10);
		}
	 	if(v.getId() == R.id.setting)
	 	{
	 		setPlaySpeed();
	 	}
	 	if(v.getId() == R.id.play_pause)
	 	{
	 		if(!isRun)
	 		{
	 			isRun = true;
	 			// Any pending tick is removed before posting a new one, so only one tick chain
	 			// runs. Two chains would each show a point, doubling the replay rate.
	 			handler.removeCallbacks(runnable);
	 			handler.postDelayed(runnable, 100);
	 			play_pause.setImageResource(R.drawable.icon_pause_state);
	 		}
	 		else
	 		{
	 			// Pausing leaves the tick chain running; ticks keep rescheduling but send no
	 			// message.
	 			isRun = false;
	 			play_pause.setImageResource(R.drawable.icon_play_state);
	 		}
	 	}
	 	if(v.getId() == R.id.stop)
	 	{
	 		// Removing the chain and resetting to 0 means the next play press replays from the
	 		// first point. Markers and lines already drawn stay on the map.
	 		isRun = false;
	 		handler.removeCallbacks(runnable);
	 		playIndex = 0;
	 	}
	}
	 	Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Rescheduling comes before the isRun check, so the chain survives a pause. speed
				// is read on every tick, so a change applies from the next one. The division is on
				// ints: speed 3 gives 1666 ms.
				handler.postDelayed(this, 5000/speed);
				if(isRun)
				handler.sendEmptyMessage(1);
			}
		};
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch the map. The message number is ignored.
     */
    private	Handler handler = new Handler(){
			

			@Override
			public void handleMessage(Message msg) {
				setVehiclePosition();
				playIndex++;
			}
	 	};
	
	private void setVehiclePosition() {
		// Once every point has been shown, the tick loop is removed and the index goes back to -1,
		// which the handler's increment makes 0. The next play press then starts the replay from the
		// first point again.
		if(playIndex >= list.size())
		{
			handler.removeCallbacks(runnable);
			playIndex = -1;
		}
		else
		{
			// The previous marker is removed so only one vehicle marker shows at a time.
			if(marker != null){
				marker.remove();
				}
			overlayOptions = new MarkerOptions().position(list.get(playIndex)).icon(marketVehicle).perspective(false).zIndex(7);
			marker = (Marker)(baiduMap.addOverlay(overlayOptions));
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
			// From the second point on, the segment from the previous point is drawn and the
			// marker turned. subList(playIndex-1, playIndex+1) covers the previous point and
			// the current one; at playIndex 5 that is points 4 and 5.
			if(playIndex > 0)
			{
				List<LatLng> listTemp = list.subList(playIndex-1, playIndex+1);
			 	// Segments build up into the full trail. The colour is ARGB: semi-transparent red.
			 	OverlayOptions drawLine = new PolylineOptions().width(5).color(0xAAFF0000).points(listTemp);
			 	baiduMap.addOverlay(drawLine);
				marker.setPosition(list.get(playIndex));
				// For example, a recorded direction of 90 gives a rotation of 270.
				int angel = 360 - his_dir.get(playIndex);
				marker.setRotate(angel);
				// The camera only follows from the second point; for point 0 the zoom to 18 above
				// is the only map change.
				updateVehicle = MapStatusUpdateFactory.newLatLng(list.get(playIndex));
				baiduMap.animateMapStatus(updateVehicle);
			}
		}
	}


    /**
     * Opens a dialog whose seek bar runs from 0 to 10, starting at the current speed. speed is
     * written while the user drags, so the OK button only dismisses the dialog.
     */
    void setPlaySpeed()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	View roomView = LayoutInflater.from(this).inflate(R.layout.seekbar, null);
		dialog.setTitle("播放速度:");
		SeekBar see = (SeekBar)roomView.findViewById(R.id.seek);
		see.setMax(10);
		see.setProgress(speed);
		see.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			 
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if (fromUser) {
					// Progress 0 is stored as 1 so the divisor in the runnable is not zero; that
					// gives the slowest tick, 5000 ms.
					if(progress == 0)
					{
						speed = 1;
					}
					else
					{
						speed = progress;
					}
					
				}
			}
		});
		dialog.setView(roomView);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
    }
	 
	PopupWindow initPopup(List<HistoryBean> his_list)
	{
		 // The owner name goes in the title only when a node is selected and is not a team.
		 if(soucemodel.node!=null && !soucemodel.node.isTeam)
			{
				titleText.setText(getString(R.string.strAccInputLabel_1)+": "+soucemodel.node.getVehcile().sOwnerName);
			}
	        final MyHistoryInfoAdapter adapter = new  MyHistoryInfoAdapter(this,his_list);
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Tapping the expanded row collapses it (-1), and tapping another row expands
					// that one instead. So at most one row is expanded.
					if (adapter.index1 == arg2) {
						adapter.index1 = -1; 
						adapter.notifyDataSetChanged();
					} else {
						adapter.index1 = arg2;
						adapter.notifyDataSetChanged();
					}
				}
	        	
	        });
		
		
		return pw;
	}
	
	class MyHistoryInfoAdapter extends BaseAdapter
	{
		/**
		 * Position of the expanded row, or -1 when no row is expanded.
		 */
		int index1=-1;
		List<HistoryBean>list ;
		Context context;
		SouceModel souceModel;
		public MyHistoryInfoAdapter(Context context,List<HistoryBean>list)
		{
			this.list=list;
			this.context=context;
			souceModel=(SouceModel) context.getApplicationContext();
		}
		@Override
		public int getCount()
		{
			return list.size();
		}
	 
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
        ViewHolder holder ;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse the holder stored in their tag, so only new rows inflate the
			// layout.
			if (convertView == null)
			{
		    holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.map_info, null);
				holder.t1 = (TextView) convertView.findViewById(R.id.hismap_info_title);
				holder.iv1 = (ImageView) convertView.findViewById(R.id.hismap_info_position);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The expanded row shows the detail message with smaller text and a background. Other
			// rows show only the date, with the background cleared, because a recycled view may
			// carry the expanded style.
			if (index1 == position) {
				holder.t1.setTextSize(18);
				convertView.setBackgroundResource(R.drawable.rounded_corners_edit);
				// Reads the activity's his_list, the same list onClick passes into this adapter.
				holder.t1.setText(his_list.get(position).getHistoryBackMessage(context));
			} else {
				holder.t1.setTextSize(20);
				convertView.setBackgroundResource(0);
				holder.t1.setText(his_list.get(position).his_date);
			}
			lat = his_list.get(position).his_latitude;
			lng = his_list.get(position).his_longitude;
			// this row's position, not whichever row was bound last
			final double itemLat = lat;
			final double itemLng = lng;
			holder.iv1.setOnClickListener(new View.OnClickListener() {
				
 
				@Override
				public void onClick(View v) {
					
					if (baiduMap != null)
					{
						// clear also removes the playback marker and the drawn trail.
						baiduMap.clear();
					}
					// Passes the record's raw coordinates; moveMap converts them itself.
					moveMap(itemLat,itemLng,marketVehicle);
					pw.dismiss();
				}
			});
			return convertView;
		}
		
		 class ViewHolder
		{
			TextView t1;// 名称
			ImageView iv1;// 按钮

		}
	
		 
	}
	//全局移动到中心
	public void moveMap(double latitude,double longitude,BitmapDescriptor icon)
	{
		// A record whose latitude or longitude is exactly 0 is skipped: no marker is added and the
		// camera does not move.
		if (latitude != 0 && longitude != 0 && icon != null)
		{
			LatLng latLng = new LatLng(latitude, longitude);
			// converted from GPS as in onCreate, where the playback draws the same points
			CoordinateConverter converter  = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(latLng);
			latLng = converter.convert();
			OverlayOptions ooA = new MarkerOptions().position(latLng).icon(icon)
					.zIndex(13).anchor(0.5f, 0f);
			baiduMap.addOverlay(ooA);

			// Zoom 15 shows more area around the point than the playback's 18.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 15.0f);
			baiduMap.animateMapStatus(u);
		}
	}
	
	
	


	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The tick chain is removed before finishing, so no tick runs on a closing screen;
			// onDestroy removes it again.
			handler.removeCallbacks(runnable);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}


}
