package com.tortetec.Rove;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the activity_options layout and adds no behaviour of its own.
 */
public class OptionsActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
    }
}
