// Stand-in for the SuperPlayer video view library: plays a URL or local path through the framework's
// MediaPlayer on a SurfaceView, with the chained setters, listeners and lifecycle calls the player screens use.
package com.superplayer.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperPlayer extends FrameLayout {

    public interface OnNetChangeListener {
        void onWifi();

        void onMobile();

        void onDisConnect();

        void onNoAvailable();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private final TextView titleView;
    private final Object lock = new Object();   // guards mediaPlayer for reads from other threads
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surface;
    private volatile boolean prepared;
    private volatile boolean playing;
    private volatile int lastPosition;
    private boolean resumeOnResume;

    private boolean listenNet;
    private BroadcastReceiver netReceiver;
    private OnNetChangeListener netListener;
    private OnPreparedListener preparedListener;
    private Runnable completeListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    public SuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface fills the player, so the picture is stretched to it: "fitXY".
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
    }

    /** Live and recorded sources play alike through MediaPlayer, so nothing changes. */
    public SuperPlayer setLive(boolean live) {
        return this;
    }

    /** true: report network changes to the OnNetChangeListener while the player is attached. */
    public SuperPlayer setNetChangeListener(boolean listen) {
        listenNet = listen;
        if (!listen) {
            unregisterNetReceiver();
        }
        return this;
    }

    public SuperPlayer setOnNetChangeListener(OnNetChangeListener listener) {
        netListener = listener;
        return this;
    }

    public SuperPlayer onPrepared(OnPreparedListener listener) {
        preparedListener = listener;
        return this;
    }

    public SuperPlayer onComplete(Runnable listener) {
        completeListener = listener;
        return this;
    }

    public SuperPlayer onInfo(OnInfoListener listener) {
        infoListener = listener;
        return this;
    }

    public SuperPlayer onError(OnErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public SuperPlayer setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /** Only "fitXY" is used, and it is how the surface is laid out already. */
    public SuperPlayer setScaleType(String scaleType) {
        return this;
    }

    /** Sets the player's size in pixels; a value of 0 or less keeps that side as laid out. */
    public SuperPlayer setPlayerWH(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && (width > 0 || height > 0)) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            setLayoutParams(params);
        }
        return this;
    }

    /** Starts playback of a URL or local path from the beginning, dropping what played before. */
    public void play(String url) {
        release();
        lastPosition = 0;
        final MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            if (player != mediaPlayer) {
                return;
            }
            prepared = true;
            player.start();
            playing = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (player != mediaPlayer) {
                return;
            }
            playing = false;
            lastPosition = player.getCurrentPosition();
            if (completeListener != null) {
                completeListener.run();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (player == mediaPlayer && infoListener != null) {
                infoListener.onInfo(what, extra);
            }
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (player == mediaPlayer) {
                prepared = false;
                playing = false;
                reportError(what, extra);
            }
            return true;
        });
        synchronized (lock) {
            mediaPlayer = player;
        }
        try {
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void pause() {
        if (playing) {
            mediaPlayer.pause();
            playing = false;
            lastPosition = mediaPlayer.getCurrentPosition();
        }
    }

    /** Playback position in ms; safe from any thread (a released or unprepared player gives the last known one). */
    public int getCurrentPosition() {
        synchronized (lock) {
            if (mediaPlayer != null && prepared) {
                lastPosition = mediaPlayer.getCurrentPosition();
            }
        }
        return lastPosition;
    }

    /** Safe from any thread: the state as last set on the main thread. */
    public boolean isPlaying() {
        return playing;
    }

    public void onPause() {
        resumeOnResume = playing;
        pause();
    }

    public void onResume() {
        if (resumeOnResume && prepared) {
            mediaPlayer.start();
            playing = true;
        }
        resumeOnResume = false;
    }

    public void onDestroy() {
        unregisterNetReceiver();
        release();
    }

    /** The stand-in has no full-screen mode, so a new configuration needs nothing more. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Never consumes back: the stand-in has no full-screen mode to leave. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listenNet && netReceiver == null) {
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reportNetwork();
                }
            };
            getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    // No active network -> onDisConnect; a network not yet connected -> onNoAvailable; connected mobile ->
    // onMobile; any other connected network (Wi-Fi, the camera's link) -> onWifi.
    private void reportNetwork() {
        if (netListener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            netListener.onDisConnect();
        } else if (!info.isConnected()) {
            netListener.onNoAvailable();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            netListener.onMobile();
        } else {
            netListener.onWifi();
        }
    }

    private void unregisterNetReceiver() {
        if (netReceiver != null) {
            getContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    private void reportError(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(what, extra);
        }
    }

    private void release() {
        MediaPlayer old;
        synchronized (lock) {
            old = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            playing = false;
        }
        resumeOnResume = false;
        if (old != null) {
            old.release();
        }
    }
}
