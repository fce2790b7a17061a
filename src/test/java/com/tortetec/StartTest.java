/*
 * Checks start-up pieces that need no camera traffic: the splash's delayed hand-off, that several
 * screens inflate a layout, and that PollingUtils schedules and then cancels a repeating alarm
 * aimed at a service.
 */
package com.tortetec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.ViewGroup;

import com.tortetec.Rove.ChooseItemActivity;
import com.tortetec.Rove.DateSetActivity;
import com.tortetec.Rove.LoadingActivity;
import com.tortetec.Rove.OptionsActivity;
import com.tortetec.Rove.PlayActivity;
import com.tortetec.Rove.PollingUtils;
import com.tortetec.Rove.ReslutionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends CameraTest {

    @Test
    public void splashOpensTheConnectionScreenAfterThreeSeconds() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // No activity has started at 2.9 s but one has at 3.1 s, which pins the splash delay
        // between those times; the splash must also be finishing.
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void plainScreensOpenWithTheirLayouts() {
        Class<?>[] screens = {TestActivity.class, ReslutionActivity.class, VideoActivity.class, OptionsActivity.class,
                ChooseItemActivity.class, DateSetActivity.class, PlayActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // A content root holding exactly one child shows that the screen set a content view.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            assertEquals(screen.getName(), 1, content.getChildCount());
        }
    }

    /** A service for the polling alarm. */
    public static class PollService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // No binder is returned: the alarm's intent only starts this service and never binds
            // to it.
            return null;
        }
    }

    @Test
    public void pollingSchedulesAndCancelsTheRepeatingAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The interval is given in seconds, so 5 becomes a 5000 ms repeat on the scheduled alarm.
        PollingUtils.startPollingService(context, 5, PollService.class, "poll");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(5000, alarm.getIntervalMs());
        // The alarm's pending intent must carry the given action and name the service class.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("poll", intent.getAction());
        assertEquals(PollService.class.getName(), intent.getComponent().getClassName());

        // Stopping with the same class and action cancels the alarm, so none remains scheduled.
        PollingUtils.stopPollingService(context, PollService.class, "poll");
        assertNull(alarms.getNextScheduledAlarm());
    }
}
