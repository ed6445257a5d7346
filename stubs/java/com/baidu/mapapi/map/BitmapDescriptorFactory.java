/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		descriptor.bitmap = bitmap;
		return descriptor;
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		descriptor.resourceId = resourceId;
		return descriptor;
	}
}
