/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** The address of a point. */
public class ReverseGeoCodeResult extends SearchResult {
	AddressComponent addressDetail = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public static class AddressComponent {
		public String province, city, district, street, streetNumber;
	}
}
