/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a bitmap, or a drawable resource decoded when drawn. */
public class BitmapDescriptor {
	Bitmap bitmap;
	int resourceId;

	Bitmap getBitmap(Context context) {
		if (bitmap == null && resourceId != 0)
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		return bitmap;
	}
}
