/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** An address-to-point answer; the app asks none. */
public class GeoCodeResult extends SearchResult {
}
