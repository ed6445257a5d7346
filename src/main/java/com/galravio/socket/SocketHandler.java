package com.galravio.socket;

/**
 * Socket连接状态回调
 */
public interface SocketHandler {
	/** 连接失败 */
	void ConnectionHnadler(ConnectEnum type);

	/** 读取超时：true 连接后无应答，false 读取出错 */
	void ReadTimeOut(boolean noAnswer);
}
