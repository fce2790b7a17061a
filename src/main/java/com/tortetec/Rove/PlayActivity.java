package com.tortetec.Rove;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Shows the activity_play layout; mVideoView is never assigned here.
 */
public class PlayActivity extends Activity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
    }
}
