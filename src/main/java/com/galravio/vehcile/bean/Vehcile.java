/*
 * Serializable data holder for one vehicle's identifiers, owner, terminal, SIM and team fields,
 * all public and defaulting to empty strings or zero.
 */
package com.galravio.vehcile.bean;

import java.io.Serializable;

/** 
 * 功能：车辆<br>
 */
public class Vehcile implements  Serializable{

	private static final long serialVersionUID = 1L;
	
	
	public String sSim = "";

	public String sIpAddress = "";

	public String sDeCph = "";

	public String sOwnerName = "";

	public String sTerminalNo ="";
	
	public int iTeamID =0;

	public int id =0;

	public int Deviceid =0;

	public String TaxiNo ="";
	
	public String name ="";

	public String getTaxiNo() {
		return TaxiNo;
	}

	
}
