/*
 * Drives the camera's file list, the single-file gallery, the multi-download screen and the
 * phone's local files through Robolectric against the camera that CameraTest starts. Each test
 * writes files onto the camera's card or into the local photo and movie folders. It then opens
 * screens with open or follow, which record their controllers for closeScreens to destroy. It
 * waits on the main looper for toasts, list rows, download rows or the "finish" event. Download
 * tests compare whole files, so a short, padded or misplaced copy fails.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetec.Bean.MediaFile;
import com.tortetec.Rove.GalleryActivity;
import com.tortetec.Rove.ListActivity;
import com.tortetec.Rove.LocalFileActivity;
import com.tortetec.Rove.MulitaskDoownloadActivity;
import com.tortetec.Rove.R;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilesTest extends CameraTest {
    /**
     * onCard files a name ending in JPG under PHOTO and any other under MOVIE on the card.
     */
    private static final String PHOTO = "2026_0101_000001_001.JPG";
    private static final String MOVIE = "2026_0101_000000_001.MP4";
    /**
     * Every controller opened through open, destroyed in closeScreens after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Holds each String the app posts on EventBus once download or the twelve-file test registers
     * it.
     */
    private final Events events = new Events();

    /** Takes the app's EventBus events (the bus calls public methods of public classes only). */
    public static class Events extends ArrayList<String> {
        /**
         * Runs on the main thread, so new events show up only while waitFor runs the looper.
         */
        public void onEventMainThread(String event) {
            add(event);
        }
    }

    @After
    public void closeScreens() {
        EventBus.getDefault().unregister(events);
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }

    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        // setup runs create, start and resume; the controller is kept for closeScreens.
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen that the activity just started, as the system would. */
    private <A extends Activity> A follow(Activity from, Class<A> screen) {
        // An intent for another class fails the test; the same intent, extras included, then opens
        // the screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /**
     * A 16 by 12 red JPEG, so a decoded copy can be checked by its size.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so equal sizes give equal bytes on every run; the data is no
        // image.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private File onCard(String name, byte[] bytes) throws Exception {
        // The photo, for example, lands at card/CARDV/PHOTO/2026_0101_000001_001.JPG, with parent
        // folders made as needed.
        return write(new File(camera.card, "CARDV/" + (name.endsWith("JPG") ? "PHOTO/" : "MOVIE/") + name), bytes);
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.file_list);
    }

    /** The names the list shows, row by row. */
    private static List<String> rows(Activity screen) {
        List<String> names = new ArrayList<>();
        ListView list = list(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A row item may be a plain String as well as a MediaFile; each gives one name.
            names.add(item instanceof String ? (String) item : ((MediaFile) item).getName());
        }
        return names;
    }

    private ListActivity cameraList(int count) throws Exception {
        ListActivity screen = open(ListActivity.class, null);
        // The list fills in from the camera after the screen opens, so the row count is polled.
        waitFor(() -> rows(screen).size() == count);
        return screen;
    }

    private GalleryActivity tap(Activity screen, String name) {
        // Clicks by the row's index in the list, then opens the gallery the list started.
        shadowOf(list(screen)).performItemClick(rows(screen).indexOf(name));
        return follow(screen, GalleryActivity.class);
    }

    private static void confirm() {
        // Presses the positive button of the app's confirmation dialog, the one shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_positive).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the camera's files ----

    @Test
    public void theFileTabListsTheCameraFilesAndAPhotoOpensForDownload() throws Exception {
        onCard(PHOTO, jpeg());
        onCard(MOVIE, random(2048));
        MainActivity main = startMain();
        main.findViewById(R.id.main_rg_file).performClick();
        ListActivity files = follow(main, ListActivity.class);
        waitFor(() -> rows(files).size() == 2);
        // Opening the camera's list must have set the camera to mode 2.
        assertEquals(2, camera.mode);
        assertTrue(rows(files).contains(PHOTO) && rows(files).contains(MOVIE));

        // A camera photo offers download, not share, and shows the card's bytes decoded at 16 by
        // 12.
        GalleryActivity gallery = tap(files, PHOTO);
        assertEquals(PHOTO, ((TextView) gallery.findViewById(R.id.photo_name)).getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.download_photo).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.share_photo).getVisibility());
        ImageView image = (ImageView) gallery.findViewById(R.id.imageView1);
        waitFor(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(16, shown.getWidth());
        assertEquals(12, shown.getHeight());
    }

    @Test
    public void downloadingAPhotoSavesItsBytesAndTheListAsksTheCameraAgain() throws Exception {
        byte[] bytes = jpeg();
        onCard(PHOTO, bytes);
        ListActivity files = cameraList(1);
        GalleryActivity gallery = tap(files, PHOTO);
        onCard(MOVIE, random(100)); // recorded meanwhile: only a new question shows it
        gallery.findViewById(R.id.download_photo).performClick();
        confirm();
        // The progress dialog is up as soon as the download is confirmed.
        CommonDialog progress = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> gallery.getString(R.string.toast_download_success).equals(toast()));
        // On success the dialog reads 100%, the local copy equals the card's bytes, the gallery
        // closes, and the list asks the camera again, so the movie added meanwhile shows as a
        // second row.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_percent)).getText().toString());
        assertArrayEquals(bytes, Files.readAllBytes(new File(Util.local_photo_path, PHOTO).toPath()));
        assertTrue(gallery.isFinishing());
        waitFor(() -> rows(files).size() == 2);
    }

    @Test
    public void downloadingAPhotoThatIsThereOnlySaysSo() throws Exception {
        onCard(PHOTO, jpeg());
        // A three-byte local copy is already in the photo folder.
        File local = write(new File(Util.local_photo_path, PHOTO), new byte[]{1, 2, 3});
        GalleryActivity gallery = tap(cameraList(1), PHOTO);
        gallery.findViewById(R.id.download_photo).performClick();
        confirm();
        // Confirming only toasts that the file exists: no progress dialog opens and the local copy
        // keeps its three bytes.
        assertEquals(gallery.getString(R.string.toast_file_exit), toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals(3, local.length());
    }

    @Test
    public void aFailedPhotoDownloadSaysSoAndLeavesNoFile() throws Exception {
        File photo = onCard(PHOTO, jpeg());
        GalleryActivity gallery = tap(cameraList(1), PHOTO);
        photo.delete(); // gone from the card meanwhile
        gallery.findViewById(R.id.download_photo).performClick();
        confirm();
        waitFor(() -> gallery.getString(R.string.toast_download_fail).equals(toast()));
        // The failure toast comes with no file left behind, and the gallery stays open.
        assertFalse(new File(Util.local_photo_path, PHOTO).exists());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void theFileScreenKeepsAVideoInTheMovieFolder() throws Exception {
        File movie = write(new File(Util.local_movie_path, MOVIE), random(100));
        // A camera gallery for a movie already in the local movie folder reports it as there, so
        // movies are looked up in that folder.
        GalleryActivity remote = open(GalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("name", MOVIE).putExtra("url", "http://127.0.0.1/CARDV/MOVIE/" + MOVIE).putExtra("type", "remote"));
        remote.findViewById(R.id.download_photo).performClick();
        confirm();
        assertEquals(remote.getString(R.string.toast_file_exit), toast());

        // A local gallery for the same movie shares it through a content URI and deletes it on
        // confirm.
        GalleryActivity local = open(GalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("name", MOVIE).putExtra("url", movie.getPath()).putExtra("type", "local"));
        local.findViewById(R.id.share_photo).performClick();
        assertShared(local, MOVIE);
        local.findViewById(R.id.delete_photo).performClick();
        confirm();
        assertFalse(movie.exists());
    }

    @Test
    public void cancellingTheDownloadRemovesThePartialFile() throws Exception {
        // 32 << 20 is 33,554,432 bytes, large enough that the download is still running when
        // cancel is pressed.
        onCard(PHOTO, random(32 << 20));
        GalleryActivity gallery = tap(cameraList(1), PHOTO);
        gallery.findViewById(R.id.download_photo).performClick();
        confirm();
        CommonDialog progress = (CommonDialog) ShadowDialog.getLatestDialog();
        File local = new File(Util.local_photo_path, PHOTO);
        // Waits up to 10 s for the first bytes on disk.
        long end = System.currentTimeMillis() + 10000;
        while (local.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(1); // the main looper is left alone, so the task cannot report success meanwhile
        }
        assertTrue(local.length() > 0);
        // Cancel must remove the partial file, close the dialog, show no toast and leave the
        // gallery open.
        progress.findViewById(R.id.cancel_button).performClick();
        shadowOf(gallery.getMainLooper()).idle();
        assertFalse(local.exists());
        assertFalse(progress.isShowing());
        assertNull(toast());
        assertFalse(gallery.isFinishing());
        Thread.sleep(2000); // the download stopped reading: the camera sent no more than the link holds
        assertTrue(camera.rangeBytesSent.get() < (32 << 20));
    }

    @Test
    public void deletingACameraPhotoRemovesItFromTheCameraAndTheList() throws Exception {
        File photo = onCard(PHOTO, jpeg());
        onCard(MOVIE, random(100));
        ListActivity files = cameraList(2);
        GalleryActivity gallery = tap(files, PHOTO);
        gallery.findViewById(R.id.delete_photo).performClick();
        confirm();
        // The camera list drops to one row, the movie, while the card loses the photo and the
        // gallery closes.
        waitFor(() -> rows(files).size() == 1);
        assertFalse(photo.exists());
        assertEquals(MOVIE, rows(files).get(0));
        assertTrue(gallery.isFinishing());
    }

    // ---- several downloads at once ----

    /** Ticks the named rows of the camera's list and presses download. */
    private MulitaskDoownloadActivity download(ListActivity files, String... names) {
        // Registered before ticking, so no event posted by the download screen is missed.
        EventBus.getDefault().register(events);
        ListView list = list(files);
        for (String name : names) {
            // getChildAt takes the row's index as a child index, which matches only while the list
            // is unscrolled and every row is laid out.
            list.getChildAt(rows(files).indexOf(name)).findViewById(R.id.file_check).performClick();
        }
        files.findViewById(R.id.file_download).performClick();
        return follow(files, MulitaskDoownloadActivity.class);
    }

    private static View row(MulitaskDoownloadActivity screen, int position) {
        // RecyclerView yields no holder for a position that is not laid out, so this suits shown
        // rows only.
        return ((RecyclerView) screen.findViewById(R.id.down_recycler))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tickedFilesAreDownloadedTogether() throws Exception {
        byte[] photo = jpeg();
        // 300,000 random bytes make the movie far larger than the photo.
        byte[] movie = random(300_000);
        onCard(PHOTO, photo);
        onCard(MOVIE, movie);
        MulitaskDoownloadActivity downloads = download(cameraList(2), PHOTO, MOVIE);
        // The "finish" event ends the wait; then both rows read 100% and done, and each file sits
        // in its own folder with the card's bytes.
        waitFor(() -> events.contains("finish"));
        for (int i = 0; i < 2; i++) {
            assertEquals("100%", text(row(downloads, i), R.id.down_current));
            assertEquals(downloads.getString(R.string.finish_download), text(row(downloads, i), R.id.down_start));
        }
        assertArrayEquals(photo, Files.readAllBytes(new File(Util.local_photo_path, PHOTO).toPath()));
        assertArrayEquals(movie, Files.readAllBytes(new File(Util.local_movie_path, MOVIE).toPath()));
    }

    @Test
    public void cancellingARowStopsItAndDeletesItsFile() throws Exception {
        byte[] photo = jpeg();
        onCard(PHOTO, photo);
        // 16 << 20 is 16,777,216 bytes, so the movie is still downloading when its row is
        // cancelled.
        onCard(MOVIE, random(16 << 20));
        MulitaskDoownloadActivity downloads = download(cameraList(2), MOVIE, PHOTO); // the movie is row 0
        File movie = new File(Util.local_movie_path, MOVIE);
        long end = System.currentTimeMillis() + 10000;
        while (movie.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(1); // the main looper is left alone: the movie cannot be reported done meanwhile
        }
        assertTrue(movie.length() > 0); // where MediaFile.getFilePath put it, and where the cancel looks
        row(downloads, 0).findViewById(R.id.down_cancel).performClick();
        // The cancel deletes the file at once; after the batch finishes and late work has run, it
        // is still gone.
        assertFalse(movie.exists());
        waitFor(() -> events.contains("finish"));
        Thread.sleep(300);
        shadowOf(downloads.getMainLooper()).idle();
        assertFalse(movie.exists());
        // The cancelled row reads as cancelled with its cancel button hidden, while the photo row
        // completes.
        assertEquals(downloads.getString(R.string.cancel_dd), text(row(downloads, 0), R.id.down_start));
        assertEquals(View.GONE, row(downloads, 0).findViewById(R.id.down_cancel).getVisibility());
        assertArrayEquals(photo, Files.readAllBytes(new File(Util.local_photo_path, PHOTO).toPath()));
    }

    @Test
    public void aFailedRowSaysSoAndTheOthersStillFinish() throws Exception {
        onCard(PHOTO, jpeg());
        File movie = onCard(MOVIE, random(1000));
        ListActivity files = cameraList(2);
        movie.delete(); // gone from the card meanwhile
        MulitaskDoownloadActivity downloads = download(files, MOVIE, PHOTO); // the movie is row 0
        waitFor(() -> events.contains("finish"));
        // The missing movie's row reads as failed with no cancel button; the photo's row still
        // finishes.
        assertEquals(downloads.getString(R.string.fail_download), text(row(downloads, 0), R.id.down_start));
        assertEquals(View.GONE, row(downloads, 0).findViewById(R.id.down_cancel).getVisibility());
        assertEquals(downloads.getString(R.string.finish_download), text(row(downloads, 1), R.id.down_start));
    }

    @Test
    public void filesBelowTheShownRowsAreWaitedForBeforeFinish() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Sizes 1001 to 1012 bytes, so a file's length alone tells whether it arrived whole,
            // as downloaded counts.
            onCard(String.format("2026_0101_000000_%03d.MP4", i), random(1000 + i));
        }
        ListActivity files = cameraList(12);
        EventBus.getDefault().register(events);
        ListView list = list(files);
        for (int i = 0; i < 12; i++) {
            // getView builds each row afresh from the adapter, so rows below the visible ones can
            // be ticked too.
            list.getAdapter().getView(i, null, list).findViewById(R.id.file_check).performClick();
        }
        files.findViewById(R.id.file_download).performClick();
        MulitaskDoownloadActivity downloads = follow(files, MulitaskDoownloadActivity.class);
        RecyclerView recycler = downloads.findViewById(R.id.down_recycler);
        // Rows laid out on the download screen; the test needs fewer than twelve of them.
        int shown = recycler.getChildCount();
        assertTrue(shown < 12);
        // Once as many files as shown rows are whole, and after a further pause, "finish" must
        // still be missing.
        waitFor(() -> downloaded() == shown);
        Thread.sleep(200);
        shadowOf(downloads.getMainLooper()).idle();
        assertFalse(events.contains("finish"));

        // Scrolling brings each remaining row into layout, one every 100 ms of looper time, after
        // which all twelve finish.
        for (int position = shown; position < 12; position++) { // scrolled down row by row
            recycler.scrollToPosition(position);
            shadowOf(downloads.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor(() -> events.contains("finish"));
        assertEquals(12, downloaded());
    }

    /** The movies of the multi-download test that are wholly on the phone. */
    private static int downloaded() {
        int count = 0;
        for (int i = 1; i <= 12; i++) {
            File file = new File(Util.local_movie_path, String.format("2026_0101_000000_%03d.MP4", i));
            // For example, _007 counts once it is exactly 1007 bytes long.
            count += file.length() == 1000 + i ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aPartlyDownloadedFileIsResumedFromTheCamera() throws Exception {
        byte[] movie = random(200_000);
        onCard(MOVIE, movie);
        byte[] resumed = movie.clone();
        Arrays.fill(resumed, 0, 80_000, (byte) 0); // the bytes already there are kept: zeros tell them from a new download
        // 80,000 of the 200,000 bytes are already on the phone.
        write(new File(Util.local_movie_path, MOVIE), Arrays.copyOf(resumed, 80_000));
        MulitaskDoownloadActivity downloads = download(cameraList(1), MOVIE);
        waitFor(() -> events.contains("finish"));
        assertEquals("100%", text(row(downloads, 0), R.id.down_current));
        // The final file keeps the zeros and holds the card's bytes from 80,000 on, so only the
        // rest was fetched.
        assertArrayEquals(resumed, Files.readAllBytes(new File(Util.local_movie_path, MOVIE).toPath()));
    }

    // ---- local files ----

    @Test
    public void localFilesListBothFoldersAndAPhotoOpensForSharing() throws Exception {
        write(new File(Util.local_photo_path, PHOTO), jpeg());
        write(new File(Util.local_movie_path, MOVIE), random(100));
        LocalFileActivity local = open(LocalFileActivity.class, null);
        // Photos are listed before movies, one row per file.
        assertEquals(Arrays.asList(PHOTO, MOVIE), rows(local));
        GalleryActivity gallery = tap(local, PHOTO);
        // A local photo offers share, not download, and loads its image.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.share_photo).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.download_photo).getVisibility());
        assertNotNull(((ImageView) gallery.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void sharingALocalPhotoOpensTheChooserWithAContentUri() throws Exception {
        write(new File(Util.local_photo_path, PHOTO), jpeg());
        GalleryActivity gallery = tap(open(LocalFileActivity.class, null), PHOTO);
        gallery.findViewById(R.id.share_photo).performClick();
        assertShared(gallery, PHOTO);
    }

    @Test
    public void deletingALocalPhotoRemovesTheFile() throws Exception {
        File photo = write(new File(Util.local_photo_path, PHOTO), jpeg());
        LocalFileActivity local = open(LocalFileActivity.class, null);
        GalleryActivity gallery = tap(local, PHOTO);
        gallery.findViewById(R.id.delete_photo).performClick();
        confirm();
        assertFalse(photo.exists());
        assertTrue(gallery.isFinishing());
        opened.get(0).pause().resume(); // back on the list
        // After resume the list matches the folder, which no longer has the photo.
        assertTrue(rows(local).isEmpty());
    }

    @Test
    public void backFromLocalFilesOpenedByTheConnectionScreenJustCloses() throws Exception {
        wifi().setScanResults(new ArrayList<ScanResult>());
        ConnectionActivity connection = open(ConnectionActivity.class, null);
        // The connection screen's files button opens local files; back from there only finishes.
        connection.findViewById(R.id.rg_file2).performClick();
        LocalFileActivity local = follow(connection, LocalFileActivity.class);
        local.onBackPressed();
        assertTrue(local.isFinishing());
        assertNull(shadowOf(local).getNextStartedActivity());
    }

    @Test
    public void backFromLocalFilesOpenedByTheDrawerStartsMain() throws Exception {
        MainActivity main = startMain();
        // Opened from the drawer, the same back instead starts the device screen again.
        main.findViewById(R.id.set_local).performClick();
        LocalFileActivity local = follow(main, LocalFileActivity.class);
        local.onBackPressed();
        assertTrue(local.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
    }
}
