package com.prinotra.android.libapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the tracking server: app lists, promo, version check and launch reports. Each answer
 * is plain text, one entry a line; an app is one line of tab-separated fields.
 */
public class TrackAPI {
	/**
	 * The server's address, ending with a slash: the system property picsketch.server, else this
	 * machine.
	 */
	public static String serverUrl = System.getProperty("picsketch.server", "http://localhost:8642/");
	public static String appName = "";

	public static void init(String app) {
		appName = app;
	}

	public static List<AppInfo> doGetNewsFeed(String folder) throws IOException {
		return getApps("newsfeed", folder);
	}

	public static List<AppInfo> doGetMoreApps(String folder) throws IOException {
		return getApps("moreapps", folder);
	}

	/**
	 * Title, image url, package and show flag.
	 */
	public static List<String> doCheckPromoApp() throws IOException {
		List<String> promo = get("promo", "");
		if (promo.size() > 1) {
			promo.set(1, resolve(promo.get(1)));
		}
		return promo;
	}

	/**
	 * Message, url and force flag of a newer version; empty when this version is current.
	 */
	public static List<String> doCheckNewVersion() throws IOException {
		return get("version", "&version=" + URLEncoder.encode(SysHelper.appVersion, "UTF-8"));
	}

	public static boolean logLaunchApp(int offlineCount, boolean firstLaunch) {
		try {
			get("launch", "&offline=" + offlineCount + "&first=" + (firstLaunch ? 1 : 0));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each line: title, tag, package, version, market url, icon url. Icons are downloaded once
	 * into the folder.
	 */
	private static List<AppInfo> getApps(String list, String folder) throws IOException {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (String line : get(list, "")) {
			String[] fields = line.split("\t");
			AppInfo app = new AppInfo();
			app.title = fields[0];
			app.tag = fields[1];
			app.packageName = fields[2];
			app.version = fields[3];
			app.marketUrl = fields[4];
			File icon = new File(folder, fields[5].substring(fields[5].lastIndexOf('/') + 1));
			if (!icon.exists()) {
				SysHelper.downloadFile(icon, resolve(fields[5]));
			}
			app.iconUrl = icon.getPath();
			apps.add(app);
		}
		return apps;
	}

	private static String resolve(String url) throws IOException {
		return new URL(new URL(serverUrl), url).toString();
	}

	private static List<String> get(String path, String query) throws IOException {
		URL url = new URL(serverUrl + path + "?app=" + URLEncoder.encode(appName, "UTF-8") + query);
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		}
		return lines;
	}
}
