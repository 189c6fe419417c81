package com.prinotra.android.libapi;

import android.graphics.Bitmap;

/**
 * One app of the news feed or the more-apps list. iconUrl is the local icon file once fetched.
 */
public class AppInfo {
	public String title = "";
	public String tag = "";
	public String packageName = "";
	public String version = "";
	public String marketUrl = "";
	public String iconUrl = "";
	public Bitmap icon = null;
}
