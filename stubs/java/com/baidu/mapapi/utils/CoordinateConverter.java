/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts GPS (WGS-84) points to the map's BD-09 coordinates with the published conversion
 * formulas; GPS points outside China are left as they are by the GCJ-02 step.
 */
public class CoordinateConverter {
	static final double A = 6378245.0, EE = 0.00669342162296594323;

	public enum CoordType {
		GPS
	}

	LatLng point;

	/**
	 * The source type is ignored and every point is converted as GPS; the SDK also accepts other
	 * source types.
	 */
	public CoordinateConverter from(CoordType from) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		this.point = point;
		return this;
	}

	public LatLng convert() {
		LatLng gcj = wgsToGcj(point);
		double x = gcj.longitude, y = gcj.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	static LatLng wgsToGcj(LatLng p) {
		if (p.longitude < 72.004 || p.longitude > 137.8347 || p.latitude < 0.8293 || p.latitude > 55.8271)
			return p;
		double x = p.longitude - 105, y = p.latitude - 35;
		double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
				+ (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
				+ (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
		double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
				+ (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
				+ (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
		double radLat = p.latitude / 180 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = dLat * 180 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = dLon * 180 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(p.latitude + dLat, p.longitude + dLon);
	}
}
