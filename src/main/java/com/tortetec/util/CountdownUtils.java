package com.tortetec.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts the remaining recording time down once a second in a TextView as HH:MM:SS, ending on
 * "00:00:00". Callable from any thread; a new countdown replaces the running one.
 */
public class CountdownUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void show(final long seconds, final TextView view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(tick);
                tick = new Runnable() {
                    long left = seconds;

                    @Override
                    public void run() {
                        view.setText(String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
                        if (left-- > 0) {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                tick.run();
            }
        });
    }

    public void stopRun() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(tick);
            }
        });
    }
}
