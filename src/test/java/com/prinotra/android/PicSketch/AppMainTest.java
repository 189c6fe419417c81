package com.prinotra.android.PicSketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prinotra.android.libapi.ResMgr;
import com.prinotra.android.libapi.SysHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AppMainTest extends AppTestBase {

    @Test
    public void startShowsLauncherWithHelpersJoined() throws Exception {
        AppMain app = startApp();

        assertTrue(new File(SysHelper.saveFolderPath + "files").isDirectory());
        assertEquals(AppMain.saveFolder, SaveMgr.Instance().pathOne);
        assertTrue(new File(AppMain.saveFolder).isDirectory());
        ViewGroup ads = app.findViewById(R.id.adsLayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(3, SoundManager.soundIds.size());
        assertEquals(64, ResMgr.getBitmapPath("textures/pen_tex4.jpg", 1).getWidth());
        assertNull(ResMgr.getBitmapPath("textures/pen_tex9.jpg", 1));
        assertEquals("[picsketch offline=0 first=1]", server.launches.toString());

        // The launcher screen as a person sees it: target/launcher.png
        View root = app.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newsButtonOpensStorePageOfCurrentFeedItem() {
        AppMain app = startApp();
        assertEquals(2, app.newsFeed.size());
        int index = app.newsIndex;
        app.findViewById(R.id.btNewsFeed).performClick();
        assertEquals(app.newsFeed.get(index).marketUrl, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(new File(app.newsFeed.get(index).iconUrl).isFile());

        app.onPause();
        app.onResume();
        assertEquals((index + 1) % 2, app.newsIndex);

        setOnline(false);
        app.findViewById(R.id.btNewsFeed).performClick();
        assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());

        // Before a feed has loaded: this app's own page.
        server.stop();
        app = startApp();
        app.findViewById(R.id.btNewsFeed).performClick();
        assertEquals("market://details?id=com.prinotra.android.PicSketch",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    private static List<String> buttonTexts(Dialog dialog, StringBuilder badges) {
        LinearLayout apps = dialog.findViewById(R.id.appsLayout);
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < apps.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) apps.getChildAt(i);
            Button button = (Button) row.getChildAt(row.getChildCount() - 1);
            texts.add(button.getText() + (button.isEnabled() ? "" : "(off)"));
            badges.append(row.getChildCount() == 4 ? "N" : "-");
        }
        return texts;
    }

    @Test
    public void giftButtonShowsMoreAppsWithTheRightButtons() throws Exception {
        PackageInfo frames = new PackageInfo();
        frames.packageName = "com.example.frames";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(frames);
        writeData("moreapps.txt", "PicSketch\tTOP\tcom.prinotra.android.PicSketch\t1.0\tmarket://a\tfiles/app1.png\n"
                + "PicSketch\tNEW\tcom.prinotra.android.PicSketch\t1.1\tmarket://b\tfiles/app1.png\n"
                + "Frames\tNEW\tcom.example.frames\t2.0\tmarket://c\tfiles/app2.png\n"
                + "Splash\tHOT\tcom.example.splash\t1.0\tmarket://d\tfiles/news2.png\n");
        AppMain app = startApp();
        app.findViewById(R.id.btGift).performClick();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder badges = new StringBuilder();
        assertEquals("[Opened(off), Update, Open, Install]", buttonTexts(dialog, badges).toString());
        assertEquals("-NN-", badges.toString());
        assertEquals("More Apps", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        // Install opens the store page; the list is reused on the next click.
        LinearLayout apps = dialog.findViewById(R.id.appsLayout);
        ViewGroup last = (ViewGroup) apps.getChildAt(3);
        last.getChildAt(last.getChildCount() - 1).performClick();
        assertEquals("market://d", shadowOf(app).getNextStartedActivity().getDataString());
        List<?> loaded = app.moreApps;
        writeData("moreapps.txt", "");
        app.findViewById(R.id.btGift).performClick();
        idle();
        assertSame(loaded, app.moreApps);
        assertEquals(4, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.appsLayout)).getChildCount());
    }

    @Test
    public void giftButtonErrorsShowToasts() throws Exception {
        AppMain app = startApp();
        setOnline(false);
        app.findViewById(R.id.btGift).performClick();
        idle();
        assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        writeData("moreapps.txt", "");
        app.findViewById(R.id.btGift).performClick();
        idle();
        assertEquals("Network Or Server Error!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static SharedPreferences launchPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("App_Launch", Context.MODE_PRIVATE);
    }

    /** Starts AppMain after total launches, offline launches and forced-show count. */
    private static Dialog launchDialog(int total, int offline, int forceShow) {
        launchPrefs().edit().putInt("Launch_Total", total).putInt("Offline_Count", offline)
                .putInt("ShowForce_Count", forceShow).commit();
        ShadowDialog.reset();
        startApp();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launchCountersChooseThePrompt() throws Exception {
        assertEquals(" Do you enjoy our apps?", text(launchDialog(9, 0, 0), R.id.tvTitle));
        assertTrue(server.launches.contains("picsketch offline=0 first=0"));

        Dialog promo = launchDialog(2, 0, 0);
        assertTrue(new File(SysHelper.saveFolderPath + "files/promo.png").isFile());
        promo.findViewById(R.id.ivPromo).performClick();
        assertEquals("market://details?id=com.example.frames",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        Dialog version = launchDialog(3, 0, 0);
        assertEquals("New version", text(version, R.id.tvTitle));
        assertEquals("PicSketch 1.1 is out, with sharper pencil strokes.", text(version, R.id.tvMessage));
        assertEquals("Later", text(version, R.id.btNo));

        setOnline(false);
        Dialog update = launchDialog(5, 14, 0);
        assertEquals(" Update", text(update, R.id.tvTitle));
        assertEquals(View.VISIBLE, update.findViewById(R.id.btOK).getVisibility());
        assertEquals(1, launchPrefs().getInt("ShowForce_Count", 0));
        Dialog forced = launchDialog(6, 15, 4);
        assertEquals(View.GONE, forced.findViewById(R.id.btOK).getVisibility());
        assertEquals("Quit", text(forced, R.id.btNo));

        setOnline(true);
        launchDialog(7, 16, 5);
        assertTrue(server.launches.contains("picsketch offline=16 first=0"));
        assertEquals(0, launchPrefs().getInt("Offline_Count", -1));
    }

    @Test
    public void launchPromptsShowNothingWhenTheAnswerSaysSo() throws Exception {
        PackageInfo frames = new PackageInfo();
        frames.packageName = "com.example.frames";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(frames);
        assertNull(launchDialog(2, 0, 0));
        writeData("promo.txt", "Photo Frames\nfiles/promo.png\ncom.example.frames\n1\n");
        assertTrue(launchDialog(2, 0, 0).findViewById(R.id.ivPromo) != null);

        writeData("version.properties", "version=1.1\nmessage=Out now\nforce=1\n");
        assertNull(launchDialog(3, 0, 0));
        writeData("version.properties", "version=1.0\nmessage=Out now\nurl=market://x\nforce=1\n");
        assertNull(launchDialog(3, 0, 0));
        writeData("version.properties", "version=1.1\nmessage=Out now\nurl=market://x\nforce=1\n");
        Dialog forced = launchDialog(3, 0, 0);
        assertEquals(View.GONE, forced.findViewById(R.id.btClose).getVisibility());
        assertEquals("Quit", text(forced, R.id.btNo));
    }

    @Test
    public void facebookButtonSignsInOrToastsOffline() {
        AppMain app = startApp();
        setOnline(false);
        app.findViewById(R.id.btFacebook).performClick();
        assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        app.findViewById(R.id.btFacebook).performClick();
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExitsAndSchedulesTheReminder() {
        AppMain app = startApp();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(app.isFinishing());

        app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(app.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        assertTrue(alarm.getTriggerAtMs() > 47 * 3600 * 1000L);

        startApp();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmReceiverShowsTheReminderThatOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(context, new Intent().putExtra("alarm_message", "The perfect pencil sketch!"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("The perfect pencil sketch!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppMain.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void optionsSaveTheFolderThatTheNextStartLoads() {
        AppMain app = startApp();
        app.findViewById(R.id.btOptions).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        SketchOptions options = Robolectric.buildActivity(SketchOptions.class, intent).setup().get();
        TextView folder = options.findViewById(R.id.etFolder);
        assertEquals(AppMain.saveFolder, folder.getText().toString());
        folder.setText("/sdcard/MySketches/");
        options.findViewById(R.id.btSave).performClick();
        assertTrue(options.isFinishing());

        SaveMgr.instance = null;
        SaveMgr.Instance().flags.put("tip", true);
        assertTrue(SaveMgr.Instance().loadData());
        assertEquals("/sdcard/MySketches/", SaveMgr.Instance().pathOne);
        assertEquals(300, SaveMgr.Instance().maxSize);
        SaveMgr.Instance().maxSize = 512;
        SaveMgr.Instance().saveData();
        SaveMgr.instance = null;
        SaveMgr.Instance().loadData();
        assertEquals(512, SaveMgr.Instance().maxSize);
        assertEquals(Boolean.TRUE, SaveMgr.Instance().flags.get("tip"));

        // An empty folder is saved as it is; the next start puts saveFolder back.
        options = Robolectric.buildActivity(SketchOptions.class, intent).setup().get();
        ((TextView) options.findViewById(R.id.etFolder)).setText("");
        options.findViewById(R.id.btSave).performClick();
        SaveMgr.instance = null;
        startApp();
        assertEquals(AppMain.saveFolder, SaveMgr.Instance().pathOne);
    }
}
