/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

/** An overlay on the map. */
public class Overlay {
	BaiduMap map;

	public void remove() {
		map.overlays.remove(this);
		map.view.invalidate();
	}
}
