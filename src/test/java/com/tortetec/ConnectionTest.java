/*
 * Drives the app's first screens through Robolectric against the camera that CameraTest starts for
 * each test: the splash, the connection screen with its network list and buttons, back-button
 * handling, and the settings drawer's Wi-Fi name and password changes. Helpers turn System.exit
 * into a checked exception, type into the latest dialog and look up the networks the phone was
 * told to join. Tests then assert on screens started, toasts, dialogs, the camera's recorded state
 * and the phone's Wi-Fi configuration.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetec.Rove.LoadingActivity;
import com.tortetec.Rove.LocalFileActivity;
import com.tortetec.Rove.R;
import com.tortetec.util.ProfileItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionTest extends CameraTest {

    /** Runs the action and checks that it ends the process with System.exit(0). */
    private static void assertExits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // Grants every permission so the test runs on, but makes System.exit throw a
        // SecurityException naming the status, which unwinds to the catch below instead of
        // stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only when the action returned without trying to exit.
            fail("did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Put back whether or not the exit was caught, so later tests run without the throwing
            // manager.
            System.setSecurityManager(before);
        }
    }

    /**
     * The class of the activity just started, or its action for an implicit intent such as the
     * system Wi-Fi picker; null when nothing was started.
     */
    private static String nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void backDuringTheSplashClosesTheApp() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Back comes first, then the splash is torn down; four seconds of looper time let any
        // posted start run, and none may open a screen.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void connectionScreenListsNetworksAndItsButtonsWork() throws Exception {
        // Two scanned networks must give two rows, the second named Home.
        wifi().setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CARDV-STANDIN", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:66", "[WPA2-PSK]", -70, 2437)));
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Home", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Both a tapped row and the touch area open the system Wi-Fi picker by its action, not a
        // class.
        list.performItemClick(row, 1, 1);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextScreen(screen));
        screen.findViewById(R.id.touch).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextScreen(screen));

        // The bottom buttons act without leaving the screen: an intro toast, a toast ending in
        // ROVE (1.0), and the local files screen with connect set to "0".
        screen.findViewById(R.id.rg_recoder2).performClick();
        assertEquals(screen.getString(R.string.toast_introduce), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rg_setting2).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ROVE (1.0)"));
        screen.findViewById(R.id.rg_file2).performClick();
        Intent files = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalFileActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("0", files.getStringExtra("connect"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTurnedConnectionScreenKeepsOneNetworkList() {
        wifi().setScanResults(Arrays.<ScanResult>asList());
        ActivityController<ConnectionActivity> screen = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // Recreating the activity, as on rotation, must leave exactly one fragment in its manager.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theCameraCheckStaysInForce() throws Exception {
        ProfileItem.list_capturesize.clear();
        wifi().setScanResults(Arrays.<ScanResult>asList());
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // Waits until the camera has logged that code, then gives the reply half a second and runs
        // the looper so the screen has handled it: the sizes are read, yet no next screen starts
        // and the screen stays open.
        waitFor(() -> camera.commands.contains("9999"));
        Thread.sleep(500);
        shadowOf(screen.getMainLooper()).idle();
        assertFalse(ProfileItem.list_capturesize.isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backLeavesOnlyOnTwoPressesWithinTwoSeconds() throws Exception {
        wifi().setScanResults(Arrays.<ScanResult>asList());
        final ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // The first back only toasts; after 2.1 s the next one toasts again, and a back right
        // after that exits with status 0.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        ShadowToast.reset();
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertExits(screen::onBackPressed);
    }

    /** The device screen with its settings drawer read from the camera. */
    private MainActivity mainWithDrawer() throws Exception {
        // The settings button opens the drawer; a filled app version field marks that its values
        // have been read from the camera.
        final MainActivity main = startMain();
        main.findViewById(R.id.main_rg_setting).performClick();
        waitFor(() -> ((TextView) main.findViewById(R.id.textView_system_APP_version)).getText().length() > 0);
        return main;
    }

    /**
     * Types into the first text field of the latest dialog, presses its positive button and runs
     * the looper so work the press posted is done before returning.
     */
    private static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order; null when the tree holds no EditText.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches the quoted SSID and key that WifiConnectManager.connect stores, so true means the
     * phone was asked to join that network with that key.
     */
    private static boolean joining(String ssid, String key) {
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration config : manager.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID) && ("\"" + key + "\"").equals(config.preSharedKey)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newWifiNameAndPasswordReachTheCameraAndThePhoneRejoins() throws Exception {
        final MainActivity main = mainWithDrawer();
        main.findViewById(R.id.set1).performClick();
        enter("NEWCAM1");
        // Both the camera's new name and a phone network with that name and key 12345678 must
        // appear before going on.
        waitFor(() -> "NEWCAM1".equals(camera.ssid) && joining("NEWCAM1", "12345678"));

        // The phone now reports the new name and a CONNECTED broadcast goes to the receivers; the
        // waiting dialog must close and the drawer show the new name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("NEWCAM1");
        wifi().setConnectionInfo(info);
        deliver(main, NetworkInfo.State.CONNECTED);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("NEWCAM1", ((TextView) main.findViewById(R.id.textView_camera_info_SSID)).getText().toString());

        // The password is changed last, so the rejoin uses the new name with the new key.
        main.findViewById(R.id.set2).performClick();
        enter("newpass99");
        waitFor(() -> "newpass99".equals(camera.passphrase) && joining("NEWCAM1", "newpass99"));
    }

    @Test
    public void tooLongNameAndTooShortPasswordAreRefused() throws Exception {
        MainActivity main = mainWithDrawer();
        main.findViewById(R.id.set1).performClick();
        // A 25-letter name and a 7-character password; after 1.5 s the camera has logged neither
        // code and still has its first name.
        enter("ABCDEFGHIJKLMNOPQRSTUVWXY");
        main.findViewById(R.id.set2).performClick();
        enter("1234567");
        Thread.sleep(1500);
        assertFalse(camera.commands.contains("3003") || camera.commands.contains("3004"));
        assertEquals("CARDV-STANDIN", camera.ssid);
    }

    @Test
    public void aDropOrNoRejoinWithin30SecondsShowsTheFailureDialog() throws Exception {
        MainActivity main = mainWithDrawer();
        // the host shows the window, so its timer runs
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        main.findViewById(R.id.set1).performClick();
        enter("NEWCAM2");
        // A drop just after the change must not show the failure dialog at once; 31 s of looper
        // time, past the 30-second wait, bring up the ProgressDialog.
        deliver(main, NetworkInfo.State.DISCONNECTED);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // A fresh device screen is checked the same way, with the drop sent to it.
        MainActivity other = startMain();
        deliver(other, NetworkInfo.State.DISCONNECTED);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnTheDeviceScreen() throws Exception {
        final MainActivity main = movieTab();
        // While the camera records, back only warns to stop recording.
        main.findViewById(R.id.button_record).performClick();
        waitFor(() -> camera.recording);
        // The pause and looper run let the camera's reply reach the screen before back is pressed.
        Thread.sleep(200);
        shadowOf(main.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_stop_record), ShadowToast.getTextOfLatestToast());

        // Once recording has stopped, back follows the same two-press exit as the connection
        // screen.
        main.findViewById(R.id.button_record).performClick();
        waitFor(() -> !camera.recording);
        Thread.sleep(200);
        shadowOf(main.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertExits(main::onBackPressed);
    }
}
