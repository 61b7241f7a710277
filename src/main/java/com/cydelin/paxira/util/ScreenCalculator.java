/*
 * Maps the display density factor to a bucket name using inclusive upper bounds: 0.75 and 1.0 give
 * mdpi, 1.5 gives hdpi, 2.0 gives xhdpi, and anything above, such as 3.0, gives xxhdpi.
 */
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
		 float density = context.getResources().getDisplayMetrics().density;
		 if(density <= 1.0f) {
		     return "mdpi"; 
		 }
		 else if(density <= 1.5f) {
		     return "hdpi";
		 }
		 else if(density <= 2.0f) {
		     return "xhdpi";
		 }
		return "xxhdpi"; 
	}
	
}
