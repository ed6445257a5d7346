/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** An icon at a point, turned by rotate degrees counter-clockwise. */
public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	float anchorX, anchorY, rotate;

	public void setRotate(float rotate) {
		this.rotate = rotate;
		map.view.invalidate();
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.view.invalidate();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
