/*
 * Reads back what the app drew on a MapView by walking its map's overlay list. Markers and
 * polyline point lists are filtered out in overlay order, and the centre is read directly from the
 * map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Lets the tests see what the app put on the stand-in map. */
public class MapProbe {

	public static List<Marker> markers(MapView view) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : view.map.overlays) {
			if (overlay instanceof Marker)
				markers.add((Marker) overlay);
		}
		return markers;
	}

	public static List<List<LatLng>> lines(MapView view) {
		List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
		for (Overlay overlay : view.map.overlays) {
			if (overlay instanceof Polyline)
				lines.add(((Polyline) overlay).points);
		}
		return lines;
	}

	public static LatLng center(MapView view) {
		return view.map.center;
	}
}
