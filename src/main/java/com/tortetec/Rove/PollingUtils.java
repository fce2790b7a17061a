/*
 * Starts and stops a repeating alarm that sends an intent with a given action to a service class.
 * Both methods build the same PendingIntent, so stop can find the alarm start set.
 */
package com.tortetec.Rove;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {
    /**
     * Fires at once, then every seconds seconds on elapsed time, which does not wake a sleeping
     * device; 5 gives a 5000 ms interval. Calling again with the same class and action replaces
     * the earlier alarm, because FLAG_UPDATE_CURRENT reuses the matching PendingIntent.
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls,
                                           String action) {
//		设置定时的动作，获取得到服务(service)
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
//		获取pending Intent 如果没有，就新建，如果有就复用
        PendingIntent pendIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long timeInMills = SystemClock.elapsedRealtime();

        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, timeInMills, seconds * 1000, pendIntent);
    }

    /**
     * 推出轮询
     *
     * @param context
     * @param cls
     * @param action
     */
    public static void stopPollingService(Context context, Class<?> cls,
                                          String action) {
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
//		获取一个得到现存的PendingIntent
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // cancel matches by intent class, action and request code 0, so stop must get the same cls
        // and action that start was given.
        manager.cancel(pendingIntent);
    }
}
