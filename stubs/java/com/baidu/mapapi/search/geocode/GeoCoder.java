/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reverse geocoding in place of the SDK's web service: the nearest entry (within about 5 km) of a
 * place table file answers, on the main thread. The file is the system property baidu.places
 * (default stubs/data/places.txt); its lines (but those starting with #) are: lat, lon (map
 * coordinates), province, city, district, street, number, separated by tabs.
 */
public class GeoCoder {
	OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		double best = 0.05 * 0.05;
		String file = System.getProperty("baidu.places", "stubs/data/places.txt");
		// The place file is read on the calling thread, whereas the SDK sends the query over the
		// network.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t");
				if (f.length < 7 || line.startsWith("#"))
					continue;
				double dLat = Double.parseDouble(f[0]) - option.location.latitude;
				double dLon = Double.parseDouble(f[1]) - option.location.longitude;
				if (dLat * dLat + dLon * dLon <= best) {
					best = dLat * dLat + dLon * dLon;
					ReverseGeoCodeResult.AddressComponent a = result.getAddressDetail();
					a.province = f[2];
					a.city = f[3];
					a.district = f[4];
					a.street = f[5];
					a.streetNumber = f[6];
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	/** No answer reaches the listener after this. */
	public void destroy() {
		listener = null;
	}
}
