/*
 * Receives the clamped target page index whenever ScrollLayout snaps to a page.
 */
package com.galravio.main.panel;

/**
 * ScrollLayout翻页回调
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
