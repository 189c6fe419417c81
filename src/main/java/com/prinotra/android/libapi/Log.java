/*
 * Wraps android.util.Log and Toast behind one static enabled flag, so debug, warning, error,
 * stack-trace and toast output all stay silent until init enables it.
 */
package com.prinotra.android.libapi;

import android.content.Context;
import android.widget.Toast;

public class Log {
	public static boolean enabled = false;	
	public static Context context = null;

	public static void init(boolean bEnable, Context ctx) {
		enabled = bEnable;
		context = ctx;
	}
	
	public static void d(String tag, String message) {
		if (enabled) {
			android.util.Log.d(tag, message);
		}
	}	
	
	public static void w(String tag, String message) {
		if (enabled) {
			android.util.Log.w(tag, message);
		}
	}	
	
	public static void e(String tag, String message) {
		if (enabled) {
			android.util.Log.e(tag, message);
		}
	}
	
	public static void d(Exception e) {
		if (enabled) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Relies on init having stored a context, which Toast.makeText draws on.
	 */
	public static void showMsg(String message) {
		if (enabled) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	
}
