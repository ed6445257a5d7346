/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A new centre and/or zoom level (null where unchanged). */
public class MapStatusUpdate {
	LatLng target;
	Float zoom;
}
