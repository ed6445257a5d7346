/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map's state: overlays, centre, zoom, traffic layer and the marker click listener. */
public class BaiduMap {
	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	boolean traffic, myLocation;
	OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The stand-in moves at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			center = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
		view.invalidate();
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public void setTrafficEnabled(boolean traffic) {
		this.traffic = traffic;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean myLocation) {
		this.myLocation = myLocation;
	}
}
