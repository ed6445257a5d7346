/* Stand-in for the Baidu location SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * In place of the device's location: after start() it reports the position of the system property
 * baidu.location ("lat,lon", default 22.5431,114.0579) to the listener every scanSpan ms, until stop().
 */
public class LocationClient {
	final Handler handler = new Handler(Looper.getMainLooper());
	BDLocationListener listener;
	LocationClientOption option = new LocationClientOption();
	boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				String[] p = System.getProperty("baidu.location", "22.5431,114.0579").split(",");
				BDLocation location = new BDLocation();
				location.latitude = Double.parseDouble(p[0].trim());
				location.longitude = Double.parseDouble(p[1].trim());
				listener.onReceiveLocation(location);
				handler.postDelayed(this, option.scanSpan);
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}
}
