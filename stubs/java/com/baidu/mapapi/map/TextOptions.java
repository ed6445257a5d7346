/* Stand-in for the Baidu map SDK, which no registry serves (see README): only the members this app calls. */
package com.baidu.mapapi.map;

/** A text overlay; the app only declares one. */
public class TextOptions {
}
