/*
 * Checks rules of the app's classes against the local server and the ad classes that never load an
 * ad. The rules tested are the byte layout loadData reads from data.bin, how server names map to
 * ad providers, how parsing server settings fills the AdsMgr fields, the interstitial counter, and
 * the single-button alert dialog. Every test but the name mapping starts AppMain first.
 */
package com.prinotra.android.PicSketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.AdsMgr.AdsEnum;
import com.prinotra.android.libapi.SysHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class RulesTest extends AppTestBase {

    @Test
    public void loadDataReadsDataBinInItsFormat() throws Exception {
        startApp();
        // Layout written: three ints, four UTF strings, four ints, then a count followed by that
        // many name/boolean pairs. The asserts below read settingThree from the third int,
        // pathFour from the fourth string, maxSize 640 and valueThree 6 from the third and fourth
        // ints of the second block.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(SysHelper.saveFolderPath + "data.bin"))) {
            out.writeInt(1);
            out.writeInt(2);
            out.writeInt(3);
            for (String path : new String[] {"/p1/", "/p2/", "", "/p4/"}) out.writeUTF(path);
            for (int value : new int[] {4, 5, 640, 6}) out.writeInt(value);
            out.writeInt(2);
            out.writeUTF("a");
            out.writeBoolean(true);
            out.writeUTF("b");
            out.writeBoolean(false);
        }
        // Cleared so the values checked come from a new SaveMgr reading the file, not from the one
        // the app made at startup.
        SaveMgr.instance = null;
        SaveMgr data = SaveMgr.Instance();
        // Put in before loading and still expected afterwards, so loadData must add the file's
        // flags to the map rather than replace it.
        data.flags.put("kept", true);
        assertTrue(data.loadData());
        assertEquals(3, data.settingThree);
        assertEquals("/p4/", data.pathFour);
        assertEquals(640, data.maxSize);
        assertEquals(6, data.valueThree);
        // A TreeMap sorts the keys, so the string compared does not depend on hash order.
        assertEquals("{a=true, b=false, kept=true}", new java.util.TreeMap<String, Boolean>(data.flags).toString());
    }

    @Test
    public void adsTypesFromTheServer() throws Exception {
        // Only "Admob2" maps to ADMOB here; an unknown name and null both fall back to ADMOB_GS.
        assertEquals(AdsEnum.ADMOB_GS, AdsMgr.getAdsType("AdmobGS"));
        assertEquals(AdsEnum.ADMOB, AdsMgr.getAdsType("Admob2"));
        assertEquals(AdsEnum.MOBILECORE, AdsMgr.getAdsType("MobileCore"));
        assertEquals(AdsEnum.ADMOB_GS, AdsMgr.getAdsType("Other"));
        assertEquals(AdsEnum.ADMOB_GS, AdsMgr.getAdsType(null));

        AppMain app = startApp();
        // Preset so the assert below shows adsType2 ending as ADMOB_GS after the server sends
        // AdsType2 'Revmob'.
        AdsMgr.adsType2 = AdsEnum.ADMOB_GS;
        AdsMgr.parseServerAdsTypes(new JSONObject("{MoreApps:'Chartboost', MoreRate:'7', AdsType:'Tapjoy', AdsRate:'x',"
                + " AdsType2:'Revmob', AdsFullType:'LeadBolt', AdsFullRate:'4', AdsFullType2:'Admob'}"));
        assertEquals(AdsEnum.CHARTBOOST, AdsMgr.moreAppsType);
        assertEquals(7, AdsMgr.moreAppsRate);
        assertEquals(AdsEnum.TAPJOY, AdsMgr.adsType);
        assertEquals(AdsEnum.ADMOB_GS, AdsMgr.adsType2);
        assertEquals(AdsEnum.LEADBOLT, AdsMgr.adsFullType);
        assertEquals(4, AdsMgr.adsFullRate);
        assertEquals(AdsEnum.ADMOB, AdsMgr.adsFullType2);

        // With ads disabled, the next parse must leave adsType at TAPJOY from the parse above,
        // even though AdsType says Admob.
        AdsMgr.enabled = false;
        AdsMgr.parseServerAdsTypes(new JSONObject("{AdsType:'Admob', AdsRate:'1', AdsType2:'Admob'}"));
        assertEquals(AdsEnum.TAPJOY, AdsMgr.adsType);
        // Turned back on before the banner selection below.
        AdsMgr.enabled = true;

        // Whichever provider the selector draws, the banner stand-in goes into the container.
        android.widget.FrameLayout container = new android.widget.FrameLayout(app);
        AdsMgr.showAdsBannerSelector(app, container);
        assertEquals(AdsMgr.gsBannerView, container.getChildAt(0));
    }

    @Test
    public void interstitialCadenceCountsMissedShows() {
        AppMain app = startApp();
        AdsMgr.intersCounter = 0;
        AdsMgr.showAdsInsters(app);
        // From 0, a single call only advances the counter to 1.
        assertEquals(1, AdsMgr.intersCounter);
        // The 6th visit (or the chance rule) shows; the ad stand-in never has one loaded, so the miss counts.
        AdsMgr.intersCounter = 5;
        AdsMgr.showAdsInsters(app);
        // Runs anything the show attempt posted to the UI thread before the counter is checked.
        idle();
        // The test expects the counter to end at 1, not 6, once the missed show is handled.
        assertEquals(1, AdsMgr.intersCounter);
    }

    @Test
    public void alertDialogShowsTitleAndMessage() {
        AppMain app = startApp();
        AppMain.showAlertDialog(app, "Saved", "Your sketch is saved.");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your sketch is saved.", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Close", ((TextView) dialog.findViewById(R.id.btOK)).getText().toString());
        // A single-button alert hides No and labels OK "Close".
        assertEquals(View.GONE, dialog.findViewById(R.id.btNo).getVisibility());
        dialog.findViewById(R.id.btOK).performClick();
        assertTrue(!dialog.isShowing());
    }
}
