package com.tortetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Rove.R;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ProfileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import java.util.concurrent.Callable;

import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the camera: starts the camera stand-in with an empty card and
 * points the app's device calls at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(tmp.newFolder("card"));
        camera.pointAppHere();
        // the support FileProvider keeps the folders it first read, while each test has its own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void stopCamera() {
        NVTKitModel.releaseNVTKitModel();
        camera.close();
    }

    /**
     * Opens the app's device screen the way the connection screen does once the camera is found:
     * the connection screen reads the camera's menu and movie sizes, then MainActivity starts (the
     * camera check that would start it stays in force, so the test starts it).
     */
    protected MainActivity startMain() throws Exception {
        return startMain(0);
    }

    /** The same on the given tab (MyApp.page: 0 movie, 1 photo), as when the screen is started again. */
    protected MainActivity startMain(int page) throws Exception {
        ProfileItem.list_capturesize.clear();
        MyApp.movieList.clear();
        MyApp.page = 0;
        wifi().setScanResults(new ArrayList<ScanResult>());
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        waitFor(() -> !ProfileItem.list_capturesize.isEmpty() && !MyApp.movieList.isEmpty());
        MyApp.page = page;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether a loading spinner is up. */
    protected static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The device screen's movie tab once it has read the camera's status. */
    protected MainActivity movieTab() throws Exception {
        final MainActivity main = startMain();
        waitFor(() -> ((TextView) main.findViewById(R.id.textView_top_max_record_time)).getText().toString()
                .matches("\\d\\d:\\d\\d:\\d\\d") && camera.notifyClientCount() > 0);
        return main;
    }

    /** Checks that the activity started the share chooser for the content URI of the named file. */
    protected static void assertShared(Activity activity, String name) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.tortetec.Rove.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + name));
    }

    /** The phone's Wi-Fi, as the host keeps it. */
    protected static ShadowWifiManager wifi() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    /** Hands a Wi-Fi state broadcast to each receiver with the context it registered on, the activity, as the platform does. */
    protected static void deliver(Activity activity, NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI,
                        0, true, state));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(activity, intent);
        }
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
