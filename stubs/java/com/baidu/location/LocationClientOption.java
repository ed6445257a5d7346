/* Stand-in for the Baidu location SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 1000;

	/** The stand-in's position needs no GPS. */
	public void setOpenGps(boolean openGps) {
	}

	/** The position setting is given in the map's coordinates (bd09ll). */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
