/*
 * Kinds of connection failure passed to SocketHandler.ConnectionHnadler.
 */
package com.galravio.socket;

public enum ConnectEnum {
	ConnectTimeOut
}
