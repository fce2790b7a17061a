/*
 * Prints what each screen shows rather than asserting anything. Scan results are set first, the
 * splash runs for three seconds, and the activity it starts is built from that same intent. After
 * the camera has seen command 9999, the connection screen is dumped and the next activity it
 * started, if any, is reported. show and describe walk each window's view tree depth first.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.Rove.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): with the camera stand-in running, opens the launcher activity,
 * goes through the splash to the connection screen and prints what each screen shows. Run by
 * name only (mvn test -Dtest=StartApp); the phone's nearby networks are set here, as a phone
 * would find them.
 */
public class StartApp extends CameraTest {

    @Test
    public void start() throws Exception {
        // Two WPA2 networks on 2.4 GHz channels are offered: the camera's own ssid with the
        // stronger signal, and one other.
        wifi().setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(camera.ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -45, 2412),
                ShadowScanResult.newInstance("HomeNetwork", "00:11:22:33:44:66", "[WPA2-PSK]", -70, 2437)));
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(splash);
        // Advancing the splash's looper by three seconds runs its delayed start, and the intent it
        // leaves names the next screen to build.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity connection = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Command 9999 reaching the camera shows that the connection screen has begun talking to
        // it.
        waitFor(() -> camera.commands.contains("9999"));
        // The half-second sleep gives replies handled off the main thread time to post, and idle
        // then runs what they posted before the screen is printed.
        Thread.sleep(500);
        shadowOf(connection.getMainLooper()).idle();
        show(connection);
        System.out.println("Camera stand-in was asked: " + camera.commands);
        // A null intent means the connection screen started nothing, which is reported as the
        // check not passing.
        Intent started = shadowOf(connection).getNextStartedActivity();
        System.out.println(started == null ? "The camera check did not pass: the connection screen stays."
                : "Next screen: " + started.getComponent().getClassName());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        describe(activity.getWindow().getDecorView(), "  ");
    }

    private static void describe(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resources, are turned into entry names;
        // framework or generated ids print with an empty name.
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // For an image, the name of the resource its drawable came from is preferred; the
            // view's id name is used when the drawable was not made from a resource.
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + "image " + (res > 0 ? view.getResources().getResourceEntryName(res) : name));
        }
        // An adapter view prints its adapter's rows instead of its child views, so rows that are
        // off screen are listed too. Other groups recurse with the same indent.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i + ": " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
