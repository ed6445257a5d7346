/*
 * Serializable record of one vehicle team, linked to its parent through iParentID when VehcileData
 * builds the tree.
 */
package com.galravio.vehcile.bean;

import java.io.Serializable;

/**
 * 功能：车组<br>
 */
public class VehcileTeam implements Serializable {
	private static final long serialVersionUID = 1L;

	public int iTeamID;
	/** 上级车组，0为顶层 */
	public int iParentID;
	public String sTeamName = "";
	public String contact = "";
	public String updateTime = "";
}
