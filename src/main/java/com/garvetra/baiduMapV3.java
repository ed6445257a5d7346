/*
 * Shows the positions of the user's selected vehicles on a Baidu map and can follow one of them
 * live. Vehicle data comes from the application object: selectedVeh maps IP strings to TreeNode
 * entries, and center_data maps IPs to FieldSet_Center records whose FieldContext is a
 * Position_Center. The runnable and handler pair draws every selected vehicle through moveMap().
 * Tapping a marker parses the plate from its title and starts a reverse geocode for the info
 * panel. The trace button stores that plate, and real-time messages arriving at handler1 then flow
 * through AddVehicle(), ShowVehPosi() and trace(), which extend a red polyline. The popup list and
 * the device-location button give other ways to centre the map.
 */
package com.garvetra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.galravio.adapter.CenterVehdapter1;
import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.InitpopupWindow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for its own title, map-tool and info-panel views, so all of those
 * clicks arrive in onClick().
 */
public class baiduMapV3 extends Activity implements OnClickListener{
	private MapView mapView;//地图视图
	private TextView refresh;
	private BaiduMap baiduMap;//地图控制器
	private ImageView img;
	private Display display;
	private ImageView imageViewLocation;
	private ImageView imageViewTransport;
	private ImageView imageViewMapInfo;
	private BitmapDescriptor locationBitmap;
	private MarkerOptions markerOptions;
	private OverlayOptions drawLine;

	/**
	 * Scratch descriptor, reassigned for every marker icon that is built.
	 */
	BitmapDescriptor markerBitmap;
    private TextView map_trace,hidden,map_clean,map_info;
    private LinearLayout map_hidden;
    private List<TreeNode> sel_list;
    private CenterVehdapter1 adapter;
    /**
     * marker holds the most recent plate-label marker from moveMap() or trace(), and traceMarker
     * holds the car icon from trace(); trace() removes both before redrawing. pickedCar and
     * pickedPlate hold the two markers drawn for a popup pick.
     */
    private Marker marker,pickedCar,pickedPlate,traceMarker;
    /**
     * latLng is the last converted trace point; tappedPosition is the map position of the last
     * tapped marker and becomes the first point of a new trace.
     */
    private LatLng latLng,tappedPosition;
    /**
     * Shared scratch field: it first holds a bare plate and is then overwritten with the full
     * multi-line marker title.
     */
    private String name;
    private Position_Center pc = null;
    /**
     * Points of the trace polyline in map coordinates; trace() appends one point per accepted
     * update.
     */
    private List<LatLng> list = new ArrayList<LatLng>();
    TextOptions Text;
	private String ip = "";
    /**
     * Drawable chosen per vehicle: car by default, car_green when speed is non-zero, and car_red
     * when isWarn is set, because the warning check runs last and wins.
     */
    int icon;
	private LocationClient locationClient;

	/**
	 * Only the first location result after this is set draws the device marker and zooms the map;
	 * the location button sets it again.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	private MyLocationListenner myListener = new MyLocationListenner();
	private PopupWindow popupWindow;
	private InitpopupWindow init = new InitpopupWindow(this);
	/**
	 * True while a vehicle is followed; handler1 ignores real-time messages unless it is set.
	 */
	boolean trace=false;
	private SouceModel soucemodel;
	/**
	 * onCreate() schedules the initial draw only when isexcute is true; it is cleared on back, on
	 * the location button, on a popup pick and in onDestroy().
	 */
	public static boolean isexcute = false;
	/**
	 * Chooses the popup-pick branch that replaces pickedCar and pickedPlate instead of calling
	 * moveMap().
	 */
	public static boolean isexcute1 = false;
	private Handler handler1;
	private String tappedPlate = null,tracedPlate = null,tappedTitle=null,tracedTitle=null;
	/**
	 * Two geocoders are kept so that results are routed apart: mSearch answers marker taps through
	 * listener, and traceSearch answers traced updates through traceListener.
	 */
	private GeoCoder mSearch = null;
	private GeoCoder traceSearch = null;
	/**
	 * Heading of the traced vehicle, copied from its Position_Center before each trace() call.
	 */
	private int dir = 0;
	/**
	 * all makes the next handler pass clear the map before drawing; carflag decides whether
	 * moveMap() adds markers, and a popup pick clears it while the refresh button sets it again.
	 */
	private boolean all = false,carflag = true;

	//create searchListener
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
	    // Forward geocoding is never requested, so this callback does nothing.
	    public void onGetGeoCodeResult(GeoCodeResult result) {
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	        }
	    }

	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	        // On an error or an empty city, the panel keeps the "获取中..." placeholder that the
	        // marker tap wrote.
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR||result.getAddressDetail().city==null||result.getAddressDetail().city.length()<=0) {
	        } else {
	        	String province =result.getAddressDetail().province;
	        	String city = result.getAddressDetail().city;
	        	String district = result.getAddressDetail().district;
	        	String street = result.getAddressDetail().street;
	        	String streetNumber = result.getAddressDetail().streetNumber;
	        	String detailName = "";
	        	// Equal province and city names are printed once; for example, province "X", city
	        	// "X", district "D" and street "S" with number "1" give "XDS1" rather than
	        	// "XXDS1".
	        	if(province.equals(city)){
	        		detailName = city+district+street+streetNumber;
	        	}else{
	        		detailName = province+city+district+street+streetNumber;
	        	}
	        	// tappedTitle is the full title of the last tapped marker, set in the marker click
	        	// listener before this lookup was started.
	        	map_info.setText(tappedTitle+"\n"+"地址:"+detailName);
	        }
	    }
	};
	/**
	 * Same address formatting as listener, but the heading line is tracedTitle, so each traced
	 * update replaces the panel text.
	 */
	OnGetGeoCoderResultListener traceListener = new OnGetGeoCoderResultListener() {
	    public void onGetGeoCodeResult(GeoCodeResult result) {
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	        }
	    }

	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR||result.getAddressDetail().city==null||result.getAddressDetail().city.length()<=0) {
	        } else {
	        	String province =result.getAddressDetail().province;
	        	String city = result.getAddressDetail().city;
	        	String district = result.getAddressDetail().district;
	        	String street = result.getAddressDetail().street;
	        	String streetNumber = result.getAddressDetail().streetNumber;
	        	String detailName = "";
	        	if(province.equals(city)){
	        		detailName = city+district+street+streetNumber;
	        	}else{
	        		detailName = province+city+district+street+streetNumber;
	        	}
	        	// tracedTitle is the title of the traced vehicle, set in trace() before this lookup was
	        	// started.
	        	map_info.setText(tracedTitle+"\n"+"地址:"+detailName);
	        }
	    }
	};
	
	/**
	 * Posted with a 600 ms delay from onCreate() and from the refresh button; the message number
	 * is not examined by the handler.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Redraws every selected vehicle that has position data.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Rebuilt on each pass, so vehicles added to selectedVeh since the last pass are
			// included.
			sel_list = getCorrectLocation();
			for(int i=0;i<sel_list.size();i++){
				ip  = sel_list.get(i).getVehcile().sIpAddress;
				name = sel_list.get(i).getVehcile().sOwnerName;
				// Vehicles with no record in center_data are skipped silently.
				if(soucemodel.center_data.get(ip)!=null){
					pc  = (Position_Center) soucemodel.center_data.get(ip).FieldContext;
					icon=R.drawable.car;
					if(pc.speed!=0){
						icon=R.drawable.car_green;
					}
					if(pc.isWarn){
						icon=R.drawable.car_red;
					}
					// pos keeps the bare plate for the text label. name becomes the title whose
					// first line, "车牌号:" plus the plate, is split back apart when the marker is
					// tapped.
					String pos = name;
					name = "车牌号:"+name+"\n"+
							getResources().getString(R.string.bean_lon)+"："+pc.lon+"\n"+//经度
							getResources().getString(R.string.bean_lat)+"："+pc.lat+"\n"+//纬度
							getResources().getString(R.string.bean_direction)+"："+pc.getDir(baiduMapV3.this)+"\n"+//方向
							getResources().getString(R.string.bean_speed)+"："+pc.getSpeed(baiduMapV3.this)+"\n"+//速度
							getResources().getString(R.string.bean_mileage)+"："+pc.getMile(baiduMapV3.this)+"\n"+//里程
							getResources().getString(R.string.bean_state_online)+"："+//连接状态
							(pc.isOnline()?getResources().getString(R.string.bean_state_online_true):getResources().getString(R.string.bean_state_online_false))
							+"\n"+
							getResources().getString(R.string.bean_state_position)+"："+pc.getState()+"\n"+//定位状态
							getResources().getString(R.string.bean_state_veh)+"："+pc.getVeh_State()+"\n"+//车辆状态
							getResources().getString(R.string.bean_state_warn)+"："+pc.getWarn_State()+"\n"+//报警状态
							getResources().getString(R.string.bean_state_state)+"："+pc.getPosition_what(baiduMapV3.this)+"\n"+//状态状态
							getResources().getString(R.string.bean_time)+"："+pc.time;//时间
					// The map is cleared at most once per pass, before the first vehicle that has
					// data, and all is reset so later vehicles in the same loop are added on top.
					if(all){
						baiduMap.clear();
						all = false;
					}
					moveMap(pc.lat, pc.lon, icon,name,pos,pc.dir);
				}
			}
		}

	};
    /**
     * Wires the views, takes the shared model, and builds the two geocoders before any marker can
     * be tapped, because the tap listener uses mSearch at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		display = getWindowManager().getDefaultDisplay();
		// The application object is the shared SouceModel that holds selectedVeh and center_data.
		soucemodel = (SouceModel) getApplication();
		initWidget();
		// This initial list is the one that showSelectVehListPop() hands to its adapter if the
		// popup is opened before any redraw.
		sel_list = getCorrectLocation();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        traceSearch = GeoCoder.newInstance();
        traceSearch.setOnGetGeoCodeResultListener(traceListener);
        if(isexcute){
	        handler.postDelayed(runnable, 600);
	        refresh.setVisibility(View.VISIBLE);
        }
    }
	/**
	 * Looks up and wires the views, configures the location client without starting it (the
	 * location button starts it), and registers handler1 for real-time updates.
	 */
	private void initWidget() {
		img = (ImageView) findViewById(R.id.title__icon);
		img.setOnClickListener(this);

		imageViewLocation = (ImageView) findViewById(R.id.activity_map_location);
		imageViewLocation.setOnClickListener(this);

		imageViewTransport = (ImageView) findViewById(R.id.activity_map_transport);
		imageViewTransport.setOnClickListener(this);

		imageViewMapInfo = (ImageView) findViewById(R.id.activity_map_info);
		imageViewMapInfo.setOnClickListener(this);

		refresh =  (TextView) findViewById(R.id.fresh);
		refresh.setOnClickListener(this);
		
		map_trace = (TextView) findViewById(R.id.map_trace);
		map_trace.setOnClickListener(this);
		
		map_info =(TextView) findViewById(R.id.center_map_info);
		hidden = (TextView) findViewById(R.id.hidden);
		map_clean = (TextView) findViewById(R.id.map_clean);
		hidden.setOnClickListener(this);
		map_clean.setOnClickListener(this);
		
		map_hidden = (LinearLayout) findViewById(R.id.map_hidden);

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();


		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new location every 1000 ms, but only the first result after isFirstLoc is set
		// changes the map.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		
		// Receives real-time position records as message 109, whose obj is a FieldSet_Center, and
		// uses them only while trace is on.
		handler1=new Handler(){
			@Override
			public void handleMessage(Message msg){
					switch(msg.what){
							//定位刷新
							case 109: 
								if(trace){
									try {
									
										FieldSet_Center fs = (FieldSet_Center)msg.obj;
										if(fs==null)
											return;
										Position_Center pc = (Position_Center) fs.FieldContext;
										//查看选择集合中是否更新了定位信息
										TreeNode tn = soucemodel.selectedVeh.get(fs.ip.toString().trim());
										if(tn!=null){
											tn.pc=pc;
											// Refreshes every selected node from center_data, but
											// ShowVehPosi() draws only the vehicle whose plate
											// matches tracedPlate.
											AddVehicle();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									
								}
								break;
					}
					super.handleMessage(msg);
			}
			
		};
		//将类别为4的页面实时数据接口注册到handlerhelp中
		Handlerhelp.instance.saveHandler(4, handler1);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Tears down in an order that stops new input before the map goes away: location updates, the
	 * geocoders, the real-time handler registration and any pending redraw all end before the
	 * MapView is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(sel_list!=null){
			sel_list.clear();
			sel_list=null;
		}
		isexcute = false;
		isexcute1 = false;
		locationClient.stop();
		mSearch.destroy();
		traceSearch.destroy();
		Handlerhelp.instance.removeHandler(4);
		handler.removeCallbacks(runnable);
		mapView.onDestroy();
		// MyLocationListenner checks this field and returns when it is null, so location results
		// arriving late are dropped.
		mapView = null;
		super.onDestroy();
	}


	/**
	 * The first four ids are tested with separate ifs and the rest with an else-if chain; each id
	 * matches at most one branch.
	 */
	@Override
	public void onClick(View v) {
		// Refresh leaves trace mode and arranges a full redraw: all makes the handler clear the
		// map first, and carflag lets moveMap() add markers again.
		if(v.getId()==R.id.fresh){
			refresh.setVisibility(View.GONE);
			trace = false;
			all = true;
			handler.postDelayed(runnable, 600);
			carflag = true;
			tracedPlate="";
			map_trace.setText("跟踪");
		}
		// Toggles following the vehicle of the last tapped marker.
		if(v.getId()==R.id.map_trace){
			all = false;
			if(!trace){
				if(list!=null){
					list.clear();
				}
				// The polyline restarts with the tapped marker's position as its first point,
				// followed by the converted points that trace() appends.
				trace = true;
				 // Tracing starts from the position of the last tapped marker; tappedPosition is null if
				 // no marker has been tapped yet.
				list.add(tappedPosition);
				map_trace.setText("已跟踪");
				// tappedPlate holds the plate parsed from the last tapped marker; copying it to tracedPlate
				// selects that vehicle for tracing.
				tracedPlate = tappedPlate;
			}else{
				// Stops following; all is set so that the next redraw pass clears the old trace
				// from the map.
				tracedPlate="";
				if(list!=null){
					list.clear();
				}
				trace = false;
				all = true;
				map_trace.setText("跟踪");
			}
		}
		// Removes every overlay, the trace polyline included, and hides the info panel;
		// tracedPlate keeps its value.
		if(v.getId()==R.id.map_clean){
			baiduMap.clear();
			trace = false;
			map_hidden.setVisibility(View.GONE);
		}
		if(v.getId()==R.id.hidden){
			map_hidden.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.title__icon) {
			isexcute = false;
			finish();
		} else if (v.getId() == R.id.activity_map_location) {
			isFirstLoc = true;
			isexcute = false;
			locationClient.start();
		} else if (v.getId() == R.id.activity_map_transport) {
			// Toggles the map's traffic layer and swaps the button image to match its new state.
			if (baiduMap.isTrafficEnabled()) {
				baiduMap.setTrafficEnabled(false);
				imageViewTransport
						.setBackgroundResource(R.drawable.btn_its_close);
			} else {
				baiduMap.setTrafficEnabled(true);
				imageViewTransport
						.setBackgroundResource(R.drawable.btn_its_open);
			}
		} else if (v.getId() == R.id.activity_map_info) {
			// The popup is offered only when at least one vehicle is selected.
			if (soucemodel.selectedVeh.isEmpty()) {
				Toast.makeText(this, R.string.map_center_novehselected,
						Toast.LENGTH_LONG).show();
			} else {
				showSelectVehListPop();
			}
		}
	}/**
	 *  可以将已初始化数据的车辆添加到地图
	 * */
	 public void AddVehicle(){
		// Walks selectedVeh by key, reads each vehicle's current record from center_data, and then
		// finds the node again through the record's own ip, so the key and fs.ip must match after
		// trimming.
		Hashtable<String,FieldSet_Center> center_data=soucemodel.getCenter_data();
		Iterator<String> ito = soucemodel.selectedVeh.keySet().iterator();
			for (;ito.hasNext();) {
				//根据车辆IP地址在全局位置数据中获取实时位置
				FieldSet_Center fs = center_data.get(ito.next().toString().trim());
				if(fs==null)
					continue;
				Position_Center pc = (Position_Center) fs.FieldContext;
				//查看选择集合中是否更新了定位信息
				TreeNode tn = soucemodel.selectedVeh.get(fs.ip.toString().trim());
				// Skips records without a matching node or without position data.
				if(tn==null||pc==null){
					continue;
				}
				tn.pc = pc;
				ShowVehPosi(tn);
			}
	}
	 /**
	  * 可以在地图显示车辆位置
	  * */
	 void ShowVehPosi(TreeNode veh){
			// Builds the display title for the traced vehicle and passes it to trace(); other
			// vehicles are ignored.
			if(veh==null){
				return;
			}
			// AddVehicle() stores the latest Position_Center in the node just before this call.
			Position_Center pc = veh.getPc();
			this.name = veh.getVehcile().sOwnerName;
			String pos = name;
			// Only the vehicle whose plate equals tracedPlate (set when tracing starts) is drawn; tracedPlate
			// must not be null here or equals() throws, which is why the refresh and untrace paths
			// set it to "" rather than null.
			if(tracedPlate.equals(name)){
				dir =veh.pc.dir;
				icon=R.drawable.car;
				if(pc.speed!=0){
					icon=R.drawable.car_green;
				}
				if(pc.isWarn){
					icon=R.drawable.car_red;
				}
					name = "车牌号:"+name+"\n"+
							getResources().getString(R.string.bean_lon)+"："+pc.lon+"\n"+//经度
							getResources().getString(R.string.bean_lat)+"："+pc.lat+"\n"+//纬度
							getResources().getString(R.string.bean_direction)+"："+pc.getDir(baiduMapV3.this)+"\n"+//方向
							getResources().getString(R.string.bean_speed)+"："+pc.getSpeed(baiduMapV3.this)+"\n"+//速度
							getResources().getString(R.string.bean_mileage)+"："+pc.getMile(baiduMapV3.this)+"\n"+//里程
							getResources().getString(R.string.bean_state_online)+"："+//连接状态
							(pc.isOnline()?getResources().getString(R.string.bean_state_online_true):getResources().getString(R.string.bean_state_online_false))
							+"\n"+
							getResources().getString(R.string.bean_state_position)+"："+pc.getState()+"\n"+//定位状态
							getResources().getString(R.string.bean_state_veh)+"："+pc.getVeh_State()+"\n"+//车辆状态
							getResources().getString(R.string.bean_state_warn)+"："+pc.getWarn_State()+"\n"+//报警状态
							getResources().getString(R.string.bean_state_state)+"："+pc.getPosition_what(baiduMapV3.this)+"\n"+//状态状态
							getResources().getString(R.string.bean_time)+"："+pc.time;//时间
				// dir is passed separately from the title so that trace() can rotate the markers.
				trace(pc.lat, pc.lon, icon,name,dir,pos);
			}
	}
	 /**
	  * Adds one point to the live trace. It converts the raw GPS position, appends it to list,
	  * replaces the previous car and label markers, draws the polyline through all points so far,
	  * asks for the address of the traced vehicle, and pans the map to the new point.
	  */
	 public void trace(double latitude,double longitude,int icon,String name,int dir,String pos){
		 // A latitude or longitude of exactly 0.0 is treated as having no position, and the update
		 // is dropped.
		 if(latitude==0.0||longitude==0.0){
				return;
			}
			latLng = new LatLng(latitude, longitude);
			//将GPS设备采集的原始GPS坐标转换成百度坐标  
			CoordinateConverter converter  = new CoordinateConverter();  
			converter.from(CoordType.GPS);
			converter.coord(latLng);
			latLng = converter.convert(); 
			list.add(latLng);
			if(marker!=null){
				marker.remove();
			}
			// the car icon of the previous fix goes too
			if(traceMarker!=null){
				traceMarker.remove();
			}
			// The icon is drawn as a TextView's background and rendered to a bitmap, so the marker
			// takes the drawable's own size.
			TextView view = new TextView(this);
			view.setBackgroundResource(icon);
			markerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
			markerOptions = new MarkerOptions().position(latLng).icon(markerBitmap).zIndex(12).title(name).anchor(0.5f, 0.5f);
			traceMarker =(Marker) baiduMap.addOverlay(markerOptions);
			// The heading is applied as 360-dir here, but below it is then set to dir on the label
			// marker; the car icon marker keeps 360-dir.
			traceMarker.setRotate(360-dir);
			
			TextView view1 = new TextView(this);
			// The three trailing line breaks push the plate text upward; with the marker anchored
			// at its centre, the plate shows above the car icon instead of covering it.
			view1.setText(pos+"\r\n\r\n\r\n");
			view1.setTextSize(12);
			view1.setTextColor(getResources().getColor(R.color.red));
			markerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view1));
			markerOptions = new MarkerOptions().position(latLng).icon(markerBitmap).zIndex(12).title(name).anchor(0.5f, 0.5f);
			marker =(Marker) baiduMap.addOverlay(markerOptions);
			marker.setRotate(360-dir);
			
			// Each call adds a new polyline through every point so far, drawn 5 pixels wide in red
			// with alpha 0xaa; earlier polylines are not removed here.
			drawLine = new PolylineOptions().width(5).color(0xaaFF0000).points(list); 
			baiduMap.addOverlay(drawLine);
			marker.setPosition(latLng);
			marker.setRotate(dir);
			// Only the traced vehicle triggers a reverse geocode; its result goes to traceListener,
			// which shows tracedTitle above the resolved address.
			if(tracedPlate.equals(pos)){
				tracedTitle = name;
				traceSearch.reverseGeoCode(new ReverseGeoCodeOption()
			     .location(latLng));
			}

		    // Panning on every update keeps the traced vehicle in view.
		    MapStatusUpdate u = MapStatusUpdateFactory .newLatLng(latLng);
		    baiduMap.animateMapStatus(u);
	 }
	 /**
	  * Renders a view that is not attached to a window: it measures with UNSPECIFIED specs so the
	  * view takes its natural size, lays it out at the origin, and returns its drawing cache as
	  * the bitmap.
	  */
	 public static Bitmap getBitmapFromView(View view) {
		 //销毁缓存
		    view.destroyDrawingCache();
		    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
		            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		    view.setDrawingCacheEnabled(true);
		    Bitmap bitmap = view.getDrawingCache(true);
		    return bitmap;
		}
 
	/**
	 * Draws a car icon and a plate label for one vehicle when carflag is set, always re-registers
	 * the marker tap handler, pans to the position and shows the refresh button.
	 */
	public void moveMap(double latitude,double longitude,int icon,String name,String pos,int dir) {
		// Positions with a zero latitude or longitude are skipped, so nothing is drawn or centred
		// for them.
		if(latitude==0.0||longitude==0.0){
			return;
		}
		LatLng latLng = new LatLng(latitude, longitude);
		//将GPS设备采集的原始GPS坐标转换成百度坐标  
		CoordinateConverter converter  = new CoordinateConverter();  
		converter.from(CoordType.GPS);
		converter.coord(latLng);
		latLng = converter.convert(); 
		// With carflag cleared, only the tap listener, the pan and the refresh button take effect.
		if(carflag){
			TextView view = new TextView(this);
			view.setBackgroundResource(icon);
			markerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
			markerOptions = new MarkerOptions().position(latLng).icon(markerBitmap).zIndex(12).title(name).anchor(0.5f, 0.5f);
			marker =(Marker) baiduMap.addOverlay(markerOptions);
			marker.setRotate(360-dir);
			
			TextView view1 = new TextView(this);
			view1.setText(pos+"\r\n\r\n\r\n");
			view1.setTextSize(12);
			view1.setTextColor(getResources().getColor(R.color.red));
			markerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view1));
			markerOptions = new MarkerOptions().position(latLng).icon(markerBitmap).zIndex(12).title(name).anchor(0.5f, 0.5f);
			// marker is overwritten with the label marker, so only the label is referenced
			// afterwards; both markers carry the same title.
			marker =(Marker) baiduMap.addOverlay(markerOptions);
			marker.setRotate(360-dir);
		}
		// Setting the listener again on each call replaces the previous one, and its behaviour
		// stays the same.
		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
		    public boolean onMarkerClick(Marker mk) {
		        //获得marker中的数据
		    	if(mk.getTitle()!=null&&!"".equals(mk.getTitle())){
		    		map_hidden.setVisibility(View.VISIBLE);
		    		map_info.setText(mk.getTitle()+"\n"+"地址:"+"获取中...");
		    		tappedPlate=mk.getTitle();
		    		tappedTitle=mk.getTitle();
		    		if(tappedPlate!=null){
		    			// Parses the plate from the first title line: "车牌号:ABC\n经度：…" splits on
		    			// the newline into "车牌号:ABC", then on the ASCII colon into "车牌号" and
		    			// "ABC", giving "ABC". The later lines use a full-width colon, but only
		    			// the first line is split.
		    			String[] detail = tappedPlate.split("\\n");
		    			detail = detail[0].split(":");
		    			tappedPlate=detail[1];
		    		}
		    		tappedPosition = mk.getPosition();
		            // The address arrives later in listener, which replaces the "获取中..."
		            // placeholder.
		            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
		            .location(tappedPosition));
		           // tappedPlate holds the plate of the tapped marker and tracedPlate the plate being traced; a
		           // match means this vehicle is already traced, so the button shows "已跟踪".
		           if(tappedPlate!=null&&tracedPlate!=null){
		        	   if(tappedPlate.equals(tracedPlate)){
		        		   map_trace.setText("已跟踪");
		        		   map_trace.setVisibility(View.VISIBLE);
		        	   }else{
		        		   map_trace.setText("跟踪");
		        		   map_trace.setVisibility(View.VISIBLE);
		        	   }
		           }
		    	}
		        return true;
		    }
		    
        });
	    MapStatusUpdate u =MapStatusUpdateFactory . newLatLng(latLng);
	    baiduMap.animateMapStatus(u);
	    refresh.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds the vehicle list popup on the first call and toggles it on later calls: it shows the
	 * popup when it is hidden and dismisses it when it is shown.
	 */
	void showSelectVehListPop() {
		if (popupWindow == null) {
			// Inflated once; the close button, the list adapter and the item handler all stay
			// bound to this view.
			View vw = View.inflate(this, R.layout.vehlistpop, null);
			popupWindow = init.initPopup(vw);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

			{
				Button b = (Button) vw.findViewById(R.id.vehlistpop_close);
				b.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				});
			}
			{
				ListView lv = (ListView) vw.findViewById(R.id.vehlistpop_list);
				// The adapter receives whatever sel_list held when the popup was first built.
				adapter = new CenterVehdapter1(this, display, sel_list);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						String ip = sel_list.get(position).getVehcile().sIpAddress;
						String name = sel_list.get(position).getVehcile().sOwnerName;
						// A picked vehicle with no record in center_data only produces a toast.
						if(soucemodel.center_data.get(ip)!=null){
							Position_Center pc = (Position_Center) soucemodel.center_data.get(ip).FieldContext;
							popupWindow.dismiss();
							// Same icon rule as the redraw handler: warning beats moving, and
							// moving beats idle.
							isexcute = false;
							icon=R.drawable.car;
							if(pc.speed!=0){
								icon=R.drawable.car_green;
							}
							if(pc.isWarn){
								icon=R.drawable.car_red;
							}
							String sstate="";
							String pos =name;
							name = "车牌号:"+name+"\n"+
									getResources().getString(R.string.bean_lon)+"："+pc.lon+"\n"+//经度
									getResources().getString(R.string.bean_lat)+"："+pc.lat+"\n"+//纬度
									getResources().getString(R.string.bean_direction)+"："+pc.getDir(baiduMapV3.this)+"\n"+//方向
									getResources().getString(R.string.bean_speed)+"："+pc.getSpeed(baiduMapV3.this)+"\n"+//速度
									getResources().getString(R.string.bean_mileage)+"："+pc.getMile(baiduMapV3.this)+"\n"+//里程
									getResources().getString(R.string.bean_state_online)+"："+//连接状态
									(pc.isOnline()?getResources().getString(R.string.bean_state_online_true):getResources().getString(R.string.bean_state_online_false))
									+"\n"+
									getResources().getString(R.string.bean_state_position)+"："+pc.getState()+"\n"+//定位状态
									getResources().getString(R.string.bean_state_veh)+"："+pc.getVeh_State()+"\n"+//车辆状态
									getResources().getString(R.string.bean_state_warn)+"："+pc.getWarn_State()+"\n"+//报警状态
									getResources().getString(R.string.bean_state_state)+"："+pc.getPosition_what(baiduMapV3.this)+"\n"+//状态状态
									getResources().getString(R.string.bean_time)+"："+pc.time+sstate;//时间
							// Cleared before the branches below, so the moveMap() call in the else
							// branch adds no markers; it only pans the map and re-registers the
							// tap listener.
							carflag = false;
							map_hidden.setVisibility(View.GONE);
							// When isexcute1 is set, the picked vehicle's markers replace the
							// previous pick (pickedCar and pickedPlate) instead of being drawn through
							// moveMap().
							if(isexcute1){
				        		// Only the previous pick's markers are removed, so markers from
				        		// other paths stay on the map.
				        		if(pickedCar!=null){
									pickedCar.remove();
								}
				        		// Converted from GPS as in moveMap() and trace().
				        		LatLng latLng = new LatLng(pc.lat, pc.lon);
				        		CoordinateConverter converter  = new CoordinateConverter();
				        		converter.from(CoordType.GPS);
				        		converter.coord(latLng);
				        		latLng = converter.convert();
				        		TextView view = new TextView(baiduMapV3.this);
								view.setBackgroundResource(icon);
								markerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
								markerOptions = new MarkerOptions().position(latLng).icon(markerBitmap).zIndex(12).title(name).anchor(0.5f, 0.5f);
								pickedCar =(Marker) baiduMap.addOverlay(markerOptions);
								if(pickedPlate!=null){
									pickedPlate.remove();
								}
								TextView view1 = new TextView(baiduMapV3.this);
								// Unlike moveMap(), this label has no trailing line breaks, so the
								// plate text is centred on the car icon.
								view1.setText(pos);
								view1.setTextSize(12);
								view1.setTextColor(getResources().getColor(R.color.red));
								markerBitmap = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view1));
								markerOptions = new MarkerOptions().position(latLng).icon(markerBitmap).zIndex(12).title(name).anchor(0.5f, 0.5f);
								pickedPlate =(Marker) baiduMap.addOverlay(markerOptions);
							    // Same tap behaviour as in moveMap(), so taps on the picked
							    // markers also fill the info panel and the trace button.
							    baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
							        public boolean onMarkerClick(Marker mk) {
							        	if(mk.getTitle()!=null&&!"".equals(mk.getTitle())){
								    		map_hidden.setVisibility(View.VISIBLE);
								    		map_info.setText(mk.getTitle()+"\n"+"地址:"+"获取中...");
								    		tappedPlate=mk.getTitle();
								    		tappedTitle=mk.getTitle();
								    		if(tappedPlate!=null){
								    			String[] detail = tappedPlate.split("\\n");
								    			detail = detail[0].split(":");
								    			tappedPlate=detail[1];
								    		}
								    		tappedPosition = mk.getPosition();
								            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								            .location(tappedPosition));
								           if(tappedPlate!=null&&tracedPlate!=null){
								        	   if(tappedPlate.equals(tracedPlate)){
								        		   map_trace.setText("已跟踪");
								        		   map_trace.setVisibility(View.VISIBLE);
								        	   }else{
								        		   map_trace.setText("跟踪");
								        		   map_trace.setVisibility(View.VISIBLE);
								        	   }
								           }
								    	}
								        return true;
							        }
							    });
							    // Centres the pick at zoom level 12, the same level used for the
							    // device location.
							    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 12);
							    baiduMap.animateMapStatus(u);
							}else{
								moveMap(pc.lat, pc.lon, icon,name,pos,pc.dir);
							}
						
						}else{
							Toast.makeText(baiduMapV3.this, R.string.map_center_novehposition,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				});
				
			}
			popupWindow.showAtLocation(mapView, Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if(popupWindow!=null&&!popupWindow.isShowing()){
			popupWindow.showAtLocation(mapView, Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			popupWindow.dismiss();
		}
	}

	
	/**
	 * Returns a new list holding every node in selectedVeh, in the map's iteration order,
	 * including nodes that have no position yet.
	 */
	List<TreeNode> getCorrectLocation() {
		Iterator<TreeNode> ite = soucemodel.selectedVeh.values().iterator();
		List<TreeNode> listNode = new ArrayList<TreeNode>();
		while (ite.hasNext()) {
			TreeNode node = ite.next();
			Position_Center pc = node.pc;
			if (pc != null) {
				node.pc=pc;
			}
			listNode.add(node);
		}
		return listNode;
	}
	/**
	 * 定位监听
	 * */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Point-of-interest callbacks are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Skips null results and results that arrive after onDestroy() has cleared mapView.
			if (location == null || baiduMapV3.this.mapView == null) {
				return;
			}
			// Only the first result after a start is used. The client was set to bd09ll, so its
			// coordinates go straight onto the map without the GPS conversion that vehicle
			// positions need. The client keeps reporting every second until onDestroy() stops it.
			if (isFirstLoc) {
				isFirstLoc = false;
				locationBitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_geo);
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				markerOptions = new MarkerOptions().position(latLng).icon(
						locationBitmap);
				baiduMap.addOverlay(markerOptions);
				MapStatusUpdate u = MapStatusUpdateFactory .newLatLngZoom(latLng,12);
			    baiduMap.animateMapStatus(u);
			}
		}

	}
}
