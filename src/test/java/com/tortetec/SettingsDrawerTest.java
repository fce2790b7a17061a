/*
 * Drives the settings drawer of MainActivity against the camera held in the inherited camera
 * field. Each test opens the drawer, clicks rows and answers the dialogs they open, then polls
 * with waitFor until three things agree: the camera's recorded commands and settings, the row
 * labels and the latest toast. The dialog helpers act on whichever dialog ShadowDialog reports as
 * latest, so each must run right after the click that opened its dialog. The last test also starts
 * two debug screens and checks what they write to the log.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortetec.Rove.R;
import com.tortetec.Rove.ReslutionActivity;
import com.tortetec.util.ProfileItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsDrawerTest extends CameraTest {

    /**
     * Reads the shown text of the view with this id; it throws ClassCastException if that view is
     * not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A day as the app sends it with cmd 3005: "Y-M-D", unpadded. */
    private static String cameraDate(Calendar day) {
        // Calendar months count from zero, so one is added to the month: 5 March 2025 is month 2
        // and comes out as "2025-3-5", the form the manual clock test expects.
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Starts MainActivity and waits until MyApp.VERSION is set, then taps the settings tab and
     * waits for the APP version row to hold text; the tests take that text as the point where the
     * drawer rows are filled.
     */
    private MainActivity openDrawer() throws Exception {
        final MainActivity main = startMain();
        waitFor(() -> MyApp.VERSION != null);
        main.findViewById(R.id.main_rg_setting).performClick();
        waitFor(() -> text(main, R.id.textView_system_APP_version).length() > 0);
        return main;
    }

    /** Picks an entry of the list dialog that a row opened. */
    private static void pick(int which) {
        // The index is the position in the dialog's list, and the click goes to the most recently
        // shown dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets anything the button posts be shown before the
        // next getLatestDialog call, such as the time picker that follows the date picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmHint() {
        // The hint dialog's confirm control is a view in its own layout, so it is found by id
        // rather than through AlertDialog buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_positive).performClick();
    }

    @Test
    public void openingTheDrawerFillsTheRowsFromTheCamera() throws Exception {
        MainActivity main = openDrawer();
        // Each expected text is what the drawer shows for the camera's stored replies; for the APP
        // version only the prefix is checked.
        assertEquals("1.0.0", text(main, R.id.textView_system_FW_version));
        assertEquals("8 GB", text(main, R.id.textView_card_info_space));
        assertEquals("12345678", text(main, R.id.textView_camera_info_pwd));
        assertEquals("1920x1080 30P", text(main, R.id.textView_record_info_recSize));
        assertEquals("1 min", text(main, R.id.textView_record_info_cyclicRecord));
        assertEquals(View.VISIBLE, main.findViewById(R.id.set3101).getVisibility());
        assertEquals("Front", text(main, R.id.textView_double));
        assertTrue(text(main, R.id.textView_system_APP_version).startsWith("DashCam ("));
    }

    @Test
    public void eachListRowSendsTheChosenValue() throws Exception {
        MainActivity main = openDrawer();
        // row, label, camera setting, position picked, value the camera then holds
        Object[][] movieAndCommonRows = {
                {R.id.set2006, R.id.textView_motion, "2006", 1, "1"},
                {R.id.set2007, R.id.textView_sing, "2007", 0, "0"},
                {R.id.set2004, R.id.textView_wdr, "2004", 1, "1"},
                {R.id.set2008, R.id.textView_date, "2008", 0, "0"},
                {R.id.set28, R.id.textView_double, "3028", 3, "3"},
                {R.id.set211, R.id.textView_g_sensor, "2011", 3, "3"},
                {R.id.set2012, R.id.textView_auto, "2012", 0, "0"},
                {R.id.set3, R.id.textView_record_info_cyclicRecord, "2003", 4, "4"},
                {R.id.set4, R.id.textView_record_info_recSize, "2002", 2, "2"},
                {R.id.set103, R.id.textView_common_ruidu, "9985", 2, "2"},
                {R.id.set104, R.id.textView_common_iso, "9990", 3, "3"},
                {R.id.set105, R.id.textView_common_setweb, "9991", 4, "4"},
                {R.id.set106, R.id.textView_camera_language, "3008", 2, "2"},
                {R.id.set3007, R.id.textView_power, "3007", 2, "2"},
                {R.id.set3101, R.id.textView_park, "3101", 1, "1"},
                {R.id.set6, R.id.textView_photo_info_baoguang, "2005", 0, "0"},
                {R.id.show_tvOut, R.id.textView_adv_setting_TVformat, "3009", 1, "1"},
        };
        // These photo rows are set only after the photo tab has been opened and the settings tab
        // tapped again.
        Object[][] photoRows = {
                {R.id.set99, R.id.textView_photo_onTime_captrue, "9989", 2, "2"},
                {R.id.set100, R.id.textView_photo_shot, "9988", 1, "1"},
                {R.id.set101, R.id.textView_photo_quality, "9987", 2, "2"},
                {R.id.set102, R.id.textView_photo_color, "9986", 1, "1"},
                {R.id.set5, R.id.textView_photo_info_photoSize, "1002", 3, "3"},
        };
        // The movie and common rows are set first, with the drawer as openDrawer leaves it.
        setRows(main, movieAndCommonRows);
        main.findViewById(R.id.main_rg_photo).performClick();
        // The photo tab counts as loaded once the second top record-time view exists and holds
        // text.
        waitFor(() -> main.findViewById(R.id.textView_top_max_record_time2) != null
                && text(main, R.id.textView_top_max_record_time2).length() > 0);
        main.findViewById(R.id.main_rg_setting).performClick();
        setRows(main, photoRows);
    }

    /**
     * Each row is {row view id, label view id, camera setting key, list position, expected stored
     * value}. In every row given here the stored value is the position as a string: position 3 on
     * set28 leaves "3" under "3028".
     */
    private void setRows(final MainActivity main, Object[][] rows) throws Exception {
        for (Object[] row : rows) {
            final String cmd = (String) row[2];
            final String value = (String) row[4];
            final int labelId = (Integer) row[1];
            // The row's parent must be visible; the setting key doubles as the failure message.
            assertEquals(cmd, View.VISIBLE, ((View) main.findViewById((Integer) row[0]).getParent()).getVisibility());
            main.findViewById((Integer) row[0]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The expected label is the dialog's own list text at the chosen position, so no
            // display strings are written into the test.
            final String label = dialog.getListView().getAdapter().getItem((Integer) row[3]).toString();
            // The current label must differ from the one about to be picked, otherwise the wait
            // below could pass without any change.
            assertNotEquals(cmd, label, text(main, labelId));
            // Clearing toasts first means the wait below only sees a success toast raised by this
            // pick.
            ShadowToast.reset();
            pick((Integer) row[3]);
            // All three must hold at once: the camera stored the value, the label shows the picked
            // text, and the latest toast is the set_success string.
            waitFor(() -> value.equals(camera.settings.get(cmd)) && label.equals(text(main, labelId))
                    && main.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void commandsTheCameraRefusesCloseTheSpinner() throws Exception {
        MainActivity main = openDrawer();
        String motion = text(main, R.id.textView_motion);
        // The camera answers commands in camera.refused as refused. The wait ends once 2006 has
        // been sent and loading() is false, and the motion label must still show its old value.
        camera.refused.add("2006");
        main.findViewById(R.id.set2006).performClick();
        pick(1);
        waitFor(() -> camera.commands.contains("2006") && !loading());
        assertEquals(motion, text(main, R.id.textView_motion));

        // The command log is cleared so the next contains check sees only what the format sends.
        camera.commands.clear();
        camera.refused.add("3017"); // the free space after formatting
        main.findViewById(R.id.textView_card_format).performClick();
        confirmHint();
        waitFor(() -> camera.commands.contains("3017") && !loading());
    }

    @Test
    public void formattingWithoutACardOnlyShowsTheNoCardToast() throws Exception {
        MainActivity main = openDrawer();
        // With cardStatus "0", formatting must end in the no-card toast, which is all the wait
        // checks.
        camera.cardStatus = "0";
        main.findViewById(R.id.textView_card_format).performClick();
        confirmHint();
        waitFor(() -> main.getString(R.string.toast_no_sdcard).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formattingEmptiesTheCardAndShowsItsSpace() throws Exception {
        // A file in CARDV/MOVIE gives the format something to remove, and the card's file list
        // must end up empty.
        new FileOutputStream(new File(camera.card, "CARDV/MOVIE/2026_0101_000000_001.MP4")).close();
        MainActivity main = openDrawer();
        ((TextView) main.findViewById(R.id.textView_card_info_space)).setText("");
        // The space label was blanked just above, so seeing "8 GB" again in the wait shows the
        // drawer fetched it after the format.
        main.findViewById(R.id.textView_card_format).performClick();
        confirmHint();
        waitFor(() -> camera.files().isEmpty() && text(main, R.id.textView_card_info_space).equals("8 GB"));
    }

    @Test
    public void factoryResetRestoresTheCameraAndShowsTheFailureDialog() throws Exception {
        MainActivity main = openDrawer();
        // Setting 2006 to "1" before the reset lets the assertion see the camera put it back to
        // "0".
        camera.settings.put("2006", "1");
        main.findViewById(R.id.button_system_reset).performClick();
        confirmHint();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", camera.settings.get("2006"));
    }

    @Test
    public void startingSyncsTheCameraClockUnlessTheRowIsManual() throws Exception {
        // The test never opens the drawer. A plain start must send today's date and a time to the
        // camera, with the clock row reading the automatic-mode string.
        MainActivity main = startMain();
        Calendar now = Calendar.getInstance();
        String today = cameraDate(now);
        waitFor(() -> today.equals(camera.date) && camera.time != null
                && main.getString(R.string.add_set_only_autio).equals(text(main, R.id.textView_camera_time)));
        String[] sent = camera.time.split(":");
        // The time arrives as H:M:S without padding, so each field is parsed on its own: "14:7:0"
        // gives 14*3600 + 7*60 + 0 = 50820 seconds. The result must lie within 60 seconds of the
        // phone's time.
        int seconds = Integer.parseInt(sent[0]) * 3600 + Integer.parseInt(sent[1]) * 60 + Integer.parseInt(sent[2]);
        assertTrue(Math.abs(now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) - seconds) < 60);

        // Writing this value under "type" in the "setDate" preferences sends the next MainActivity
        // start down the manual branch. That start shows the add_set_oprea text and sends neither
        // 3005 nor 3006.
        main.getSharedPreferences("setDate", 0).edit().putString("type", "手动同步").commit();
        // The command log is cleared so the check below covers only what the second start sends.
        camera.commands.clear();
        MainActivity manual = startMain();
        waitFor(() -> manual.getString(R.string.add_set_oprea).equals(text(manual, R.id.textView_camera_time)));
        assertTrue(!camera.commands.contains("3005") && !camera.commands.contains("3006"));
    }

    @Test
    public void manualDateAndTimeSetTheCameraClock() throws Exception {
        MainActivity main = openDrawer();
        // Position 0 of the clock row's list opens the date picker, and its OK then opens the time
        // picker.
        main.findViewById(R.id.set107).performClick();
        pick(0);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 2, 5);
        // The date picker's month is zero-based: month 2 is March, so 2025, 2, 5 reaches the
        // camera as "2025-3-5".
        clickOk();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 7);
        clickOk();
        // The time goes out unpadded with zero seconds, so 14:07 arrives as "14:7:0".
        waitFor(() -> "14:7:0".equals(camera.time));
        assertEquals("2025-3-5", camera.date);

        // back to automatic: the phone's clock is pushed
        main.findViewById(R.id.set107).performClick();
        // Position 1 switches the row back to automatic. The wait then needs today's date and a
        // time other than the manual one.
        pick(1);
        Calendar now = Calendar.getInstance();
        String today = cameraDate(now);
        waitFor(() -> today.equals(camera.date) && !"14:7:0".equals(camera.time));
        assertEquals(main.getString(R.string.add_set_only_autio), text(main, R.id.textView_camera_time));
    }

    @Test
    public void debugScreensFetchAndLogTheCameraReplies() throws Exception {
        // The debug screens must log this file's name, so the file is put on the camera card
        // first.
        File movie = new File(camera.card, "Novatek/Movie/2017_0223_173101_001.MP4");
        movie.getParentFile().mkdirs();
        new FileOutputStream(movie).close();
        // ReslutionActivity is only set up; the TestActivity instance is kept so its base64 method
        // can be called.
        Robolectric.buildActivity(ReslutionActivity.class).setup();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Both strings must appear in the captured log before the codec checks run.
        waitFor(() -> logged("2017_0223_173101_001.MP4") && logged("87654321"));
        // its codecs: hex with letters, and a last group of one byte
        assertEquals("camera", TestActivity.decry_RC4(TestActivity.encry_RC4_string("camera", "key"), "key"));
        // Base64 of "abcd": the full group "abc" gives "YWJj" and the single byte "d" gives
        // "ZA==". The returned bytes end with one zero byte.
        assertEquals("YWJjZA==\0", new String(test.base64_encode("abcd".toCharArray(), 4), "US-ASCII"));
    }

    private static boolean logged(String text) {
        // Checks every captured log entry, skipping those with no message, and returns true at the
        // first whose message contains the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
