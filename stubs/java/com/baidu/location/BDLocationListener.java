/* Stand-in for the Baidu location SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
