/*
 * Receives each dispatch-server result as a type code plus an optional data object.
 */
package com.galravio.model;

/**
 * 调度服务器应答回调（在主线程）
 */
public interface NomalServerImpl {
	void NomalServerCallback(int type, Object obj);
}
