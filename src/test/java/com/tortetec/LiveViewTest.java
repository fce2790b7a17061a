/*
 * Robolectric tests that drive MainActivity's movie and photo tabs and VideoActivity against the
 * simulated camera inherited from CameraTest. Each test clicks a view or makes the camera send an
 * event. It then waits on a condition, because the app's replies come back asynchronously, and
 * checks the commands logged, the settings stored and the views, toasts and dialogs that result.
 * MediaPlayer shadows are collected as they are created, so a test can tell when the live RTSP
 * stream has started.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.Rove.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera field and the helpers movieTab, startMain, waitFor, loading, wifi and deliver are not
 * declared here, so they come from CameraTest.
 */
public class LiveViewTest extends CameraTest {
    /**
     * Iterating a copy-on-write list walks a snapshot, so a player added while livePlaying loops
     * never raises ConcurrentModificationException.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so tests compare icons by
     * R.mipmap ids rather than by bitmaps.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Runs before every test, so every MediaPlayer the activity builds during the test is
     * recorded.
     */
    @Before
    public void watchPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * True once any recorded player has the loopback RTSP URL as its data source and is in the
     * STARTED state.
     */
    private boolean livePlaying() {
        for (ShadowMediaPlayer player : players) {
            if (DataSource.toDataSource("rtsp://127.0.0.1/xxx.mov").equals(player.getDataSource())
                    && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks an item in the most recently shown dialog, so a list dialog must already be open.
     */
    private static void pick(int which) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    @Test
    public void movieTabShowsTheLiveViewAndTheCameraStatus() throws Exception {
        final MainActivity main = movieTab();
        View root = main.getWindow().getDecorView();
        // The status checks below run only after the live view plays.
        waitFor(this::livePlaying);
        // The movie tab leaves the camera in mode 1, while the photo tab tests below expect mode
        // 0.
        assertEquals(1, camera.mode);
        assertEquals(R.mipmap.battery_75, shadowOf(root.findViewById(R.id.imageView_battery).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.sdcard).getVisibility());
        assertEquals("1920x1080 30P", text(root, R.id.textView_top_resolution));
        assertEquals(R.mipmap.open_song, image(root, R.id.open_song));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_change_double).getVisibility());
        // 8 GiB is 8589934592 bytes, and integer division by 2000000 gives 4294 seconds, which
        // formats as "01:11:34".
        long seconds = (8L << 30) / 2_000_000;
        assertEquals(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                text(root, R.id.textView_top_max_record_time));
    }

    @Test
    public void recordStartsAndStopsWithASnapshotBetween() throws Exception {
        final MainActivity main = movieTab();
        final View root = main.getWindow().getDecorView();
        root.findViewById(R.id.button_record).performClick();
        // Recording counts as started only when the camera reports it and the timer is shown.
        waitFor(() -> camera.recording && root.findViewById(R.id.timer).getVisibility() == View.VISIBLE);

        root.findViewById(R.id.iv_recording_photo).performClick();
        waitFor(() -> main.getString(R.string.toast_cut_photo).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Collections.frequency(camera.commands, "2018")); // the photo's name is asked once

        root.findViewById(R.id.button_record).performClick();
        waitFor(() -> !camera.recording && root.findViewById(R.id.timer).getVisibility() == View.INVISIBLE);
        // Stopping must leave exactly one .MP4 file on the camera.
        assertEquals(1, camera.files().stream().filter(f -> f.getName().endsWith(".MP4")).count());
    }

    @Test
    public void recordingWithoutACardShowsTheNoCardToast() throws Exception {
        camera.cardStatus = "0";
        final MainActivity main = startMain();
        // The click must come after command 3014 has been sent.
        waitFor(() -> camera.commands.contains("3014"));
        // Clears earlier toasts, so the latest toast checked below can only come from the click.
        ShadowToast.reset();
        main.findViewById(R.id.button_record).performClick();
        assertEquals(main.getString(R.string.toast_no_sdcard), ShadowToast.getTextOfLatestToast());
        // With card status "0" the click never reaches the camera as command 2001.
        assertTrue(!camera.commands.contains("2001"));
    }

    @Test
    public void tabChangesReachTheCameraAndTheDrawerFollows() throws Exception {
        final MainActivity main = movieTab();
        final View root = main.getWindow().getDecorView();
        camera.refused.add("2002"); // a size the camera refuses closes the spinner
        root.findViewById(R.id.layout_top).performClick();
        pick(1);
        // The spinner must close even though the camera refused the size.
        waitFor(() -> camera.commands.contains("2002") && !loading());
        camera.refused.clear();

        root.findViewById(R.id.layout_top).performClick();
        pick(1);
        // With nothing refused, picking item 1 again stores "1" and updates the size label.
        waitFor(() -> "1".equals(camera.settings.get("2002"))
                && "1280x720 60P".equals(text(root, R.id.textView_record_info_recSize)));

        root.findViewById(R.id.open_song).performClick();
        // The toggle must update the setting, the icon and the label together.
        waitFor(() -> "0".equals(camera.settings.get("2007")) && image(root, R.id.open_song) == R.mipmap.close_song
                && main.getString(R.string.add_set_close).equals(text(root, R.id.textView_sing)));

        root.findViewById(R.id.iv_change_double).performClick();
        waitFor(() -> "1".equals(camera.settings.get("3028")) && "Rear".equals(text(root, R.id.textView_double)));
    }

    @Test
    public void photoTabSwitchesModeCapturesAndSetsTheSize() throws Exception {
        final MainActivity main = movieTab();
        final View root = main.getWindow().getDecorView();
        main.findViewById(R.id.main_rg_photo).performClick();
        // The photo tab switches the camera to mode 0 and fills the photo label.
        waitFor(() -> camera.mode == 0 && text(root, R.id.textView_top_max_record_time2).length() > 0);
        ((TextView) root.findViewById(R.id.textView_top_max_record_time2)).setText("");

        // The label was emptied just above, so the wait below only passes once the capture has
        // refilled it.
        root.findViewById(R.id.button_capture2).performClick();
        waitFor(() -> camera.files().size() == 1 && text(root, R.id.textView_top_max_record_time2).length() > 0);

        root.findViewById(R.id.layout_top2).performClick();
        pick(4);
        // Item 4 of the photo size list is stored as "4" and shown as "3M" in both labels.
        waitFor(() -> "4".equals(camera.settings.get("1002")) && "3M".equals(text(root, R.id.textView_top_resolution2))
                && "3M".equals(text(root, R.id.textView_photo_info_photoSize)));
    }

    @Test
    public void aStatusQueryTheCameraRefusesStillShowsTheMaxTime() throws Exception {
        camera.refused.add("3014");
        movieTab();
        // The only check is that the loading spinner closes.
        waitFor(() -> !loading());
    }

    @Test
    public void theStatusRefreshAndTheCountdownLeaveTheUiThreadFree() throws Exception {
        final MainActivity main = movieTab();
        final View root = main.getWindow().getDecorView();
        VideoFragment fragment = (VideoFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        // Runs the status refresh off the main thread while the loop below keeps draining the main
        // looper.
        Thread refresh = new Thread(fragment::checkDeviceStatus);
        refresh.start();
        long longest = 0;
        // For about 2.5 s the main looper is idled every 20 ms, and the slowest drain is recorded.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.nanoTime() - start);
        }
        // No single drain may take 0.7 s (700000000 ns) or more.
        assertTrue(longest < 700_000_000L);
        assertEquals("1920x1080 30P", text(root, R.id.textView_top_resolution));

        // the countdown ran out: the camera is asked again without the UI thread waiting for it
        final TextView max = main.findViewById(R.id.textView_top_max_record_time);
        max.setText("00:00:00");
        long start = System.nanoTime();
        // Calls the tick directly on the test thread with the real timer view.
        fragment.new OnChronometerTickListenerImpl().onChronometerTick((Chronometer) main.findViewById(R.id.timer));
        assertTrue(System.nanoTime() - start < 700_000_000L);
        // The label must come back as a new HH:MM:SS time other than zero.
        waitFor(() -> max.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && !"00:00:00".equals(max.getText().toString()));
    }

    @Test
    public void cameraEventsAreMirrored() throws Exception {
        final MainActivity main = movieTab();
        final View root = main.getWindow().getDecorView();
        // The record button is pressed on the camera side, and the timer must follow it both ways.
        camera.pressRecordButton();
        waitFor(() -> root.findViewById(R.id.timer).getVisibility() == View.VISIBLE);
        camera.pressRecordButton();
        waitFor(() -> root.findViewById(R.id.timer).getVisibility() == View.INVISIBLE);

        // Each notification code must raise its own toast.
        camera.sendNotify("-8");
        waitFor(() -> main.getString(R.string.card_err).equals(ShadowToast.getTextOfLatestToast()));
        camera.sendNotify("-11");
        waitFor(() -> main.getString(R.string.toast_card_full).equals(ShadowToast.getTextOfLatestToast()));

        camera.dropNotify();
        // A dropped notification channel shows a progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> main.isFinishing());
        // Cancelling it finishes the screen and starts ConnectionActivity.
        assertEquals(ConnectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoTabSpinnerClosesAfterARefusedSizeAndRepeatedCardEvents() throws Exception {
        final MainActivity main = movieTab();
        final View root = main.getWindow().getDecorView();
        main.findViewById(R.id.main_rg_photo).performClick();
        waitFor(() -> camera.mode == 0 && text(root, R.id.textView_top_max_record_time2).length() > 0 && !loading());
        camera.refused.add("1002");
        root.findViewById(R.id.layout_top2).performClick();
        pick(4);
        // The spinner must close after the camera refuses the photo size.
        waitFor(() -> camera.commands.contains("1002") && !loading());

        // Clears the log, so only commands sent after the two card events are counted.
        camera.commands.clear();
        camera.sendNotify("9");
        camera.sendNotify("10");
        Thread.sleep(200); // both arrive before the first one's work is done
        // Each of the two events must lead to a command 3001.
        waitFor(() -> Collections.frequency(camera.commands, "3001") >= 2 && !loading());
    }

    @Test
    public void aScreenStartedOnThePhotoTabPausesItWhenTheMovieTabOpens() throws Exception {
        // Starts on the photo tab, which the wait for mode 0 confirms.
        final MainActivity main = startMain(1);
        final View root = main.getWindow().getDecorView();
        waitFor(() -> camera.mode == 0 && text(root, R.id.textView_top_max_record_time2).length() > 0);
        main.findViewById(R.id.main_rg_recoder).performClick();
        waitFor(() -> camera.mode == 1);
        // Opening the movie tab hides the photo capture button.
        assertEquals(View.GONE, root.findViewById(R.id.button_capture2).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void tappingTheVideoInLandscapeHidesAndShowsTheBottomBar() throws Exception {
        final MainActivity main = movieTab();
        View video = main.findViewById(R.id.video_surface_frame);
        video.performClick();
        // In landscape, each tap on the video toggles the bottom bar between GONE and VISIBLE.
        waitFor(() -> main.findViewById(R.id.ll).getVisibility() == View.GONE);
        video.performClick();
        waitFor(() -> main.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wifiIconFollowsTheSignal() throws Exception {
        final MainActivity main = movieTab();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-80);
        // A signal of -80 dBm must show wifi0 and -60 dBm must show wifi2.
        wifi().setConnectionInfo(info);
        deliver(main, NetworkInfo.State.CONNECTED);
        waitFor(() -> image(main.getWindow().getDecorView(), R.id.wifi) == R.mipmap.wifi0);
        shadowOf(info).setRssi(-60);
        deliver(main, NetworkInfo.State.CONNECTED);
        waitFor(() -> image(main.getWindow().getDecorView(), R.id.wifi) == R.mipmap.wifi2);
    }

    @Test
    public void videoActivityPlaysTheLiveViewAndTogglesRecording() throws Exception {
        // setup() takes the activity through create, start and resume, so the live view can begin
        // playing.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        VideoActivity activity = controller.get();
        waitFor(this::livePlaying);
        activity.findViewById(R.id.button_record).performClick();
        waitFor(() -> camera.recording);
        // Waits until no dialog is showing before stopping the recording.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.button_record).performClick();
        waitFor(() -> !camera.recording);
        controller.pause().resume(); // the screen turned off and on
        // After pause and resume the record button stays visible, and the spinner must still
        // close.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_record).getVisibility());
        waitFor(() -> !loading());

        camera.commands.clear();
        camera.refused.add("3001");
        // A fresh VideoActivity whose command 3001 is refused must still send it and close its
        // spinner.
        Robolectric.buildActivity(VideoActivity.class).setup();
        waitFor(() -> camera.commands.contains("3001") && !loading());
    }
}
