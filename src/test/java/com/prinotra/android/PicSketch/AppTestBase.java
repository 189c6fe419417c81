/*
 * Gives each Robolectric test a local TrackServer that serves a fresh temporary copy of the
 * stubs/server data files, points TrackAPI at it, and clears the SaveMgr singleton. startServer
 * runs before each test and stopServer after it. Subclasses use setOnline to switch the active
 * network on or off, writeData to change what the server answers, and idle to run work posted back
 * to the main looper.
 */
package com.prinotra.android.PicSketch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinotra.android.libapi.TrackAPI;
import com.prinotra.android.server.TrackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Each test gets the server stand-in on its own copy of stubs/server, and a fresh SaveMgr. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected TrackServer server;
    protected File data;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        // Makes AsyncTask bodies run at once on the calling thread, so tests need no waiting;
        // results they post to the UI thread still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        data = tmp.newFolder("server");
        // Files.copy does not create parent folders, so files/ must exist before the image copies
        // below.
        new File(data, "files").mkdir();
        for (String name : new String[] {"newsfeed.txt", "moreapps.txt", "promo.txt", "version.properties",
                "files/news1.png", "files/news2.png", "files/app1.png", "files/app2.png", "files/promo.png"}) {
            Files.copy(new File("stubs/server", name).toPath(), new File(data, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 lets the system pick a free port; url() reports the one actually bound.
        server = new TrackServer(data, 0);
        TrackAPI.serverUrl = server.url();
        // Drops any SaveMgr left from an earlier test, so each test starts without one.
        SaveMgr.instance = null;
        // Captured before any test goes offline, so setOnline(true) can put back this same
        // network.
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected void setOnline(boolean online) {
        // Offline means no active network info; online restores the info captured in startServer,
        // so this relies on startServer having run.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    protected void writeData(String name, String text) throws Exception {
        // The server reads its files on every request, so rewriting one here changes its next
        // answer; the whole file is replaced and encoded as UTF-8.
        Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Runs what background work posted back to the UI thread. */
    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts AppMain as the launcher does: create, start, resume. */
    protected static AppMain startApp() {
        return Robolectric.buildActivity(AppMain.class).setup().get();
    }
}
