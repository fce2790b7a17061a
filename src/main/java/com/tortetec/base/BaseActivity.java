package com.tortetec.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the device screen: a FragmentActivity that can show or hide its loading spinner from
 * any thread.
 */
public abstract class BaseActivity extends FragmentActivity {
    public abstract void setLoading(boolean isOpen);
}
