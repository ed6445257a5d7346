/* Stand-in for the Baidu location SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
