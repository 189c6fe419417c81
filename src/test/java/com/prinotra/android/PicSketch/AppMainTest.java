package com.prinotra.android.PicSketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.prinotra.android.libapi.SysHelper;
import com.prinotra.android.libapi.TrackAPI;
import com.prinotra.android.server.TrackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TrackServer server;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File data = tmp.newFolder("server");
        new File(data, "files").mkdir();
        for (File f : new File("stubs/server").listFiles()) {
            for (File g : f.isDirectory() ? f.listFiles() : new File[] {f}) {
                Files.copy(g.toPath(), new File(data, g.getPath().substring("stubs/server/".length())).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new TrackServer(data, 0);
        TrackAPI.serverUrl = server.url();
        SaveMgr.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsLauncherWithHelpersJoined() throws Exception {
        AppMain app = Robolectric.buildActivity(AppMain.class).setup().get();

        assertTrue(new File(SysHelper.saveFolderPath + "files").isDirectory());
        assertEquals(AppMain.saveFolder, SaveMgr.Instance().pathOne);
        assertTrue(new File(AppMain.saveFolder).isDirectory());
        ViewGroup ads = app.findViewById(R.id.adsLayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(2, app.newsFeed.size());
        assertEquals("[picsketch offline=0 first=1]", server.launches.toString());

        // The launcher screen as a person sees it: target/launcher.png
        View root = app.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
