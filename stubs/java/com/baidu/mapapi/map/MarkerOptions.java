/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title = "";
	float anchorX = 0.5f, anchorY = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	/** Overlays are drawn in the order they are added. */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	/** The stand-in map is flat. */
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		marker.title = title;
		marker.anchorX = anchorX;
		marker.anchorY = anchorY;
		return marker;
	}
}
