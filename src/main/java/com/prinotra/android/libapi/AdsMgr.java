/*
 * Keeps all ad state in static fields and shows Google Mobile Ads banners and interstitials for a
 * host activity. init stores the activity, and initGsAds then builds the one shared banner view
 * and starts loading the first interstitial, so both must run before any show call.
 * parseServerAdsTypes overwrites the provider and rate fields from a server JSON object. Every
 * show path ends in showGsAdsBanner or showGsAdsInters, which post their view work to the UI
 * thread, and showAdsInsters paces interstitials through intersCounter.
 */
package com.prinotra.android.libapi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import org.json.JSONObject;

/**
 * Handles ADS ##
 */
@SuppressWarnings("unused")
public class AdsMgr {

	public static enum AdsEnum { RANDOM, YUBIAPPS, ADMOB_GS, ADMOB, REVMOB, MOBILECORE, CHARTBOOST, TAPJOY, STARTAPP, LEADBOLT };
	/**
	 * Created lazily by getInstance; every other member is static, so the instance itself holds no
	 * state.
	 */
	public static AdsMgr instance = null;
	/**
	 * When false, parseServerAdsTypes returns without reading the server values; only init sets
	 * it.
	 */
	public static boolean enabled = true;
	
	public static AdsEnum moreAppsType = AdsEnum.LEADBOLT; 			// LeadBolt / MobileCore / YubiApps
	/**
	 * Compared with a random draw of 0-9 using <=, so a rate r favours the first provider for r+1
	 * of ten draws: 0 still gives one in ten, and 9 or more gives all ten.
	 */
	public static int moreAppsRate = 0;								// Apps vs Yubi
	
	public static AdsEnum adsType = AdsEnum.ADMOB_GS;				// ADMOB / TAPJOY
    public static AdsEnum adsType2 = AdsEnum.ADMOB_GS;				// AdmobGS / Tapjoy
    /**
     * The default of 10 is above every draw of 0-9, so the first type always wins until the server
     * sends a lower rate.
     */
    public static int adsRate = 10;									// 0-10
    public static long lastAdTime = 0;
    
    public static AdsEnum adsFullType = AdsEnum.ADMOB_GS;			// ADMOB / TAPJOY
    public static AdsEnum adsFullType2 = AdsEnum.ADMOB_GS;			// AdmobGS / Tapjoy
    public static int adsFullRate = 10;								// 0-10
    
    public static Activity activity = null;
    public static ViewGroup bannerContainer = null;
    
    // ADS ##
    public static AdView gsBannerView = null;
	public static InterstitialAd gsInterstitial = null;
	
	public static String gsBannerUnitId = null;
	public static String gsIntersUnitId = null;
	/**
	 * Shared pacing count: showAdsInsters raises and resets it, showGsAdsInters raises it again
	 * when no interstitial was ready, and initGsAds starts it at 1.
	 */
	public static int intersCounter = 0;
	
	/**
	 * Must run before initGsAds, whose AdView and InterstitialAd are built on this activity.
	 */
	public static void init(Activity _activity, boolean bEnable) {
		activity = _activity;
		enabled = bEnable;
	}
	
	public static AdsMgr getInstance() {
		if (instance == null) {
			instance = new AdsMgr();
		}
		return instance;
	}
	
	/**
	 * Creates the single banner view that every banner call reuses and starts the first
	 * interstitial load, so one may be ready by the first show.
	 */
	public static void initGsAds(String bannerUnitId, String intersUnitId) {
		intersCounter = 1;
    	gsBannerUnitId = bannerUnitId;
    	gsIntersUnitId = intersUnitId;
		
    	gsBannerView = new AdView(activity);
    	gsBannerView.setAdSize(AdSize.BANNER);
    	gsBannerView.setAdUnitId(gsBannerUnitId);
    	
		gsInterstitial = new InterstitialAd(activity);
		gsInterstitial.setAdUnitId(gsIntersUnitId);
		gsInterstitial.loadAd(new AdRequest.Builder().build());
	}
	
	public static void setAdsType(AdsEnum type1, AdsEnum type2) {
		adsType = type1;
		adsFullType = type2;
	}
	/**
	 * Maps a server name to a provider by prefix; unknown names, and a null that throws inside the
	 * try, fall back to ADMOB_GS.
	 */
	public static AdsEnum getAdsType(String strType) {
		AdsEnum nRet = AdsEnum.ADMOB_GS;
		try {
			// "AdmobGS" must be tested before "Admob", since "AdmobGS".startsWith("Admob") is also
			// true and would otherwise map it to ADMOB.
			if (strType.startsWith("AdmobGS")) {
				nRet = AdsEnum.ADMOB_GS;
			} else if (strType.startsWith("Admob")) {
				nRet = AdsEnum.ADMOB;
			} else if (strType.startsWith("LeadBolt")) {
				nRet = AdsEnum.LEADBOLT; 
			} else if (strType.startsWith("Revmob")) {
				nRet = AdsEnum.REVMOB; 
			} else if (strType.startsWith("Chartboost")) {
				nRet = AdsEnum.CHARTBOOST;
			} else if (strType.startsWith("Tapjoy")) {
				nRet = AdsEnum.TAPJOY;
			} else if (strType.startsWith("MobileCore")) {
				nRet = AdsEnum.MOBILECORE;
			} 
		} catch (Exception e) {	}
		
		return nRet;
	}
	
	/**
	 * Each of the three key groups has its own try, so a missing key (JSONObject.getString throws)
	 * or a non-numeric rate in one group still lets the other groups apply. Within a group, fields
	 * assigned before the failing step keep their new values: an AdsRate of "x" updates adsType
	 * but leaves adsType2 unchanged.
	 */
	public static void parseServerAdsTypes(JSONObject joAds) {
		if (!enabled) {
			Log.d("AdsMgr", "# parseServerAdsTypes Skipping!!!");
			return ;
		}
		
		Log.d("AdsMgr", "# parseServerAdsTypes...");
		
		// moreApps
    	try {
    		String strMoreApps = joAds.getString("MoreApps");
    		String strMoreRate = joAds.getString("MoreRate");
    		// A name matching none of these prefixes keeps the current moreAppsType.
    		if (strMoreApps.startsWith("YubiApps")) {			moreAppsType = AdsEnum.YUBIAPPS;
    		} else if (strMoreApps.startsWith("MobileCore")) { moreAppsType = AdsEnum.MOBILECORE;
    		} else if (strMoreApps.startsWith("Startapp")) { 	moreAppsType = AdsEnum.STARTAPP; 
    		} else if (strMoreApps.startsWith("Chartboost")) { moreAppsType = AdsEnum.CHARTBOOST;
    		} else if (strMoreApps.startsWith("LeadBolt")) { 	moreAppsType = AdsEnum.LEADBOLT; }
    		moreAppsRate = Integer.parseInt(strMoreRate);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// Ads
    	try {
    		String strAdsType = joAds.getString("AdsType");
    		String strAdsRate = joAds.getString("AdsRate");
    		String strAdsType2 = joAds.getString("AdsType2");
    		
    		adsType = getAdsType(strAdsType);
    		adsRate = Integer.parseInt(strAdsRate);
    		adsType2 = getAdsType(strAdsType2);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// Ads full screen
    	try {
    		String strAdsFullType = joAds.getString("AdsFullType");
    		String strAdsFullRate = joAds.getString("AdsFullRate");
    		String strAdsFullType2 = joAds.getString("AdsFullType2");
    		
    		adsFullType = getAdsType(strAdsFullType);
    		adsFullRate = Integer.parseInt(strAdsFullRate);
    		adsFullType2 = getAdsType(strAdsFullType2);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	/** Picks the more-apps provider; nothing is shown and it always returns false. */
	public static boolean showMoreApps() {
		AdsEnum nMoreApps = moreAppsType;
		
		Random rnd = new Random();
		int nRnd = rnd.nextInt(10);		// 0-9
		if (moreAppsType == AdsEnum.LEADBOLT) {
			if (nRnd <= moreAppsRate) {
				nMoreApps = AdsEnum.LEADBOLT;
			} else {
				nMoreApps = AdsEnum.YUBIAPPS;
			}
			
		} else if (moreAppsType == AdsEnum.MOBILECORE) {
			if (nRnd <= moreAppsRate) {
				nMoreApps = AdsEnum.MOBILECORE;
			} else {
				nMoreApps = AdsEnum.YUBIAPPS;
			}
			
		} else if (moreAppsType == AdsEnum.CHARTBOOST) {
			if (nRnd <= moreAppsRate) {
				nMoreApps = AdsEnum.CHARTBOOST;
			} else {
				nMoreApps = AdsEnum.YUBIAPPS;
			}
			
		} else if (moreAppsType == AdsEnum.STARTAPP) {
			if (nRnd <= moreAppsRate) {
				nMoreApps = AdsEnum.STARTAPP;
			} else {
				nMoreApps = AdsEnum.YUBIAPPS;
			}
		}
		
		return false;
	}
	
	public static void showAdsInstersOK(Activity parent) {
		showGsAdsInters(parent);
	}
	
	public static void showAdsBanner(Activity activity, ViewGroup container) {
		showGsAdsBanner(activity, container);
	}
	
	public static void showAdsInsters(final Activity activity) {
		// An interstitial is shown at once only when the counter is above 2 and nextInt(10)%4 is
		// 0, which holds for draws 0, 4 and 8, three in ten. Otherwise the counter rises and a
		// show is forced when it reaches 6. Starting from 1 after initGsAds, calls raise it to 2
		// and then 3, and from there each call has the three-in-ten chance until the count hits 6.
		Random rnd = new Random();
		// 30%
		if ((intersCounter > 2) && (rnd.nextInt(10) % 4 == 0)) {
			intersCounter = 0;
			showAdsInstersOK(activity);
		} else {
			intersCounter++;
			// every 6th visit
			if (intersCounter%6 == 0) {
				intersCounter = 0;
				showAdsInstersOK(activity);
			}
		}
	}
	
	public static void showAdsBannerSelector(Activity activity, final ViewGroup container) {
		AdsEnum nAds = adsType;
		
		Random rnd = new Random();
		int nRnd = rnd.nextInt(100)%10;		// 0-9
		
		
		if (adsType == AdsEnum.ADMOB) {
    		if (nRnd <= adsRate) {
	    		nAds = AdsEnum.ADMOB;
    		} else {
    			nAds = adsType2;
    		}
			
    	} else if (adsType == AdsEnum.LEADBOLT) {
    		if (nRnd <= adsRate) {
    			nAds = AdsEnum.LEADBOLT;
    		} else {
    			nAds = adsType2;
    		}
    			
    	} else if (adsType == AdsEnum.REVMOB) {
    		if (nRnd <= adsRate) {
    			nAds = AdsEnum.REVMOB;
    		} else {
    			nAds = adsType2;
    		}
    			
    	} else if (adsType == AdsEnum.TAPJOY) {
    		if (nRnd <= adsRate) {
    			nAds = AdsEnum.TAPJOY;
    		} else {
    			nAds = adsType2;
    		}
			
		} else {
			nAds = AdsEnum.ADMOB_GS;
		}
		
		showGsAdsBanner(activity, container);
	}
	
	public static void showAdsInstersSelector(final Activity activity) {
		AdsEnum nAds = adsFullType;
		
		Random rnd = new Random();
		int nRnd = rnd.nextInt(100)%10;		// 0-9
		
		if (adsFullType == AdsEnum.ADMOB) {
    		if (nRnd <= adsFullRate) {
    			nAds = AdsEnum.ADMOB;
    		} else {
    			nAds = adsFullType2;
    		}
			
    	} else if (adsFullType == AdsEnum.LEADBOLT) {
    		if (nRnd <= adsFullRate) {
    			nAds = AdsEnum.LEADBOLT;
    		} else {
    			nAds = adsFullType2;
    		}
			
    	} else if (adsFullType == AdsEnum.REVMOB) {
    		if (nRnd <= adsFullRate) {
    			nAds = AdsEnum.REVMOB;
    		} else {
    			nAds = adsFullType2;
    		}
			
    	} else if (adsFullType == AdsEnum.MOBILECORE) {
    		if (nRnd <= adsFullRate) {
    			nAds = AdsEnum.MOBILECORE;
    		} else {
    			nAds = adsFullType2;
    		}
			
    	} else if (adsFullType == AdsEnum.CHARTBOOST) {
    		if (nRnd <= adsFullRate) {
    			nAds = AdsEnum.CHARTBOOST;
    		} else {
    			nAds = adsFullType2;
    		}
			
    	} else if (adsFullType == AdsEnum.TAPJOY) {
    		if (nRnd <= adsFullRate) {
    			nAds = AdsEnum.TAPJOY;
    		} else {
    			nAds = adsFullType2;
    		}		
		} else {
			nAds = AdsEnum.ADMOB_GS;
		}
		
		showGsAdsInters(activity);
	}
	
	/**
	 * Runs on the UI thread because it changes views. The shared gsBannerView can have only one
	 * parent, so both the new container and the previous bannerContainer are cleared before
	 * addView. Calling this before initGsAds leaves gsBannerView null, and the attempt ends in the
	 * catch.
	 */
	public static void showGsAdsBanner(Activity activity, final ViewGroup container) {
		Log.d("AdsMgr", "### showGsAdsBanner().....");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					container.removeAllViews();
					if (bannerContainer != null) {
						bannerContainer.removeAllViews();
					}
					// Remembered so the next call can detach the banner from this container.
					bannerContainer = container;
					bannerContainer.setVisibility(View.VISIBLE);
					bannerContainer.addView(gsBannerView);
					
					gsBannerView.loadAd(new AdRequest.Builder().build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	
	}
	
	public static void showGsAdsInters(final Activity activity) {
		Log.d("AdsMgr", "### showGsAdsInters().....");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String strMessage = "Showing inters...";
					if (gsInterstitial.isLoaded()) {
						gsInterstitial.show();
						strMessage += "OK!";
					} else {
						// No ad was ready, so the count is raised and a later showAdsInsters call
						// reaches its forced show sooner.
						intersCounter++;
						strMessage += "NO!";
					}
					// The toast appears only when Log is enabled.
					Log.showMsg(strMessage);
					
					// After every attempt, shown or not, a new interstitial is created and loaded
					// unless the current one is still loading, so the next call has one loading.
					// A null gsInterstitial ends in the catch.
					if (!gsInterstitial.isLoading()) {
						gsInterstitial = new InterstitialAd(activity);
						gsInterstitial.setAdUnitId(gsIntersUnitId);
						gsInterstitial.loadAd(new AdRequest.Builder().build());
					}
					
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	public static void onPause() {
	}
	
	public static void onResume() {
	}
}
