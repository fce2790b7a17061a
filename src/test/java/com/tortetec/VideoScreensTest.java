/*
 * Plays videos through the player screens and checks their maps, downloads, deletion, sharing and
 * trimming. The MP4 files are written by Mp4Fixtures, either locally under Util.local_movie_path
 * or on the camera's card. tapLocal and tapCamera reach a file from the matching list and return
 * the intent that list started, and open builds the screen from that intent after asserting which
 * class it names. The default locale set before the tap decides whether the Baidu map screen or
 * the Google one starts. Every opened controller is kept in opened, torn down after the test, and
 * the locale is then restored.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.evvalia.player.GoogleMapActivity;
import com.evvalia.player.SuperVideoDetailsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mediaCut.TrimmerActivity;
import com.superplayer.library.SuperPlayer;
import com.tortetec.Rove.ListActivity;
import com.tortetec.Rove.LocalFileActivity;
import com.tortetec.Rove.R;
import com.tortetec.util.GPSUtil;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Test;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoScreensTest extends CameraTest {
    /** Six one-second samples near Shanghai, in whole quarter minutes so the app's float parsing is exact. */
    private static final double[][] ROUTE = new double[6][];

    static {
        for (int k = 0; k < ROUTE.length; k++) {
            // Sample k lies k quarter minutes north and k half minutes east of 31°30', 121°30'.
            // For k = 2 that gives 31 + 30.5/60 ≈ 31.50833 and 121 + 31/60 ≈ 121.51667.
            ROUTE[k] = new double[]{31 + (30 + 0.25 * k) / 60, 121 + (30 + 0.5 * k) / 60};
        }
    }

    /**
     * Captured at construction so that closeScreens can put back the locale each test changes.
     */
    private final Locale locale = Locale.getDefault();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Each controller is paused, stopped and destroyed in that order. Restoring the locale
        // afterwards keeps the next test's choice of screen independent of this one.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();   // stops the screens' track timers
        }
        Locale.setDefault(locale);
    }

    /** A local video of 10 s (as the player and the media scanner see it) in the app's movie folder. */
    private static String localVideo(String name, double[][] gps) throws Exception {
        // The fixture writer gets a 10 s length and the GPS samples, or null for a file without
        // GPS. The shadowed retriever and player report only what is registered for a path, so the
        // height and the 10000 ms duration are registered here.
        String path = Util.local_movie_path + "/" + name;
        Mp4Fixtures.writeMp4(new File(path), 10, gps);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return path;
    }

    /** Taps the row of the local-files screen and returns the intent it started. */
    private static Intent tapLocal(String name) {
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView list = files.findViewById(R.id.file_list);
        // Every row whose item equals the name is clicked; if none matches, nothing starts and the
        // returned intent is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(files).getNextStartedActivity();
    }

    /** A video on the camera's card, opened from the camera file list; returns the intent it started. */
    private Intent tapCamera(String name, byte[] content) throws Exception {
        Files.write(new File(camera.card, "CARDV/MOVIE/" + name).toPath(), content);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/CARDV/MOVIE/" + name),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        final ListView rows = list.findViewById(R.id.file_list);
        // The list must show exactly one row, so the card's movie folder must hold only this file;
        // writing the same name twice, as the failed-download test does, still leaves one.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The intent must name the expected screen; a null intent from an unmatched tap fails here
        // with a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Kept so that closeScreens can destroy the screen after the test.
        opened.add(controller);
        return controller.get();
    }

    private static SuperPlayer player(Activity screen) {
        return screen.findViewById(R.id.view_super_player);
    }

    private static void play(int seconds) {
        // Advances the main looper's clock by whole seconds and runs whatever falls due; this is
        // how these tests move playback forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static com.baidu.mapapi.model.LatLng baidu(double[] p) {
        // Converts a raw GPS sample to Baidu coordinates with the map SDK's own converter, giving
        // the values the screen is expected to draw.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new com.baidu.mapapi.model.LatLng(p[0], p[1])).convert();
    }

    private static boolean near(com.baidu.mapapi.model.LatLng a, com.baidu.mapapi.model.LatLng b) {
        // Both coordinates must agree within 1e-9 degrees, which only the same conversion result
        // meets.
        return Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9;
    }

    private static boolean near(com.google.android.gms.maps.model.LatLng a, com.google.android.gms.maps.model.LatLng b) {
        return Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9;
    }

    /**
     * Keeps the map's overlay order, which the tests index by: the first three markers are car,
     * start and end.
     */
    private static <T> List<T> of(BaiduMap map, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                list.add(type.cast(overlay));
            }
        }
        return list;
    }

    @Test
    public void baiduScreenDrawsTheConvertedRouteAndMovesTheCarTwoSecondsBehindPlayback() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        localVideo("2026_0101_120000_001.MP4", ROUTE);
        SuperVideoDetailsActivity screen = open(SuperVideoDetailsActivity.class, tapLocal("2026_0101_120000_001.MP4"));
        // The screen is already playing as soon as it opens.
        assertTrue(player(screen).isPlaying());
        final BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();

        List<Polyline> lines = of(map, Polyline.class);
        List<com.baidu.mapapi.model.LatLng> route = lines.get(lines.size() - 1).getPoints();
        for (int k = 0; k < ROUTE.length; k++) {
            // Each segment adds both of its ends, so sample k sits at index 2k - 1, with k = 0 at
            // index 0. Samples 0 to 5 therefore land at indices 0, 1, 3, 5, 7 and 9 of a ten-point
            // line.
            assertTrue("point " + k, near(baidu(ROUTE[k]), route.get(Math.max(0, 2 * k - 1))));
        }
        assertTrue(Math.abs(route.get(0).latitude - ROUTE[0][0]) > 1e-3);   // converted, not raw GPS
        final List<Marker> markers = of(map, Marker.class);   // car, start, end
        assertEquals(3, markers.size());
        // The start marker lies on the first sample and the end marker on the last.
        assertTrue(near(baidu(ROUTE[0]), markers.get(1).getPosition()));
        assertTrue(near(baidu(ROUTE[5]), markers.get(2).getPosition()));

        // After 3 s the car is on sample 1 and after 5 s on sample 3, so at time t the car shows
        // sample t - 2.
        play(3);
        waitFor(() -> near(baidu(ROUTE[1]), markers.get(0).getPosition()));
        play(2);
        waitFor(() -> near(baidu(ROUTE[3]), markers.get(0).getPosition()));

        // playing on past the last sample: the track timer keeps going without failing
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // Exceptions on any thread, including the track timer's, are collected here instead of
        // ending the run; the old handler is put back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            play(3);
            // Three more seconds reach 8 s, past the last sample's time of 7 s, and the sleep
            // gives the timer's own thread time to run.
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list prints any collected exceptions when it fails.
        assertEquals(new ArrayList<Throwable>(), failures);

        // Records which timer threads are alive before the location button is pressed.
        Set<Thread> timers = timerThreads();
        // The location button pauses playback and draws the track again, adding three markers
        // after the first three.
        screen.findViewById(R.id.tv_play_location).performClick();
        assertFalse(player(screen).isPlaying());
        List<Marker> redrawn = of(map, Marker.class);
        assertEquals(6, redrawn.size());
        // The fourth marker sits on the first sample and the sixth on the last. The newest line
        // again has 2 * (6 - 1) = 10 points.
        assertTrue(near(baidu(ROUTE[0]), redrawn.get(3).getPosition()));
        assertTrue(near(baidu(ROUTE[5]), redrawn.get(5).getPosition()));
        List<Polyline> again = of(map, Polyline.class);
        assertEquals(2 * (ROUTE.length - 1), again.get(again.size() - 1).getPoints().size());
        // the first timer made way for the new one
        waitFor(() -> timerThreads().stream().noneMatch(timers::contains));
    }

    /** The live threads of java.util.Timer, which names them "Timer-n". */
    private static Set<Thread> timerThreads() {
        // Checks every live thread of the JVM by name.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void baiduScreenWithoutGpsTakesTheLocationButton() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Passing null writes a file with no GPS samples; the location button must still pause the
        // player.
        localVideo("2026_0101_120000_009.MP4", null);
        SuperVideoDetailsActivity screen = open(SuperVideoDetailsActivity.class, tapLocal("2026_0101_120000_009.MP4"));
        screen.findViewById(R.id.tv_play_location).performClick();
        assertFalse(player(screen).isPlaying());
    }

    @Test
    public void googleScreenDrawsTheRouteOnceTheMapIsReadyAndMovesTheCar() throws Exception {
        Locale.setDefault(Locale.US);
        localVideo("2026_0101_120000_001.MP4", ROUTE);
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapLocal("2026_0101_120000_001.MP4"));
        assertTrue(player(screen).isPlaying());
        // A one-element array holds the map because the callback lambda cannot assign to a local
        // variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The route counts as drawn once three markers are on the map.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);

        List<com.google.android.gms.maps.model.LatLng> line = map[0].getPolylines().get(0).getPoints();
        // This line has one point per sample, six here, unlike the Baidu line, which repeats the
        // inner samples.
        assertEquals(ROUTE.length, line.size());
        for (int k = 0; k < ROUTE.length; k++) {
            // Each point must equal GPSUtil's GCJ-02 conversion of its sample, and the first
            // point's longitude must differ from the raw one by more than 1e-3 degrees.
            assertTrue("point " + k, near(GPSUtil.gps84_To_Gcj02(ROUTE[k][0], ROUTE[k][1]).get(0), line.get(k)));
        }
        assertTrue(Math.abs(line.get(0).longitude - ROUTE[0][1]) > 1e-3);
        // Here the markers are ordered start, end, car. The start is on the first point and the
        // end on the last, and the map's camera is centred on the start at zoom 16.
        assertTrue(near(line.get(0), map[0].getMarkers().get(0).getPosition()));
        assertTrue(near(line.get(5), map[0].getMarkers().get(1).getPosition()));
        assertTrue(near(line.get(0), map[0].getCameraTarget()));
        assertEquals(16f, map[0].getCameraZoom(), 0f);

        final com.google.android.gms.maps.model.Marker car = map[0].getMarkers().get(2);
        // After 4 s the car is on point 2, again two samples behind the playback time.
        play(4);
        waitFor(() -> near(line.get(2), car.getPosition()));
    }

    @Test
    public void googleScreenKeepsEveryPointAndClosesTheFilesItReads() throws Exception {
        Locale.setDefault(Locale.US);
        // 30°03' and 120°03' read as 30.05 and 120.05
        double[][] route = {{30.05, 120.05}, {30.1, 120.1}, {30.15, 120.15}};
        localVideo("2026_0101_120000_010.MP4", route);
        // The count of open files is taken before and after the screen reads the video; a growth
        // of 5 or more fails the test.
        int files = openFiles();
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapLocal("2026_0101_120000_010.MP4"));
        assertTrue(openFiles() - files < 5);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);
        List<com.google.android.gms.maps.model.LatLng> line = map[0].getPolylines().get(0).getPoints();
        // All three samples must come through as three line points.
        assertEquals(route.length, line.size());
        assertTrue(near(GPSUtil.gps84_To_Gcj02(30.05, 120.05).get(0), line.get(0)));
    }

    @Test
    public void baiduScreenClosesTheFilesItReads() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        localVideo("2026_0101_120000_011.MP4", ROUTE);
        int files = openFiles();
        open(SuperVideoDetailsActivity.class, tapLocal("2026_0101_120000_011.MP4"));
        assertTrue(openFiles() - files < 5);
    }

    /** The files this process holds open (Linux). */
    private static int openFiles() {
        // Counts the entries under /proc/self/fd, one per open descriptor.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void googleScreenWithoutGpsSaysSoAndHidesTheMap() throws Exception {
        Locale.setDefault(Locale.US);
        localVideo("2026_0101_120000_002.MP4", null);
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapLocal("2026_0101_120000_002.MP4"));
        // With no GPS data, the Google screen shows this exact English toast and hides its map
        // container.
        waitFor(() -> "File too large for GPS data failed or No Gps Data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.show_map).getVisibility());
    }

    @Test
    public void cameraVideoDownloadsIntoTheMovieFolderWithProgress() throws Exception {
        Locale.setDefault(Locale.US);
        // The content is 300000 bytes from a Random seeded with 7, the same on every run, and the
        // downloaded file is compared with it byte for byte.
        byte[] content = new byte[300_000];
        new java.util.Random(7).nextBytes(content);
        final GoogleMapActivity screen = open(GoogleMapActivity.class, tapCamera("2026_0101_120000_003.MP4", content));
        // A camera video's screen carries its link in the url extra.
        assertEquals("http://127.0.0.1/CARDV/MOVIE/2026_0101_120000_003.MP4", screen.getIntent().getStringExtra("url"));
        screen.findViewById(R.id.movie_dow).performClick();
        // The download's progress is shown in a CommonDialog, whose bar must read 100 once the
        // screen finishes.
        final CommonDialog progress = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertArrayEquals(content, Files.readAllBytes(new File(Util.local_movie_path, "2026_0101_120000_003.MP4").toPath()));
    }

    @Test
    public void aFailedVideoDownloadSaysSoAndLeavesNoFile() throws Exception {
        Locale.setDefault(Locale.US);
        // Both intents are taken while the file is still on the card, because tapCamera waits for
        // its row. The US locale yields the Google screen and the Chinese locale the Baidu one.
        Intent google = tapCamera("2026_0101_120000_012.MP4", new byte[1000]);
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Intent baidu = tapCamera("2026_0101_120000_012.MP4", new byte[1000]);
        new File(camera.card, "CARDV/MOVIE/2026_0101_120000_012.MP4").delete(); // gone from the card meanwhile
        Activity[] screens = {open(GoogleMapActivity.class, google), open(SuperVideoDetailsActivity.class, baidu)};
        for (final Activity screen : screens) {
            // Each screen starts with cleared toasts; it must show the download-failed toast, stay
            // open and leave no local file.
            ShadowToast.reset();
            screen.findViewById(R.id.movie_dow).performClick();
            waitFor(() -> screen.getString(R.string.toast_download_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
            assertFalse(new File(Util.local_movie_path, "2026_0101_120000_012.MP4").exists());
        }
    }

    @Test
    public void progressSetBeforeTheDownloadDialogShowsIsShown() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = new CommonDialog(screen);
        // A progress value set before show must survive the dialog's creation, so 40 is read back
        // from its bar.
        dialog.setProgress(40);
        dialog.show();
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void deletingACameraVideoAsksTheCameraAndClosesTheScreen() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        final SuperVideoDetailsActivity screen =
                open(SuperVideoDetailsActivity.class, tapCamera("2026_0101_120000_004.MP4", new byte[1000]));
        screen.findViewById(R.id.movie_delete).performClick();
        // Confirming the hint dialog sends the delete; the test then waits for the card to be
        // empty and the screen to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_positive).performClick();
        waitFor(() -> camera.files().isEmpty() && screen.isFinishing());
    }

    @Test
    public void deletingALocalVideoRemovesTheFile() throws Exception {
        Locale.setDefault(Locale.US);
        String path = localVideo("2026_0101_120000_005.MP4", null);
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapLocal("2026_0101_120000_005.MP4"));
        screen.findViewById(R.id.movie_delete).performClick();
        // The local delete is checked straight after the confirm, with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_positive).performClick();
        assertFalse(new File(path).exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharingALocalVideoOpensTheChooserWithAContentUri() throws Exception {
        Locale.setDefault(Locale.US);
        // the screen shares the file of the lower-cased name, so the local name is lower-case
        localVideo("trip.mp4", null);
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapLocal("trip.mp4"));
        screen.findViewById(R.id.movie_share).performClick();
        assertShared(screen, "trip.mp4");
    }

    @Test
    public void trimmingWritesTheChosenPartAsAShorterVideo() throws Exception {
        Locale.setDefault(Locale.US);
        String path = localVideo("2026_0101_120000_006.MP4", null);
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapLocal("2026_0101_120000_006.MP4"));
        // The switch pauses playback and starts the trimmer, whose videoPath extra is the local
        // file's path.
        screen.findViewById(R.id.tv_play_switch).performClick();
        assertFalse(player(screen).isPlaying());
        TrimmerActivity trimmer = open(TrimmerActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(path, trimmer.getIntent().getStringExtra("videoPath"));
        ((SeekBar) trimmer.findViewById(R.id.trimmer_start_bar)).setProgress(2);
        ((SeekBar) trimmer.findViewById(R.id.trimmer_end_bar)).setProgress(5);
        // A start of 2 and an end of 5 name the output _cut_2_5 and must give 5 - 2 = 3 s. The
        // length is read as the track's duration over its timescale, within 0.01.
        trimmer.findViewById(R.id.trimmer_save).performClick();
        waitFor(trimmer::isFinishing);
        Movie cut = MovieCreator.build(Util.local_movie_path + "/2026_0101_120000_006_cut_2_5.MP4");
        Track track = cut.getTracks().get(0);
        assertEquals(3.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.01);
    }

    @Test
    public void trimmingACameraVideoReadsItsLinkAndSavesTheChosenPart() throws Exception {
        Locale.setDefault(Locale.US);
        File made = tmp.newFile("made.MP4");
        // A 10 s file is built first so that the card's copy holds MP4 content the trimmer can
        // read through the link.
        Mp4Fixtures.writeMp4(made, 10);
        byte[] content = Files.readAllBytes(made.toPath());
        GoogleMapActivity screen = open(GoogleMapActivity.class, tapCamera("2026_0101_120000_008.MP4", content));
        screen.findViewById(R.id.tv_play_switch).performClick();
        final TrimmerActivity trimmer = open(TrimmerActivity.class, shadowOf(screen).getNextStartedActivity());
        final SeekBar end = trimmer.findViewById(R.id.trimmer_end_bar);
        // The end bar's max becoming 10 shows that the trimmer has read the linked video's length
        // in seconds.
        waitFor(() -> end.getMax() == 10);
        assertEquals("Duration: 0:10", ((TextView) trimmer.findViewById(R.id.trimmer_duration)).getText().toString());
        ((SeekBar) trimmer.findViewById(R.id.trimmer_start_bar)).setProgress(2);
        end.setProgress(6);
        trimmer.findViewById(R.id.trimmer_save).performClick();
        waitFor(trimmer::isFinishing);
        // A cut from 2 to 6 gives a 4 s file saved locally, and the card's copy must stay byte for
        // byte unchanged.
        Movie cut = MovieCreator.build(Util.local_movie_path + "/2026_0101_120000_008_cut_2_6.MP4");
        Track track = cut.getTracks().get(0);
        assertEquals(4.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.01);
        assertArrayEquals(content, Files.readAllBytes(new File(camera.card, "CARDV/MOVIE/2026_0101_120000_008.MP4").toPath()));
    }

    @Test
    public void aLinkThatCannotBeReadShowsTheVideoCouldNotBeRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("videoPath", "http://127.0.0.1/CARDV/MOVIE/MISSING.MP4");
        // A link the camera does not serve must produce the trimmer_no_video toast and leave the
        // end bar's max at 0.
        final TrimmerActivity trimmer = open(TrimmerActivity.class, intent);
        waitFor(() -> trimmer.getString(R.string.trimmer_no_video).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((SeekBar) trimmer.findViewById(R.id.trimmer_end_bar)).getMax());
    }

    @Test
    public void losingTheNetworkWhilePlayingShowsNetworkClosed() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        final SuperVideoDetailsActivity screen =
                open(SuperVideoDetailsActivity.class, tapCamera("2026_0101_120000_007.MP4", new byte[1000]));
        waitFor(() -> player(screen).isPlaying());
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION imitates a dropped
        // connection; idling the main looper delivers the broadcast before the toast is checked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.toast_net_close), ShadowToast.getTextOfLatestToast());
    }

    // ---- the rules these rest on ----

    @Test
    public void baiduScreenReadsSouthAndWestRecordsAsNegative() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Three samples south and west of the equator and meridian, written as a negative latitude
        // and longitude.
        localVideo("2026_0101_120000_008.MP4", new double[][]{{-33.45, -70.65}, {-33.5, -70.7}, {-33.55, -70.75}});
        SuperVideoDetailsActivity screen = open(SuperVideoDetailsActivity.class, tapLocal("2026_0101_120000_008.MP4"));
        // Markers 1 and 2 are the start and end markers, as in the route test.
        List<Marker> markers = of(((MapView) screen.findViewById(R.id.bmapView)).getMap(), Marker.class);
        // outside China no offset applies, so the start and end markers sit on the recorded points
        assertTrue(near(new com.baidu.mapapi.model.LatLng(-33.45, -70.65), markers.get(1).getPosition()));
        assertTrue(near(new com.baidu.mapapi.model.LatLng(-33.55, -70.75), markers.get(2).getPosition()));
    }

    @Test
    public void gpsDataIsNullForAFileWithoutAMovieBoxOrWithATruncatedOne() throws Exception {
        File noMoov = tmp.newFile("a.mp4");
        FileOutputStream out = new FileOutputStream(noMoov);
        // The file holds two small boxes and no moov box, so the GPS reader has nothing to find.
        out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 1,
                0, 0, 0, 12, 'g', 'p', 's', ' ', 0, 0, 0, 1});
        out.close();
        assertNull(GPSUtil.getMP4GpsData(noMoov.getPath()));

        File truncated = tmp.newFile("b.mp4");
        // A full 3 s file with the route is cut to its first 200 bytes, so it ends partway
        // through.
        Mp4Fixtures.writeMp4(truncated, 3, ROUTE);
        byte[] whole = Files.readAllBytes(truncated.toPath());
        Files.write(truncated.toPath(), java.util.Arrays.copyOf(whole, 200));
        assertNull(GPSUtil.getMP4GpsData(truncated.getPath()));
    }

    @Test
    public void gcj02LeavesPointsOutsideChinaUnchanged() {
        // Paris lies outside China, so the conversion returns one point equal to the input,
        // checked with zero tolerance.
        List<com.google.android.gms.maps.model.LatLng> paris = GPSUtil.gps84_To_Gcj02(48.8566, 2.3522);
        assertEquals(1, paris.size());
        assertEquals(48.8566, paris.get(0).latitude, 0);
        assertEquals(2.3522, paris.get(0).longitude, 0);
    }
}
