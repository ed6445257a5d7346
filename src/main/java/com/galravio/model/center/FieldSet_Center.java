/*
 * Holds one center packet as returned by DBProtocol_Center.Analyze and read by CenterService.
 */
package com.galravio.model.center;

/**
 * 一个中心数据包的解析结果
 */
public class FieldSet_Center {
	public int cmdKey;
	public boolean isLoginSuc;
	/** 车台IP */
	public String ip;
	/** 位置数据(Position_Center) */
	public Object FieldContext;
	/** 点名应答 */
	public boolean isDianMing;
}
