package com.prinotra.android.libapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * The app's folders, version and the system calls the screens share. init must run first.
 */
public class SysHelper {
	public static Context context = null;
	/**
	 * The app's own folder on external storage. Ends with a slash.
	 */
	public static String saveFolderPath = "";
	public static String appVersion = "";

	public static void init(Context ctx, String packageName) {
		context = ctx;
		saveFolderPath = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/";
		try {
			appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void createSaveFolder(String[] folders) {
		for (String folder : folders) {
			new File(saveFolderPath + folder).mkdirs();
		}
	}

	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openMarketStore(String url) {
		openUrl(url);
	}

	public static void openBrowser(String url) {
		openUrl(url);
	}

	private static void openUrl(String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int dp2Px(int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Milliseconds of today's midnight, local time.
	 */
	public static long getStartOfDay() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * Saves what the url serves into the file. On failure no partial file is left.
	 */
	public static boolean downloadFile(File file, String url) {
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		file.delete();
		return false;
	}
}
