/*
 * Receives TopBar clicks: leftBtnClick for the left button, rightBtnClick for the right one.
 */
package com.galravio.main.panel;

public interface TopBarClickListener {
	void leftBtnClick();

	void rightBtnClick();
}
