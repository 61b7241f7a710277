package com.cydelin.paxira.util;

import android.content.Context;

public class ScreenCalculator {

	
	public ScreenCalculator(Context c)
	{
		context = c;
	}
	private Context context;
	
	public String getDensityType()
	{
		 float xdpi = context.getResources().getDisplayMetrics().density;
		 if(xdpi <= 1.0f) {
		     return "mdpi"; 
		 }
		 else if(xdpi <= 1.5f) {
		     return "hdpi";
		 }
		 else if(xdpi <= 2.0f) {
		     return "xhdpi";
		 }
		return "xxhdpi"; 
	}
	
}
