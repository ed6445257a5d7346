/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng target) {
		MapStatusUpdate update = new MapStatusUpdate();
		update.target = target;
		return update;
	}

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		MapStatusUpdate update = newLatLng(target);
		update.zoom = zoom;
		return update;
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		MapStatusUpdate update = new MapStatusUpdate();
		update.zoom = zoom;
		return update;
	}
}
