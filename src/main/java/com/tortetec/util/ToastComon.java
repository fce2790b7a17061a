/*
 * Keeps one process-wide instance, created on first request, and cancels the toast it last showed
 * before showing a new one, so toasts replace each other instead of queueing.
 */
package com.tortetec.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the app's toasts; a new toast replaces the one still showing.
 */
public class ToastComon {
    private static ToastComon instance;
    private Toast toast;

    public static ToastComon createToastConfig() {
        if (instance == null) {
            instance = new ToastComon();
        }
        return instance;
    }

    public void ToastShow(Context context, int duration, int resId) {
        // Resolves the string resource, then shows it like any text.
        ToastShow(context, duration, context.getString(resId));
    }

    public void ToastShow(Context context, int duration, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
