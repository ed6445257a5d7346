/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay draws. */
public abstract class OverlayOptions {
	abstract Overlay create(BaiduMap map);
}
