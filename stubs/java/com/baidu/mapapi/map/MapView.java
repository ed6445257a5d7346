/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain view in place of the SDK's map renderer: it draws the overlays on a blank ground
 * (Web Mercator around the map's centre) and hands a tap on a marker to the click listener.
 */
public class MapView extends View {
	final BaiduMap map = new BaiduMap(this);
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here, whereas the SDK's MapView pauses its map rendering; onResume is likewise empty.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.overlays.clear();
	}

	/** Screen position of a point. */
	float[] toScreen(LatLng point) {
		double scale = 256 * Math.pow(2, map.zoom);
		return new float[] { (float) ((x(point) - x(map.center)) * scale + getWidth() / 2f),
				(float) ((y(point) - y(map.center)) * scale + getHeight() / 2f) };
	}

	static double x(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	static double y(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Where a marker's icon lies on the screen. */
	RectF bounds(Marker marker) {
		Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap(getContext());
		float w = bitmap == null ? 24 : bitmap.getWidth(), h = bitmap == null ? 24 : bitmap.getHeight();
		float[] p = toScreen(marker.position);
		return new RectF(p[0] - marker.anchorX * w, p[1] - marker.anchorY * h, p[0] + (1 - marker.anchorX) * w, p[1] + (1 - marker.anchorY) * h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.traffic ? 0xFFE3F2E1 : 0xFFF2EFE9);
		paint.setStyle(Paint.Style.STROKE);
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					float[] p = toScreen(line.points.get(i));
					if (i == 0)
						path.moveTo(p[0], p[1]);
					else
						path.lineTo(p[0], p[1]);
				}
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				canvas.drawPath(path, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap(getContext());
				RectF r = bounds(marker);
				canvas.save();
				canvas.rotate(-marker.rotate, r.centerX(), r.centerY());
				if (bitmap != null)
					canvas.drawBitmap(bitmap, r.left, r.top, paint);
				else
					canvas.drawOval(r, paint);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			for (int i = map.overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = map.overlays.get(i);
				if (overlay instanceof Marker && bounds((Marker) overlay).contains(event.getX(), event.getY()))
					return map.markerClickListener.onMarkerClick((Marker) overlay);
			}
		}
		// Every touch is consumed, but this view neither pans nor zooms on gestures as the SDK's
		// map view does.
		return true;
	}
}
