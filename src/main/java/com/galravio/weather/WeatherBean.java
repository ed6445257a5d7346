/*
 * Holds one day's weather fields and formats weather, temperature in ℃, humidity and wind as four
 * lines of localized text.
 */
package com.galravio.weather;

import android.content.Context;

import com.galravio.banggu.R;

public class WeatherBean {
	String day_of_week;
	String weather;
	String tem;
	String wind_condition;
	String humidity;
	String icon;
	
	public String toString(Context con){
		return con.getString(R.string.weather)+"： "+weather
		+"\n"+ con.getString(R.string.weather_tem)+"： "+tem +"℃"+ "\n" 
		+humidity+"\n"+wind_condition;
}
}
