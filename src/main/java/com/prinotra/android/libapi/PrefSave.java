package com.prinotra.android.libapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's preferences.
 */
public class PrefSave {
	public static PrefSave instance = null;
	public static SharedPreferences prefs = null;

	public static PrefSave getInstance() {
		if (instance == null) {
			instance = new PrefSave();
		}
		return instance;
	}

	public static void init(Context ctx) {
		prefs = ctx.getSharedPreferences("PicSketch", Context.MODE_PRIVATE);
	}
}
