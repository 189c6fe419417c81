package com.prinotra.android.libapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's texture data: a zip archive in res/raw. loadHeader reads which entries it holds, and
 * the entries are decoded on request.
 */
public class ResMgr {
	public static Context context = null;
	public static int dataResId = 0;
	public static Set<String> entries = new HashSet<String>();

	public static void loadHeader(Context ctx, int resId) {
		context = ctx;
		dataResId = resId;
		entries.clear();
		try (ZipInputStream zip = new ZipInputStream(ctx.getResources().openRawResource(resId))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				entries.add(entry.getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the named entry at the sample size. Null when the data has no such entry.
	 */
	public static Bitmap getBitmapPath(String name, int sampleSize) {
		if (!entries.contains(name)) {
			return null;
		}
		try (ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(dataResId))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				if (entry.getName().equals(name)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					return BitmapFactory.decodeStream(zip, null, options);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
