/*
 * Screen that only inflates the activity_choose_item layout when created and adds no further
 * behavior.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.os.Bundle;

public class ChooseItemActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_item);
    }
}
