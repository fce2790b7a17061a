/*
 * Runs the live-view and recording screen for a device reached over Wi-Fi through NVTKitModel:
 * onResume opens the notify socket, registers eventHandler for device notifications, adds a fresh
 * SurfaceView to videoLayout, and connects either directly or through the phone's hotspot before
 * starting the preview. Taps on the record, snapshot, sound, channel and resolution controls, and
 * many device notifications, queue blocking NVTKitModel calls on the one-thread executor single
 * and post view changes back with runOnUiThread, so tasks reach the device strictly in the order
 * they were queued. isRecording, hasSDCard, isOpen and the other flags are shared between that
 * worker and the UI thread, and checkDeviceStatus resets several of them from the device's status
 * map. setLoading shows or hides one CustomDialog, and onPause tears down the socket, stream and
 * surface that onResume builds.
 */
package com.tortetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Rove.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil1;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The rest of the class needs the two-argument constructor: context is cast to Activity for every
 * runOnUiThread and window lookup, and to View.OnLayoutChangeListener for every live-view start,
 * so the host must be an Activity that is also that listener. The lint suppression covers that
 * non-default constructor.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements View.OnLayoutChangeListener {
    public String TAG = "VideoFragment";
    private ToastComon mToastComon;
    private View view;
    /**
     * Optional callback set through setB. buttonRecordClick calls it with true after a start the
     * device accepts; no code in this class calls it with false.
     */
    public onListener oListener;
    private SurfaceHolder holder;
    /**
     * Taken from context in onAttach when the host implements the interface, and cleared in
     * onDetach. Each message is an Interaction built either from 1 and the recording flag, or from
     * 2 and a display string for the sound, channel or resolution state.
     */
    private OnFragmentInteractionListener mListener;
    private Chronometer chronometer;
    private Button ivRecordImageView;
    private TextView recordTime;
    public ImageView image_record;
    private View.OnLayoutChangeListener activity;
    /**
     * The host Activity passed to the two-argument constructor; code casts it to Activity and to
     * View.OnLayoutChangeListener, and onAttach checks it, not the attached activity, for
     * OnFragmentInteractionListener.
     */
    private Context context;
    private FrameLayout videoLayout;
    /**
     * Created anew by each onResume on page 0, added to videoLayout, and removed again in onPause.
     * Most preview starts first shrink it to 1 by 1 pixels; onConfigurationChanged is where it
     * gets a full 16:9 size.
     */
    private SurfaceView mTextureView;
    private WifiInfo wifiInfo;
    private WifiManager wManager;
    private ImageView wifiImageView;
    /**
     * rssi holds the last signal strength, in dBm as WifiInfo reports it, read by wifiRecevier to
     * choose the signal icon.
     */
    private int mode = 1, rssi;
    /**
     * Local copy of whether the device is recording. Read and written both by executor tasks and
     * by UI-thread runnables (checkDeviceStatus copies key 2016 into it); the record button checks
     * it on the worker to choose between start and stop.
     */
    public boolean isRecording = false;
    private boolean isProcessing = false;
    /**
     * Whether setLoading last showed the dialog, so a second show request does not call show
     * again; only read and written inside setLoading's UI-thread runnable.
     */
    private boolean isLoading = false;
    /**
     * Set to true by notification -7 and by a card status of "3" while isClick is true; nothing in
     * this class sets it back to false.
     */
    private boolean ifFULL = false;
    /**
     * Set by backWifi, so that leaving the screen while its dialog is still up sends the user to
     * ConnectionActivity from onPause.
     */
    private boolean noWifi = false;
    /**
     * True when the loop-recording entry picked by status key 2003 is "OFF"; only then does a card
     * status of "3" mark the card as full and clear hasSDCard.
     */
    private boolean isClick;
    private boolean clickSurface = false;
    /**
     * True in portrait, set from the current orientation in initViews and onConfigurationChanged;
     * the videoLayout tap handler only toggles the controls while it is false.
     */
    private boolean isPorat = true;
    /**
     * In landscape, whether the record button and top panel are currently shown; each tap on
     * videoLayout flips it.
     */
    private boolean showPorat = true;
    /**
     * Mirror of the device sound setting: true after status key 2007 reads "1", after notification
     * 4, or after a toggle to on. clickSing reads it on the worker to choose which parameter to
     * send.
     */
    private boolean isOpen = false;
    /**
     * Set to true by notification 9 and never cleared in this class; once true, notification 1
     * does nothing at all.
     */
    private boolean reInsertCard = false;
    /**
     * Set by notification 8. The next notification 1 or 2 task that gets past its device call
     * skips its own preview restart and sets this back to false, so one notification 8 suppresses
     * one restart.
     */
    private boolean sensorChanged = false;
    private ImageView imageView_battery;
    private ImageView ivCard;
    private TextView resTextView;
    private RelativeLayout movie_topPanel;
    private TextView maxRecordTimeTextView;
    private ImageView ivOpenSong;
    private ImageView iv_change_double;
    private WifiAPUtil1 mWifiAPUtil;
    /**
     * Last card status string from qryCardStatus, written on the worker by checkSDcardStaus and
     * checkDeviceStatus. Their posted runnables read the field, not a copy, so they see whatever
     * the latest query stored by the time they run.
     */
    private String sdCard;
    /**
     * One ProgressDialog shared by backWifi and toRush: whichever runs first builds it with its
     * own message and OK action, and later calls from either only show it again with that first
     * message.
     */
    private ProgressDialog psDialog;
    private IntentFilter wifiIntentFilter;
    private Button button_record;
    private CustomDialog dialog;
    private ProgressDialog pausedialog;
    /**
     * Last remaining-seconds reply stored by rushMaxTime; the chronometer tick queues a check
     * behind that query which reads it.
     */
    private String maxTime;
    /**
     * Drives the remaining-time countdown: show is given the seconds from qryMaxRecSec and the
     * label to update, and stopRun halts it. Several paths call stopRun before checking whether
     * the device accepted the stop.
     */
    private CountdownUtils countdownUtils;
    /**
     * Whether the last card status allows recording. Set true only by card status "1"; set false
     * by status "0", by "3" while isClick is true, and by notifications -0xb, -12 and -7. While
     * false, the record button only shows a toast and notification 1 is ignored.
     */
    private boolean hasSDCard;


    /**
     * Battery code from qryBatteryStatus, read back by the posted runnable in checkDeviceStatus to
     * pick an icon.
     */
    private String ack_battery;
    /**
     * Status map from qryDeviceStatus. The keys used here are 2016, copied into isRecording; 2002,
     * looked up in MyApp.movieIndexList for the resolution label; 2003, an index into
     * list_cyclic_rec; 2007, the sound icon; and 3028, the channel value.
     */
    private Map<String, String> deviceStatusMap;
    private String time;
    /**
     * Index into ProfileItem.list_cyclic_rec parsed from status key 2003; the chronometer tick
     * reads the entry at this index to decide when to reset the count.
     */
    private int cyclicRecord;
    /**
     * Loop-recording label at cyclicRecord; compared with "OFF" to set isClick and with the
     * th_min, five_min, ten_min, one_min and two_min strings in the tick listener.
     */
    private String CyclicTime;
    /**
     * Current channel value, set from status key 3028 or by the last changeDouble switch;
     * changeDouble looks it up in list_double_index to find the next value to send.
     */
    private String doubleStatus;
    /**
     * Position of doubleStatus in list_double_index, or -1 when that is the last position, so that
     * statusIndex + 1 wraps back to 0.
     */
    private int statusIndex;
    /**
     * The one worker thread for blocking NVTKitModel calls: tasks run one at a time in submission
     * order, so a query queued earlier has finished before a later task starts. onDestroy shuts it
     * down; tasks already queued still run, and execute then throws RejectedExecutionException for
     * new ones.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * Snapshot of isRecording taken by onResumeTask; checkDeviceStatus starts the countdown only
     * when this is false.
     */
    private boolean wasRecording = false;
    private String timeString;

    /**
     * Receives device notifications once onResume registers it with setWifiEventListener. The
     * message text is matched by substring for "init fail", "&", "qwer" and "SocketHBModel", and
     * otherwise by exact equality with a numeric code. It handles messages on the looper that was
     * current when the fragment was built, so the inline branches change views directly while
     * device calls go to single.
     */
    private Handler eventHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(final Message msg) {
            // msg.obj must be non-null, since toString is called on it before any check.
            final String message = msg.obj.toString();
            Log.e("信息是", message);
            // A separate if, not part of the chain below, so an "init fail" message that also
            // matches a later branch is handled by both.
            if (message.contains("init fail")) {
                setLoading(false);
            }
            // For a message containing "&", only the text before the first "&" is switched on; "5"
            // there acts as a tap on the record button, because callOnClick runs its click
            // listener with all its card checks. A bare "5" is handled further down as sound off.
            if (Util.isContainExactWord(message, "&")) {
                String pre = message.split("&")[0];
                switch (pre) {
                    case "5":
                        button_record.callOnClick();
                        break;
                }
            } else if (Util.isContainExactWord(message, "qwer")) {
                // 此消息不做处理
            } else if (Util.isContainExactWord(message, "SocketHBModel")) {
                // A SocketHBModel message containing "on" shows the back-to-Wi-Fi dialog; one
                // containing "off" only closes the loading dialog.
                if (Util.isContainExactWord(message, "on")) {
                    backWifi();
                } else if (Util.isContainExactWord(message, "off")) {
                    setLoading(false);
                }
            } else if (message.equals(String.valueOf(6))) {
                // Codes 6, 3, 7, -1001 and -1002 all call backWifi, which sets noWifi and shows
                // the dialog that leads to ConnectionActivity.
                backWifi();
            } else if (message.equals(String.valueOf(1))) {
                // Notification 1 is acted on only while the last card status allowed recording and
                // no notification 9 has been seen. isRecording is read inside the task, so it
                // reflects whatever earlier queued tasks left behind.
                if (hasSDCard) {
                    if (!reInsertCard) {
                        setLoading(true);
                        Log.e("状态值", "状态" + isRecording);
                        single.execute(new Runnable() {
                            public void run() {
                                try {
                                    // When already recording, no start is sent, but the loading
                                    // dialog is still closed and the preview restarted below.
                                    if (!isRecording) {
                                        String video_start = NVTKitModel
                                                .recordStart();
                                        // A null reply means the start failed: the dialog closes
                                        // and neither isRecording nor the preview changes.
                                        if (video_start == null) {
                                            setLoading(false);
                                            return;
                                        }
                                        // The countdown starts from the device's remaining
                                        // seconds. A null reply leaves the countdown label alone;
                                        // a non-numeric reply throws in parseLong, is caught
                                        // below, and skips setting isRecording.
                                        String maxRecSec = NVTKitModel
                                                .qryMaxRecSec();
                                        if (maxRecSec != null) {
                                            countdownUtils
                                                    .show(Long.parseLong(maxRecSec),
                                                            maxRecordTimeTextView);
                                        }
                                        isRecording = true;
                                        if (mListener != null) {
                                            mListener
                                                    .onFragmentInteraction(new Interaction(
                                                            1, isRecording));
                                        }
                                        Log.e("这里调用", "1" + isRecording);
                                        // setRecordUI starts the chronometer from zero, whereas
                                        // setRecTime asks the device how many seconds have already
                                        // been recorded.
                                        setRecordUI();
                                    }
                                    setLoading(false);
                                    if (!sensorChanged) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The preview is restarted into a 1 by 1 surface,
                                                // the same sequence used by most preview starts in
                                                // this class; onConfigurationChanged is where the
                                                // surface gets a full size.
                                                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                                params.height = 1;
                                                params.width = 1;
                                                mTextureView.setLayoutParams(params);
                                                NVTKitModel.videoPlayForLiveView(
                                                        (Activity) context, videoLayout,
                                                        videoHandler, mTextureView,
                                                        (View.OnLayoutChangeListener) context);
                                            }
                                        });
                                    }
                                    // Cleared whether or not the restart above ran, so only one
                                    // notification 1 or 2 is affected by each notification 8.
                                    sensorChanged = false;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } else if (message.equals(String.valueOf(2))) {
                // Notification 2 checks neither hasSDCard nor isRecording, so recordStop is sent
                // whatever the local state. The countdown is halted before the reply is checked,
                // so even a null reply stops it while isRecording stays as it was.
                setLoading(true);
                single.execute(new Runnable() {
                    public void run() {
                        try {
                            String video_stop = NVTKitModel.recordStop();
                            countdownUtils.stopRun();
                            if (video_stop == null) {
                                setLoading(false);
                                return;
                            }
                            isRecording = false;
                            if (mListener != null) {
                                mListener
                                        .onFragmentInteraction(new Interaction(
                                                1, isRecording));
                            }
                            Log.e("这里调用", "3" + isRecording);
                            setRecordUI();
                            setLoading(false);
                            if (!sensorChanged) {
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                            params.height = 1;
                                            params.width = 1;
                                            mTextureView.setLayoutParams(params);
                                            NVTKitModel.videoPlayForLiveView(
                                                    (Activity) context, videoLayout,
                                                    videoHandler, mTextureView,
                                                    (View.OnLayoutChangeListener) context);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            sensorChanged = false;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } else if (message.equals(String.valueOf(3))) {
                // backWifi shows a dialog, which is done inline because this handler already runs
                // on the UI thread.
                backWifi();
            } else if (message.equals(String.valueOf(4))) {
                // Sound turned on from the device side: only the icon, mListener and isOpen
                // change, with no command sent back.
                ivOpenSong.setImageResource(R.mipmap.open_song);
                mListener.onFragmentInteraction(new Interaction(2, "1"));
                isOpen = true;
            } else if (message.equals(String.valueOf(-8))) {
                // Card error: the record button stops taking taps until notification 9, or a card
                // status of "1" read in checkDeviceStatus, makes it clickable again. No stop
                // command is sent; only the local recording state is cleared, and only if it was
                // set.
                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.card_err);
                button_record.setClickable(false);
                if (isRecording) {
                    try {
                        countdownUtils.stopRun();
                        isRecording = false;
                        if (mListener != null) {
                            mListener
                                    .onFragmentInteraction(new Interaction(
                                            1, isRecording));
                        }
                        setRecordUI();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                params.height = 1;
                                params.width = 1;
                                mTextureView.setLayoutParams(params);
                                NVTKitModel.videoPlayForLiveView(
                                        (Activity) context, videoLayout,
                                        videoHandler, mTextureView,
                                        (View.OnLayoutChangeListener) context);
                            }
                        });
                    } catch (Exception e1) {
                    }

                }

            } else if (message.equals(String.valueOf(5))) {
                // Sound turned off from the device side, the counterpart of notification 4.
                ivOpenSong.setImageResource(R.mipmap.close_song);
                mListener.onFragmentInteraction(new Interaction(2, "0"));
                isOpen = false;
            } else if (message.equals(String.valueOf(9))) {
                // Card back in: re-enables the record button and sets reInsertCard, which from now
                // on turns every notification 1 into a no-op.
                button_record.setClickable(true);
                reInsertCard = true;
                setLoading(true);
                // 卡重新插入后，切换录像状态
                checkSDcardStaus();
                // checkSDcardStaus queued its card query first on the same single-thread executor,
                // so that query runs before this toggle, though its UI update may land later. A
                // start the device refuses leaves the state as it is; the result of recordStop is
                // not checked.
                single.execute(new Runnable() {
                    public void run() {
                        try {
                            if (!isRecording) {
                                if (NVTKitModel.recordStart() == null) {
                                    setLoading(false);
                                    return;
                                }
                                String maxRecSec = NVTKitModel
                                        .qryMaxRecSec();
                                if (maxRecSec != null) {
                                    countdownUtils
                                            .show(Long.parseLong(maxRecSec),
                                                    maxRecordTimeTextView);
                                }
                                isRecording = true;
                                if (mListener != null) {
                                    mListener
                                            .onFragmentInteraction(new Interaction(
                                                    1, isRecording));
                                }
                                setRecordUI();
                            } else {
                                NVTKitModel.recordStop();
                                countdownUtils.stopRun();
                                isRecording = false;
                                if (mListener != null) {
                                    mListener
                                            .onFragmentInteraction(new Interaction(
                                                    1, isRecording));
                                }
                                // checkDeviceStatus queries battery, card, status and remaining
                                // time, and its posted runnable copies key 2016 into isRecording,
                                // so the false just set can be replaced by the device's own value.
                                if (!checkDeviceStatus()) {
                                    setLoading(false);
                                    return;
                                }
                                setRecordUI();
                            }
                            setLoading(false);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                    params.height = 1;
                                    params.width = 1;
                                    mTextureView.setLayoutParams(params);
                                    NVTKitModel.videoPlayForLiveView(
                                            (Activity) context, videoLayout,
                                            videoHandler, mTextureView,
                                            (View.OnLayoutChangeListener) context);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (message.equals(String.valueOf(10))) {
                // Device-side stop followed by a status refresh. This branch does not open the
                // loading dialog; it closes it only on its early returns, and otherwise
                // checkDeviceStatus closes it when it handles key 2002.
                single.execute(new Runnable() {
                    public void run() {
                        try {
                            String video_stop = NVTKitModel.recordStop();
                            countdownUtils.stopRun();
                            if (video_stop == null) {
                                setLoading(false);
                                return;
                            }
                            isRecording = false;
                            if (mListener != null) {
                                mListener
                                        .onFragmentInteraction(new Interaction(
                                                1, isRecording));
                            }
                            if (!checkDeviceStatus()) {
                                setLoading(false);
                                return;
                            }
                            setRecordUI();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                    params.height = 1;
                                    params.width = 1;
                                    mTextureView.setLayoutParams(params);
                                    NVTKitModel.videoPlayForLiveView(
                                            (Activity) context, videoLayout,
                                            videoHandler, mTextureView,
                                            (View.OnLayoutChangeListener) context);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (message.equals(String.valueOf(7))) {
                // Same as codes 6 and 3: the back-to-Wi-Fi dialog.
                backWifi();

            } else if (message.equals(String.valueOf(-1001))) {
                backWifi();

            } else if (message.equals(String.valueOf(-1002))) {
                backWifi();

            } else if (message.equals(String.valueOf(8))) {
                // Only local state is reset: no stop command is sent. This task restarts the
                // preview itself, and sensorChanged makes the next notification 1 or 2 task skip
                // its own restart.
                sensorChanged = true;
                single.execute(new Runnable() {
                    public void run() {
                        countdownUtils.stopRun();
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(
                                    1, isRecording));
                        }
                        setRecordUI();
                        try {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                    params.height = 1;
                                    params.width = 1;
                                    mTextureView.setLayoutParams(params);
                                    NVTKitModel.videoPlayForLiveView(
                                            (Activity) context, videoLayout,
                                            videoHandler, mTextureView,
                                            (View.OnLayoutChangeListener) context);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (message.equals(String.valueOf(-0xb))) {
                // Codes -0xb, -12 and -7 share one sequence: toast, hasSDCard false, stop, status
                // refresh, preview restart. This one ignores the stop reply, so local state is
                // cleared even when the device refuses the stop.
                Toast.makeText(context,
                        R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                hasSDCard = false;
                single.execute(new Runnable() {
                    public void run() {
                        NVTKitModel.recordStop();
                        try {
                            countdownUtils.stopRun();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(
                                    1, isRecording));
                        }
                        if (!checkDeviceStatus()) {
                            setLoading(false);
                            return;
                        }
                        Log.e("这里调用", "4" + isRecording);
                        setRecordUI();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                params.height = 1;
                                params.width = 1;
                                mTextureView.setLayoutParams(params);
                                NVTKitModel.videoPlayForLiveView(
                                        (Activity) context, videoLayout,
                                        videoHandler, mTextureView,
                                        (View.OnLayoutChangeListener) context);
                            }
                        });

                    }
                });

            } else if (message.equals(String.valueOf(-12))) {
                // Like -0xb, except a null stop reply returns early with isRecording unchanged;
                // the countdown is halted either way.
                Toast.makeText(context,
                        R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                hasSDCard = false;
                single.execute(new Runnable() {
                    public void run() {
                        String video_stop = NVTKitModel.recordStop();
                        try {
                            countdownUtils.stopRun();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (video_stop == null) {
                            setLoading(false);
                            return;
                        }
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(
                                    1, isRecording));
                        }
                        if (!checkDeviceStatus()) {
                            setLoading(false);
                            return;
                        }
                        Log.e("这里调用", "5" + isRecording);
                        setRecordUI();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                params.height = 1;
                                params.width = 1;
                                mTextureView.setLayoutParams(params);
                                NVTKitModel.videoPlayForLiveView(
                                        (Activity) context, videoLayout,
                                        videoHandler, mTextureView,
                                        (View.OnLayoutChangeListener) context);
                            }
                        });

                    }
                });

            } else if (message.equals(String.valueOf(-7))) {
                // Like -12, and it also sets ifFULL.
                Toast.makeText(context,
                        R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                ifFULL = true;
                hasSDCard = false;
                single.execute(new Runnable() {
                    public void run() {
                        String video_stop = NVTKitModel.recordStop();
                        try {
                            countdownUtils.stopRun();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (video_stop == null) {
                            setLoading(false);
                            return;
                        }
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(
                                    1, isRecording));
                        }
                        if (!checkDeviceStatus()) {
                            setLoading(false);
                            return;
                        }
                        Log.e("这里调用", "6" + isRecording);
                        setRecordUI();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                params.height = 1;
                                params.width = 1;
                                mTextureView.setLayoutParams(params);
                                NVTKitModel.videoPlayForLiveView(
                                        (Activity) context, videoLayout,
                                        videoHandler, mTextureView,
                                        (View.OnLayoutChangeListener) context);
                            }
                        });
                    }
                });

            }
        }

    };

    private List<HashMap<String, String>> sizeList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> fpsList = new ArrayList<HashMap<String, String>>();
    private Map<String, String> sizeMap = new HashMap<String, String>();
    private Map<String, String> fpsMap = new HashMap<String, String>();
    static int brc_down_count;
    private List<String> secList = new ArrayList<>();
    private static boolean isBRC;
    static int brc_count;
    static int brc_interval = 6;
    /**
     * Registered in onCreateView for NETWORK_STATE_CHANGED_ACTION and unregistered in onDestroy.
     * On a connected state it reads the current connection and shows one of three signal icons
     * chosen from its RSSI.
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {// //wifi连接上了
                // The receiver's context argument is cast to Activity here; if the cast or the
                // lookup throws, the exception is swallowed and the WifiManager kept from an
                // earlier broadcast is used.
                try {
                    wManager = (WifiManager) ((Activity) context).getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {

                }
                wifiInfo = wManager.getConnectionInfo();
                // 显示信号强度
                if (wifiInfo.getBSSID() == null) {
                    return;
                } else {
                    rssi = wifiInfo.getRssi();
                    // -80 gives wifi0, -70 and -60 give wifi2, and -50 and above give wifi3.
                    if (rssi < -70) {
                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    } else if (rssi < -50 & rssi >= -70) {
                        wifiImageView.setImageResource(R.mipmap.wifi2);
                    } else
                        wifiImageView.setImageResource(R.mipmap.wifi3);
                }
            } else if (intent.getAction().equals(
                    "android.net.wifi.WIFI_STATE_CHANGED")) {// 这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);// 获取广播传过来的wifi状态
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // 系统关闭wifi
                    System.out.println("系统关闭wifi");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    // 系统打开wifi
                    System.out.println("系统开启wifi");
                }
            }
        }
    };


    /**
     * Handler passed to every videoPlayForLiveView call; its handleMessage has an empty body, so
     * messages it receives change nothing here.
     */
    private Handler videoHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
        }
    };


    /**
     * Marks the connection as lost and shows the shared dialog, which cannot be cancelled by back
     * or outside taps. Its OK button clears noWifi, opens ConnectionActivity through toWifi and
     * finishes the host. It shows a dialog, so it must run on the UI thread, which is why
     * onResumeTask posts its calls; a second call while the dialog is showing does nothing.
     */
    private void backWifi() {
        noWifi = true;
        try {
            if (psDialog == null) {
                psDialog = new ProgressDialog(context);
                psDialog.setMessage(getString(R.string.toast_back_introduce));
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                noWifi = false; // toWifi runs here, not again from onPause
                                toWifi();
                                ((Activity) context).finish();
                            }
                        });
                psDialog.show();
            } else if (!psDialog.isShowing()) {
                psDialog.show();
            }
        } catch (Exception ee) {
            // getString throws when the fragment is not attached; that and any dialog failure are
            // printed, and the dialog is then not shown.
            ee.printStackTrace();
        }

    }

    /**
     * Same shared dialog as backWifi, built with the connection-failed message, except that it
     * leaves noWifi unchanged.
     */
    private void toRush() {
        try {
            if (psDialog == null) {
                psDialog = new ProgressDialog(context);
                psDialog.setMessage(getString(R.string.toast_wifi_connect_fail));
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                noWifi = false; // toWifi runs here, not again from onPause
                                toWifi();
                                ((Activity) context).finish();
                            }
                        });
                psDialog.show();
            } else if (!psDialog.isShowing()) {
                psDialog.show();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Opens ConnectionActivity and finishes the host, so the live-view screen is not left on the
     * back stack beneath it.
     */
    private void toWifi() {
        Intent intent = new Intent();
        intent.setClass(context,
                ConnectionActivity.class);
        startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Inflates the activity_photo layout, wires the views, and registers wifiRecevier on the host
     * Activity; onDestroy unregisters it, so the two calls must stay paired or the host reports a
     * leaked receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        countdownUtils = new CountdownUtils();
        initViews(view);
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiRecevier, filter);
        Log.e("Video","onCreateView");
        return view;
    }

    /**
     * Looks up every view used later and sets isPorat from the current orientation; in portrait it
     * also forces the record button and top panel visible and posts "show" on the default
     * EventBus.
     */
    private void initViews(View view) {
        wifiImageView = (ImageView) view.findViewById(R.id.wifi);
        image_record = (ImageView) view.findViewById(R.id.image_onRecord);
        resTextView = (TextView) view.findViewById(R.id.textView_top_resolution);
        maxRecordTimeTextView = (TextView) view.findViewById(R.id.textView_top_max_record_time);
        imageView_battery = (ImageView) view.findViewById(R.id.imageView_battery);
        wifiIntentFilter = new IntentFilter();
        // 监听wifi打开和关闭与wifi连接无关
        wifiIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        ivOpenSong = (ImageView) view.findViewById(R.id.open_song);
        iv_change_double = (ImageView) view.findViewById(R.id.iv_change_double);
        movie_topPanel = (RelativeLayout) view.findViewById(R.id.layout_top);
        recordTime = (TextView) view.findViewById(R.id.tt);
        button_record = (Button) view.findViewById(R.id.button_record);
        chronometer = (Chronometer) view.findViewById(R.id.timer);
        chronometer
                .setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        ivRecordImageView = (Button) view.findViewById(R.id.iv_recording_photo);
        ivCard = (ImageView) view.findViewById(R.id.sdcard);
        videoLayout = (FrameLayout) view.findViewById(R.id.video_surface_frame);
        // Taps matter only in landscape: each one alternates between hiding and showing the record
        // button and top panel, and posts "noShow" or "show" on the default EventBus for
        // subscribers elsewhere.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (!isPorat) {
                    if (showPorat) {
                        showPorat = false;
                        button_record.setVisibility(View.GONE);
                        movie_topPanel.setVisibility(View.GONE);
                        EventBus.getDefault().post("noShow");
                    } else {
                        showPorat = true;
                        button_record.setVisibility(View.VISIBLE);
                        movie_topPanel.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post("show");
                    }
                }
            }
        });
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPorat = true;
            EventBus.getDefault().post("show");
            button_record.setVisibility(View.VISIBLE);
            movie_topPanel.setVisibility(View.VISIBLE);
            try {
                ((Activity) context).getWindowManager()
                .getDefaultDisplay().getMetrics(outMetrics);
                int videoWidth = outMetrics.widthPixels;
                int videoHeight = outMetrics.heightPixels;
                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mTextureView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPorat = false;
            try {
                ((Activity) context).getWindowManager()
                        .getDefaultDisplay().getMetrics(outMetrics);
                int videoWidth = outMetrics.widthPixels;
                int videoHeight = outMetrics.heightPixels;
                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mTextureView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Throws IndexOutOfBoundsException when cyclicRecord is not a valid index of list_cyclic_rec,
     * for example while that list is still empty.
     */
    public String getCyclicTime() {
        return ProfileItem.list_cyclic_rec.get(cyclicRecord);
        //循环录像
    }

    /**
     * 计时器时间设置，按设备返回的已录像秒数开始计时
     */
    public void btnRecClick(final Chronometer chronometer) {
        // Queries the elapsed recording seconds on the worker, then on the UI thread sets the
        // chronometer base that many seconds in the past. Example: a reply of "75" sets the base
        // to now minus 75000 ms, so the display reads 00:01:15 at once; a null or empty reply
        // counts from zero instead.
        single.execute(new Runnable() {
            @Override
            public void run() {
                final String time = NVTKitModel.qryRecTime();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty reply, h is taken right after setBase, so it is 0 and the
                        // prefix is "00:"; the Chronometer fills %s with minutes and seconds.
                        if (TextUtils.isEmpty(time)) {
                            chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
                            int h = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
                            chronometer.setFormat("0" + String.valueOf(h) + ":%s");//对于chronometer来说，要执行文本就必须设定format。
                            chronometer.start();
                        } else {
                            //这里得到的是以秒为单位的
                            chronometer.setBase(SystemClock.elapsedRealtime() - Integer.valueOf(time) * 1000);//设置start后，chronometer按照base按钮显示。
                            // h is the whole hours already recorded, fixed when the count starts
                            // and not recomputed on later ticks: 3700 seconds give h 1 and a
                            // prefix of "01:".
                            int h = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60/60);
                            chronometer.setFormat("0" + String.valueOf(h) + ":%s");//对于chronometer来说，要执行文本就必须设定format。
                            chronometer.start();
                        }

                    }
                });
            }
        });
    }

    /**
     * 计时器从零开始计时
     */
    public void startTimer(Chronometer chronometer) {
        // The base was just set to now, so h is 0 and the text begins "00:".
        chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
        int h = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
        chronometer.setFormat("0" + String.valueOf(h) + ":%s");//对于chronometer来说，要执行文本就必须设定format。
        chronometer.start();
    }

    /**
     * 停止计时器
     */
    public void stopTimer(Chronometer chronometer) {
        chronometer.stop();
    }

    /**
     * Stops the live stream and starts it again into the same shrunken surface; it changes view
     * layout params, so callers must be on the UI thread.
     */
    public void rushView() {
        NVTKitModel.videoStop();
        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        params.height = 1;
        params.width = 1;
        mTextureView.setLayoutParams(params);
        NVTKitModel.videoPlayForLiveView(
                (Activity) context, videoLayout, videoHandler,
                mTextureView, (View.OnLayoutChangeListener) context);
    }

    /**
     * Leaves context and activity null; the rest of the class relies on the two-argument
     * constructor.
     */
    public VideoFragment() {

    }

    /**
     * context must be the host Activity and also implement View.OnLayoutChangeListener and
     * OnFragmentInteractionListener, because the rest of the class casts it to each of them.
     */
    public VideoFragment(View.OnLayoutChangeListener activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Acts only when MyApp.page is 0. dialog and mWifiAPUtil are built first because setLoading
     * and onResumeTask use them. Each resume rebuilds what onPause tore down and sets the click
     * listeners again, each replacing the one set by the previous resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        Log.e("Video","onResume");
        Log.e("录像界面1","videoFragment onResume");
        if (MyApp.page == 0) {
            dialog = new CustomDialog(context);
            mWifiAPUtil = new WifiAPUtil1(context);
            MyApp.page = 0;
            NVTKitModel.initNotifySocket();
            NVTKitModel.setWifiEventListener(eventHandler);
            setLoading(true);
            button_record.setVisibility(View.VISIBLE);
            // A new SurfaceView each time, because onPause removes the previous one from
            // videoLayout.
            mTextureView = new SurfaceView(getActivity());
            videoLayout.addView(mTextureView);
            onResumeTask();
            buttonRecordClick();
            initTop();
            picOnRecord();
            clickSing();
            changeDouble();
            Log.e("录像界面2","videoFragment onResume");
        }

    }


    /**
     * Reruns connection and listener setup without recreating the socket, dialog or surface, so it
     * depends on an earlier onResume on page 0 having built them.
     */
    public void rushVideoFragment() {
        if (MyApp.page == 0) {
            setLoading(true);
            onResumeTask();
            buttonRecordClick();
            initTop();
            picOnRecord();
            clickSing();
            changeDouble();
            Log.e("录像界面2","videoFragment onResume");
        }

    }


    /**
     * 发送 2007 命令切换声音开关
     */
    private void clickSing() {
        // The on or off choice is made on the worker from isOpen. The icon and mListener update
        // are posted whatever the command returns, and isOpen flips straight after posting.
        ivOpenSong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                single.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (isOpen) {
                            NVTKitModel
                                    .customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2007&par=0");
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.close_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "0"));
                                }
                            });
                            isOpen = false;
                        } else {
                            NVTKitModel
                                    .customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2007&par=1");
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.open_song);
                                    mListener.onFragmentInteraction(new Interaction(
                                            2, "1"));
                                }
                            });
                            isOpen = true;
                        }
                    }
                });

            }
        });
    }

    /**
     * 实现双通道的切换
     */
    public void changeDouble() {
        // Stops the stream, finds the current channel in list_double_index, sends the next entry
        // with command 3028, waits 500 ms and restarts the preview. Example: with entries "0",
        // "1", "2" and doubleStatus "1", statusIndex is 1 and "2" is sent; with "2" it is the last
        // index, statusIndex becomes -1 and "0" is sent.
        iv_change_double.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLoading(true);
                try {
                    single.execute(new Runnable() {

                        @Override
                        public void run() {
                            NVTKitModel.videoStop();
                            if (ProfileItem.list_double_index.size() != 0) {
                                for (int i = 0; i < ProfileItem.list_double_index.size(); i++) {
                                    // Matching uses contains and the loop does not stop at the
                                    // first hit, so the last entry containing doubleStatus wins;
                                    // "10" would also match a doubleStatus of "1".
                                    if (ProfileItem.list_double_index.get(i).contains(doubleStatus)) {
                                        statusIndex = i;
                                        if (statusIndex == ProfileItem.list_double_index.size() - 1) {
                                            statusIndex = -1;
                                        }
                                    }
                                }
                                // The entry is parsed with Integer.valueOf before being appended,
                                // so list_double_index entries must be numeric text.
                                NVTKitModel
                                        .customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par="
                                                + Integer.valueOf(ProfileItem.list_double_index
                                                .get(statusIndex + 1)));
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                                doubleStatus = ProfileItem.list_double_index
                                        .get(statusIndex + 1);
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // mListener gets the new position counted from 1 with "A"
                                        // appended: switching to index 0 sends "1A".
                                        mListener.onFragmentInteraction(new Interaction(2, (statusIndex + 1) + "A"));
                                        NVTKitModel.videoPlayForLiveView(
                                                (Activity) context, videoLayout,
                                                videoHandler, mTextureView,
                                                (View.OnLayoutChangeListener) context);
                                        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                        params.height = 1;
                                        params.width = 1;
                                        mTextureView.setLayoutParams(params);
                                        setLoading(false);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Waits one second, polls qryDeviceStatus until it returns a map, then posts one UI update per
     * key; only keys 2002, 2003, 2007 and 3028 change anything.
     */
    public void getRec() {
        single.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000l);
                    Map<String, String> deviceStatus = NVTKitModel.qryDeviceStatus();
                    // Retries straight away with no pause; the worker stays in this loop until a
                    // map arrives, and every task queued after it waits.
                    while (deviceStatus == null) {
                        deviceStatus = NVTKitModel.qryDeviceStatus();
                    }
                    Log.e("录像界面的状态值1", deviceStatus.toString());
                    for (final String key : deviceStatus.keySet()) {
                        final String value = deviceStatus.get(key);
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                switch (key) {
                                    // The device's value is looked up in MyApp.movieIndexList and
                                    // the label at the same position in MyApp.movieList is shown,
                                    // so the two lists must be parallel.
                                    case "2002":// 分辨率获取
                                        try {
                                            for (int j = 0; j < MyApp.movieIndexList
                                                    .size(); j++) {
                                                if (MyApp.movieIndexList.get(j).equals(value)) {
                                                    resTextView.setText(MyApp.movieList
                                                            .get(j));
                                                }
                                            }
                                            setLoading(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // A non-numeric value throws before cyclicRecord changes; an
                                    // out-of-range index changes cyclicRecord but throws before
                                    // CyclicTime and isClick are updated. Both are caught and
                                    // printed.
                                    case "2003":// 循环录像
                                        try {
                                            cyclicRecord = Integer.valueOf(value);

                                            CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                            Log.e("循环录像", CyclicTime);
                                            if ("OFF".equals(CyclicTime)) {
                                                isClick = true;
                                            } else {
                                                isClick = false;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Values other than "0" and "1" leave the icon and isOpen as
                                    // they were.
                                    case "2007":
                                        if ("0".equals(value)) {
                                            ivOpenSong.setImageResource(R.mipmap.close_song);
                                            isOpen = false;
                                        }
                                        if ("1".equals(value)) {
                                            ivOpenSong.setImageResource(R.mipmap.open_song);
                                            isOpen = true;
                                        }
                                        break;
                                    // The channel button becomes visible only when the device
                                    // reports a non-empty 3028 value; nothing in this class hides
                                    // it again.
                                    case "3028":
                                        if (!TextUtils.isEmpty(value)) {
                                            iv_change_double.setVisibility(View.VISIBLE);
                                            doubleStatus = value;
                                            Log.e("录像界面", doubleStatus);

                                        }
                                        break;
                                }

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取sdcard的状态
     */

    public void checkSDcardStaus() {
        // Only status "1" sets hasSDCard true; "3" marks the card full only when isClick is true;
        // any other value leaves the icon and flags unchanged. Unlike checkDeviceStatus, status
        // "1" here does not make the record button clickable again.
        single.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    sdCard = NVTKitModel.qryCardStatus();

                    if (sdCard != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The field is read again on the UI thread because the worker may
                                // have stored a newer reply, including null, after this runnable
                                // was posted.
                                if (sdCard != null) {
                                    switch (sdCard) {
                                        case "0":
                                            ivCard.setVisibility(View.GONE);
                                            mToastComon.ToastShow(
                                                    context,
                                                    Toast.LENGTH_SHORT,
                                                    R.string.toast_no_sdcard);
                                            hasSDCard = false;
                                            break;
                                        case "1":
                                            ivCard.setVisibility(View.VISIBLE);
                                            hasSDCard = true;
                                            break;
                                        case "3":
                                            ivCard.setVisibility(View.VISIBLE);
                                            if (isClick) {
                                                ifFULL = true;
                                                hasSDCard = false;
                                            }
                                            break;
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the worker, queued from initTop. It stops the stream, sends the size from
     * MyApp.movieIndexList at which, and when both that and qryMaxRecSec reply it shows the new
     * label and remaining time and restarts the preview. A null remaining time makes the top panel
     * unclickable until a later success here or a stop from the record button.
     */
    public void getRelotionMax(final int which) {
        try {
            NVTKitModel.videoStop();
            String getRel = NVTKitModel.setMovieRecordSize(MyApp.movieIndexList.get(which));
            Log.e("设置", String.valueOf(getRel));
            if (getRel != null) {
                final String maxRecSec = NVTKitModel.qryMaxRecSec();
                if (maxRecSec != null) {
                    movie_topPanel.setClickable(true);
                    setLoading(false);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (MyApp.movieList != null) {
                                try {
                                    resTextView.setText(MyApp.movieList
                                            .get(which));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (maxRecSec != null) {
                                // Seconds are shown as hh:mm:ss: 3725 gives 01:02:05, from 3725 /
                                // 3600 = 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5.
                                int max_record_time = Integer
                                        .valueOf(maxRecSec);
                                maxRecordTimeTextView
                                        .setText(String
                                                .format("%02d",
                                                        max_record_time / 3600)
                                                + ":"
                                                + String.format(
                                                "%02d",
                                                max_record_time
                                                        / 60
                                                        % 60)
                                                + ":"
                                                + String.format(
                                                "%02d",
                                                max_record_time % 60));
                            }
                            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                            params.height = 1;
                            params.width = 1;
                            mTextureView.setLayoutParams(params);
                            NVTKitModel.videoPlayForLiveView(
                                    (Activity) context, videoLayout,
                                    videoHandler, mTextureView,
                                    (View.OnLayoutChangeListener) context);

                        }
                    });
                } else {
                    setLoading(false);
                    movie_topPanel.setClickable(false);
                }
            } else {
                setLoading(false);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * 设置分辨率的选择
     */

    private void initTop() {
        // Tapping the top panel while not recording opens a list built from MyApp.movieList; while
        // recording it only shows a toast asking to stop first.
        movie_topPanel.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (!isRecording) {
                    try {
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.simple,
                                MyApp.movieList);
                        LayoutInflater mInflater = LayoutInflater
                                .from(getActivity());
                        // inflate自定义的布局，第二个参数为null
                        View mLayoutView = mInflater.inflate(R.layout.custom_title,
                                null);
                        TextView view = (TextView) mLayoutView
                                .findViewById(R.id.custom_title);
                        view.setText(R.string.set_reslution);

                        new AlertDialog.Builder(context)
                                .setCustomTitle(mLayoutView)
                                .setAdapter(adapter,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    final int which) {
                                                // getRelotionMax is queued while mListener is told
                                                // the chosen label straight away, before the device
                                                // has confirmed the size.
                                                setLoading(true);
                                                single.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getRelotionMax(which);
                                                    }
                                                });
                                                // The loop keeps the last position holding the same
                                                // value, so phoSize equals which unless
                                                // movieIndexList contains duplicate values.
                                                String size = MyApp.movieIndexList.get(which);
                                                int phoSize = 0;
                                                for (int i = 0; i < MyApp.movieIndexList
                                                        .size(); i++) {
                                                    if (MyApp.movieIndexList.get(i).equals(size)) {
                                                        phoSize = i;
                                                    }
                                                }
                                                mListener.onFragmentInteraction(new Interaction(2, MyApp.movieList.get(phoSize)));
                                                dialog.dismiss();
                                            }
                                        }).create().show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mToastComon.ToastShow(
                            context,
                            Toast.LENGTH_SHORT,
                            R.string.toast_stop_record);
                }

            }
        });
    }

    /**
     * Fills the screen width at 16:9 in portrait and the screen height at 16:9 in landscape: a
     * 1080-pixel-wide portrait screen gives 1080 by 607, and a 1080-pixel-high landscape screen
     * gives 1920 by 1080. A fragment receives this call only when the host handles orientation
     * changes itself rather than being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("Video","onConfigurationChanged");
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPorat = true;
            EventBus.getDefault().post("show");
            button_record.setVisibility(View.VISIBLE);
            movie_topPanel.setVisibility(View.VISIBLE);
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getMetrics(outMetrics);
            int videoWidth = outMetrics.widthPixels;
            int videoHeight = outMetrics.heightPixels;
            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
            params.width = videoWidth;
            params.height = videoWidth * 9 / 16;
            mTextureView.setLayoutParams(params);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPorat = false;
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getMetrics(outMetrics);
            int videoWidth = outMetrics.widthPixels;
            int videoHeight = outMetrics.heightPixels;
            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
            params.width = videoHeight * 16 / 9;
            params.height = videoHeight;
            mTextureView.setLayoutParams(params);
        }

    }

    /**
     * 根据热点状态连接设备并开始预览
     */
    private void onResumeTask() {
        // With the phone's hotspot reported disabled, it switches the device to mode 1 and starts
        // the preview 600 ms later. With the hotspot enabled, it looks up the saved device MAC and
        // waits for that device to appear before doing the same. In any other hotspot state only
        // the recording snapshot below runs.
        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            Log.e("111111", "11111111");
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String mode = NVTKitModel.changeMode(1);
                        Log.e("3028", String.valueOf(mode));
                        // A null reply means the mode change failed: the loading dialog closes and
                        // no retry is made.
                        if (mode != null) {
                            Thread.sleep(600);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                    params.height = 1;
                                    params.width = 1;
                                    mTextureView.setLayoutParams(params);
                                    NVTKitModel.videoPlayForLiveView(
                                            (Activity) context, videoLayout,
                                            videoHandler, mTextureView,
                                            (View.OnLayoutChangeListener) context);
                                }
                            });
                            // The status refresh runs on the worker after the preview start has
                            // been posted; it closes the loading dialog when it handles key 2002
                            // or gets no status map.
                            if (!checkDeviceStatus()) {
                                return;
                            }
                        } else {
                            setLoading(false);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
            Log.e("111111", "222222222");
            // The MAC that checkDeviceStatus saved during an earlier hotspot-disabled connection;
            // without one there is no device to look for, so the back-to-Wi-Fi dialog is shown.
            String device_mac = context.getSharedPreferences(
                    "device_info", Context.MODE_PRIVATE).getString("device_mac", null);
            if (device_mac == null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        backWifi();
                    }
                });
            } else {
                mWifiAPUtil.checkDeviceConnect(device_mac, true, new FinishScanListener() {
                    @Override
                    public void onDeviceConnect(String device_ip) {
                        try {
                            Util.setDeciceIP(device_ip);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // A null address from the check sends the user to the back-to-Wi-Fi
                        // dialog, posted because this callback is not assumed to be on the UI
                        // thread.
                        if (device_ip == null) {
                            Log.e(TAG, "device_ip == null");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    backWifi();
                                }
                            });
                        } else {
                            try {
                                Util.setDeciceIP(device_ip);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            single.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setLoading(true);
                                        // Unlike the hotspot-disabled route, the surface is not
                                        // shrunk first and there is no pause between the mode
                                        // change and the preview start.
                                        if (NVTKitModel.changeMode(1) != null) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    NVTKitModel.videoPlayForLiveView(
                                                            (Activity) context, videoLayout,
                                                            videoHandler, mTextureView,
                                                            (View.OnLayoutChangeListener) context);
                                                }
                                            });
                                            if (!checkDeviceStatus()) {
                                                return;
                                            }
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    // the task showed the dialog again; also closes it when the
                                    // mode change failed
                                    setLoading(false);
                                }
                            });
                            // This runs right after the task above is queued, so the dialog is
                            // hidden before that task shows it again.
                            setLoading(false);
                        }
                    }

                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {
                    }
                });
            }
        }
        Log.e("这里调用", "7" + isRecording);
        // wasRecording records whether recording was already on at this point, and checkDeviceStatus then
        // leaves the countdown alone. isRecording here still holds the value from before the
        // queued status refresh, which runs later.
        if (isRecording) {
            wasRecording = true;
        } else {
            wasRecording = false;
        }
        setRecTime();
    }

    /**
     * Asks NVTKitModel to refit its video surfaces after any layout change reported to this
     * listener.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e("updateVideoSurfaces", "video");
        NVTKitModel.updateVideoSurfaces();
    }

    /**
     * Plays the start or stop sound; replaced after each start or stop the device accepts from the
     * record button, and released in onDestroy.
     */
    MediaPlayer mediaPlayer;


    /**
     * Checks the constructor's context rather than the activity passed in. When it does not
     * implement the interface, the RuntimeException is caught and printed and mListener stays
     * null.
     */
    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes onResume: closes the loading dialog, closes the notify socket, stops the stream and
     * removes the surface. If backWifi ran and its dialog was never answered, onPause itself opens
     * ConnectionActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause","Video");
        setLoading(false);
        if (noWifi) {
            toWifi();
        }
        if (pausedialog != null)
            pausedialog.dismiss();
        if (psDialog != null)
            psDialog.dismiss();

        if (button_record != null)
            button_record.setVisibility(View.GONE);
        // The socket and stream are closed here and reopened by the next onResume on page 0, which
        // also registers eventHandler again.
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();

        try {
            if (mTextureView != null)
                videoLayout.removeView(mTextureView);
        } catch (Exception e) {
        }
        Log.e("Video","onPause");
    }

    /**
     * Final cleanup: drops pending messages on both handlers, unregisters wifiRecevier, shuts down
     * single so its thread ends after the queued tasks, and releases mediaPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pausedialog != null)
            pausedialog.dismiss();
        if (psDialog != null)
            psDialog.dismiss();
        if (videoHandler != null)
            videoHandler.removeCallbacksAndMessages(null);
        if (eventHandler != null)
            eventHandler.removeCallbacksAndMessages(null);
        if (wifiRecevier != null)
            getActivity().unregisterReceiver(wifiRecevier);
        if (single != null)
            single.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        Log.e("Video","onDestroy");

    }

    public void setB(onListener oListener) {
        this.oListener = oListener;
    }

    /**
     * mListener is null from here until the next onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 定时任务
     */
    public class MyTimerTask extends TimerTask {
        /**
         * Each run while recording alternates image_record between hidden and shown, so it blinks
         * at whatever period the Timer uses; while not recording a run changes nothing, isOn
         * included.
         */
        boolean isOn = true;

        @Override
        public void run() {
            if (isRecording) {
                if (isOn) {
                    ((Activity) context).runOnUiThread(new Runnable() { // UI thread
                        @Override
                        public void run() {
                            image_record.setVisibility(View.GONE);
                        }
                    });
                    isOn = false;
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() { // UI thread
                        @Override
                        public void run() {
                            image_record.setVisibility(View.VISIBLE);
                        }
                    });
                    isOn = true;
                }
            }
        }
    }

    Timer blinkTimer;

    /**
     * 录像开始时的状态回调
     */
    public interface onListener {
        void is(boolean record);
    }

    /**
     * 实现定时器的重新设置的
     */
    public class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Runs on the UI thread about once a second. When the countdown text reaches 00:00:00,
            // it stops the countdown and queues a fresh query. The check below is queued behind
            // that query on the executor, so maxTime holds its answer and the UI thread does not
            // wait. The countdown restarts only for a positive value.
            String time = chronometer.getText().toString();
            try {
                //实现录像时间到了，剩余时间为0情况下，重新进行相关获取
                if (maxRecordTimeTextView.getText().toString()
                        .contains("00:00:00")) {
                    countdownUtils.stopRun();
                    rushMaxTime();
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (maxTime != null) {
                                    Log.e("信息", maxTime);
                                    if (Long.parseLong(maxTime) > 0) {
                                        countdownUtils.show(Long.parseLong(maxTime),
                                                maxRecordTimeTextView);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // CyclicTime is refreshed on every tick from cyclicRecord; a bad index is caught
                // and the previous label is kept.
                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With loop recording set, the count restarts at zero once the elapsed time passes the
            // segment length: for three minutes, the first tick after 180000 ms resets the base,
            // so the display runs from 0 to 3 minutes again. A label matching none of these five
            // strings, "OFF" included, never resets it.
            if (getString(R.string.th_min).equals(CyclicTime)) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 180000) {
                    chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
                }

            }
            if (getString(R.string.five_min).equals(CyclicTime)) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 300000) {
                    chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
                }

            }
            if (getString(R.string.ten_min).equals(CyclicTime)) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 600000) {
                    chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
                }

            }
            if (getString(R.string.one_min).equals(CyclicTime)) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 60000) {
                    chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
                }

            }
            if (getString(R.string.two_min).equals(CyclicTime)) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > 120000) {
                    chronometer.setBase(SystemClock.elapsedRealtime());//设置start后，chronometer按照base按钮显示。
                }
            }
        }
    }

    /**
     * 更新剩余时间
     */
    public void rushMaxTime() {
        // maxTime is stored before the label update is posted, so a task queued after this one on
        // single already sees the new value even if the label has not changed yet.
        single.execute(new Runnable() {
            @Override
            public void run() {
                maxTime = NVTKitModel.qryMaxRecSec();
                if (maxTime != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                int max_record_time = Integer.valueOf(maxTime);
                                maxRecordTimeTextView.setText(String.format("%02d", max_record_time / 3600) + ":"
                                        + String.format("%02d", max_record_time / 60 % 60) + ":"
                                        + String.format("%02d", max_record_time % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
    }


    /**
     * Must run on the worker, since it makes several blocking queries and may sleep. Init state 2
     * or 3 sends the user to ConnectionActivity; with the hotspot disabled the device MAC is saved
     * for later hotspot connections. Then battery, card, full status and remaining time are read
     * in that order, each result posted to the UI thread.
     */
    public boolean checkDeviceStatus() {
        if (NVTKitModel.getInitState() == 2) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    setLoading(false);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            ConnectionActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } else if (NVTKitModel.getInitState() == 3) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    setLoading(false);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            ConnectionActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            // commit writes to disk synchronously; this method runs on the worker thread.
            SharedPreferences.Editor sharedata = context.getSharedPreferences(
                    "device_info", Context.MODE_PRIVATE).edit();
            sharedata.putString("device_mac", mWifiAPUtil.getDeviceMac());
            sharedata.commit(); // 一定要记得提交
        }
        //电池状态
        try {
            ack_battery = NVTKitModel.qryBatteryStatus();
            if (ack_battery != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Code 5 shows the charging icon; 4, 3 and 2 show the 25, zero and half
                        // icons; 1 and 0 both show the 75 icon; any other code leaves the icon
                        // unchanged.
                        switch (ack_battery) {
                            case "5":
                                imageView_battery
                                        .setBackgroundResource(R.mipmap.battery_charging);
                                break;
                            case "4":
                                imageView_battery
                                        .setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "3":
                                imageView_battery
                                        .setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "2":
                                imageView_battery
                                        .setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "1":
                                imageView_battery
                                        .setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "0":
                                imageView_battery
                                        .setBackgroundResource(R.mipmap.battery_75);
                                break;
                        }
                    }
                });
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        //SD卡状态

        try {
            sdCard = NVTKitModel.qryCardStatus();
            if (sdCard != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Same mapping as checkSDcardStaus, except that status "1" also makes the
                        // record button clickable again after a card error turned it off.
                        switch (sdCard) {
                            case "3":
                                ivCard.setVisibility(View.VISIBLE);
                                if (isClick) {
                                    ifFULL = true;
                                    hasSDCard = false;
                                }
                                break;
                            case "0":
                                ivCard.setVisibility(View.GONE);
                                mToastComon.ToastShow(
                                        context,
                                        Toast.LENGTH_SHORT,
                                        R.string.toast_no_sdcard);
                                hasSDCard = false;
                                break;
                            case "1":
                                ivCard.setVisibility(View.VISIBLE);
                                button_record.setClickable(true);
                                hasSDCard = true;
                                break;
                        }
                    }
                });
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        try {

            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            Log.e("录像界面的状态值2", String.valueOf(deviceStatusMap));
            if (deviceStatusMap != null) {
                // The resolution label waits a second on this worker, not on the UI thread.
                if (deviceStatusMap.containsKey("2002")) {
                    Thread.sleep(1000l);
                }
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Key 2016 is applied first. The per-key blocks below then run inline,
                        // because runOnUiThread called on the UI thread runs its runnable at once,
                        // and setRecTime comes last, so it sees the new isRecording.
                        if (deviceStatusMap.get("2016") != null) {
                            if ("1".equals(deviceStatusMap.get("2016"))) {
                                isRecording = true;
                                if (mListener != null) {
                                    mListener
                                            .onFragmentInteraction(new Interaction(
                                                    1, isRecording));
                                }
                            } else {
                                isRecording = false;
                                if (mListener != null) {
                                    mListener
                                            .onFragmentInteraction(new Interaction(
                                                    1, isRecording));
                                }
                            }

                        }
                        for (final String key : deviceStatusMap.keySet()) {
                            final String value = deviceStatusMap.get(key);
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switch (key) {
                                        case "2002":
                                            Log.e("录像界面", MyApp.movieIndexList.size() + value);
                                            try {
                                                for (int j = 0; j < MyApp.movieIndexList
                                                        .size(); j++) {
                                                    if (MyApp.movieIndexList.get(j).equals(value)) {
                                                        resTextView
                                                                .setText(MyApp.movieList
                                                                        .get(j));
                                                    }
                                                }
                                                setLoading(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "2003":
                                            try {
                                                cyclicRecord = Integer.valueOf(value);
                                                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                                Log.e("循环录像", CyclicTime);
                                                if ("OFF".equals(CyclicTime)) {
                                                    isClick = true;
                                                } else {
                                                    isClick = false;
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "2007":
                                            if ("0".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.close_song);
                                                isOpen = false;
                                            }
                                            if ("1".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.open_song);
                                                isOpen = true;
                                            }
                                            break;
                                        case "3028":
                                            if (!TextUtils.isEmpty(value)) {
                                                iv_change_double.setVisibility(View.VISIBLE);
                                                doubleStatus = value;
                                                Log.e("录像界面", doubleStatus);
                                            }
                                            break;
                                    }
                                }
                            });
                        }
                        Log.e("这里调用", "8" + isRecording);
                        // setRecTime rather than setRecordUI, so a recording that is already
                        // underway continues from the device's elapsed seconds through
                        // btnRecClick.
                        setRecTime();
                    }
                });
            } else {
                // Without a status map the 2002 branch never runs, so the loading dialog is closed
                // here instead.
                setLoading(false);
            }

            // The checks below run on the worker and may read isRecording before the runnable
            // posted above has applied key 2016.
            max_rec_time = NVTKitModel.qryMaxRecSec();

            // The countdown starts here only when recording was off at the last onResumeTask and
            // is on now, for example a resume while stopped followed by a start; it needs a
            // non-null remaining time.
            if (!wasRecording) {
                if (isRecording && max_rec_time != null) {
                    countdownUtils.show(
                            Long.parseLong(max_rec_time),
                            maxRecordTimeTextView);

                }

            }
            // Same hh:mm:ss formatting as getRelotionMax; the label is set whether or not the
            // countdown was started just above.
            if (max_rec_time != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            int max_record_time = Integer
                                    .valueOf(max_rec_time);
                            maxRecordTimeTextView
                                    .setText(String
                                            .format("%02d",
                                                    max_record_time / 3600)
                                            + ":"
                                            + String.format("%02d",
                                            max_record_time / 60 % 60)
                                            + ":"
                                            + String.format("%02d",
                                            max_record_time % 60));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return true;
    }

    /**
     * Written on the worker by checkDeviceStatus and read by the runnable it posts.
     */
    private String max_rec_time;

    /**
     * The snapshot button first sends movie_rec_trigger_rawenc and takes the picture only when
     * that returns non-null; a toast confirms a non-null picture reply, and a failure shows
     * nothing.
     */
    private void picOnRecord() {
        ivRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (NVTKitModel.movie_rec_trigger_rawenc() != null) {
                                String photo = NVTKitModel.takePicOnrecord();
                                if (photo != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(context,
                                                    Toast.LENGTH_SHORT, R.string.toast_cut_photo);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * 此处用于保存每张拍照的照片的
     */

    public static void savePNG_After(Bitmap bitmap) {
        // Writes the bitmap as JPEG at quality 100 to Util.local_photo_path followed by a name
        // made of year, month, day, a space, hour, minute and second joined with underscores, with
        // no padding and no extension. The month adds 1 to Calendar's zero-based value. The path
        // must end with a separator, and two saves in the same second write to the same file.
        FileOutputStream fos = null;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String name = year + "_" + month + "_" + day + "_ "
                + hour + "_" + minute + "_" + second;
        String fullname = Util.local_photo_path + name;
        File file = new File(fullname);
        try {
            fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * On tap, shows a toast when hasSDCard is false; otherwise it queues a start or stop chosen on
     * the worker from isRecording. The preview is restarted afterwards in both cases, even when
     * the device refused.
     */
    private void buttonRecordClick() {
        button_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("卡卡卡卡", hasSDCard + "");
                if (!hasSDCard) {
                    mToastComon.ToastShow(context,
                            Toast.LENGTH_SHORT,
                            R.string.toast_no_sdcard);
                } else {
                    if (ifFULL && !hasSDCard) {
                        mToastComon.ToastShow(context,
                                Toast.LENGTH_SHORT,
                                R.string.toast_card_full);
                    } else {
                        setLoading(true);
                        single.execute(new Runnable() {
                            public void run() {
                                if (!isRecording) {
                                    try {
                                        // A start counts only when the reply is non-empty; on
                                        // success the stream is stopped, the start sound plays,
                                        // the countdown starts and the top panel is locked so the
                                        // resolution cannot change while recording.
                                        String video_start = NVTKitModel.recordStart();
                                        if (!TextUtils.isEmpty(video_start)) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    NVTKitModel.videoStop();
                                                    if (mediaPlayer != null) {
                                                        // Stop and release the media player
                                                        mediaPlayer.stop();
                                                        mediaPlayer.release();
                                                        mediaPlayer = null;
                                                    }
                                                    // MediaPlayer.create returns a prepared player, so
                                                    // start can follow directly; the previous player is
                                                    // released first so that only one is held.
                                                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.recording);
                                                    if (!mediaPlayer.isPlaying()) {
                                                        mediaPlayer.start();
                                                    } else {
                                                        mediaPlayer.reset();
                                                    }
                                                }
                                            });
                                            String maxRecSec = NVTKitModel.qryMaxRecSec();
                                            if (maxRecSec != null) {
                                                countdownUtils.show(Long.parseLong(maxRecSec),
                                                        maxRecordTimeTextView);
                                            }
                                            // oListener is told before isRecording is set below,
                                            // so it is told the start directly.
                                            if (oListener != null) {
                                                oListener.is(true);
                                            }
                                            if (mListener != null) {
                                                mListener.onFragmentInteraction(new Interaction(
                                                        1, true));
                                            }
                                            movie_topPanel.setClickable(false);
                                            isRecording = true;
                                            setRecordUI();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // Only a non-null stop reply changes local state;
                                        // otherwise isRecording stays true and the next tap tries
                                        // the stop again.
                                        String video_stop = NVTKitModel.recordStop();
                                        if (video_stop != null) {
                                            NVTKitModel.videoStop();
                                            countdownUtils.stopRun();
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (mediaPlayer != null) {
                                                        // Stop and release the media player
                                                        mediaPlayer.stop();
                                                        mediaPlayer.release();
                                                        mediaPlayer = null;
                                                    }
                                                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.lltop);
                                                    if (!mediaPlayer.isPlaying()) {
                                                        mediaPlayer.start();
                                                    } else {
                                                        mediaPlayer.reset();
                                                    }
                                                }
                                            });
                                            isRecording = false;
                                            if (mListener != null) {
                                                mListener
                                                        .onFragmentInteraction(new Interaction(
                                                                1, isRecording));
                                            }
                                            movie_topPanel.setClickable(true);
                                            Log.e("这里调用", "10" + isRecording);
                                            setRecordUI();
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                // Restarting the preview on the UI thread also closes the dialog
                                // once the restart has been issued; the call after this block
                                // closes it from the worker without waiting for that.
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                            params.height = 1;
                                            params.width = 1;
                                            mTextureView.setLayoutParams(params);
                                            NVTKitModel.videoPlayForLiveView(
                                                    (Activity) context, videoLayout,
                                                    videoHandler, mTextureView,
                                                    (View.OnLayoutChangeListener) context);
                                            setLoading(false);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setLoading(false);
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Same view switch as setRecordUI, except that while recording it asks the device for the
     * elapsed time through btnRecClick instead of counting from zero; used on resume and after a
     * status refresh, when a recording may already be underway.
     */
    private void setRecTime() {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isRecording) {
                    chronometer.setVisibility(View.INVISIBLE);
                    ivRecordImageView.setVisibility(View.INVISIBLE);
                    image_record.setVisibility(View.INVISIBLE);
                    stopTimer(chronometer);
                    button_record
                            .setBackgroundResource(R.mipmap.record_start);

                } else {
                    chronometer.setVisibility(View.VISIBLE);
                    ivRecordImageView.setVisibility(View.VISIBLE);
                    image_record.setVisibility(View.VISIBLE);
                    btnRecClick(chronometer);

                    button_record
                            .setBackgroundResource(R.mipmap.record_syop);

                }
            }
        });
    }

    /**
     * Used right after this screen or a notification starts or stops a recording, so the
     * chronometer counts from zero; it posts to the UI thread, so the worker can call it.
     */
    private void setRecordUI() {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isRecording) {
                    chronometer.setVisibility(View.INVISIBLE);
                    ivRecordImageView.setVisibility(View.INVISIBLE);
                    image_record.setVisibility(View.INVISIBLE);
                    stopTimer(chronometer);
                    button_record
                            .setBackgroundResource(R.mipmap.record_start);
                } else {
                    chronometer.setVisibility(View.VISIBLE);
                    ivRecordImageView.setVisibility(View.VISIBLE);
                    image_record.setVisibility(View.VISIBLE);
                    startTimer(chronometer);
                    button_record
                            .setBackgroundResource(R.mipmap.record_syop);
                }
            }
        });
    }


    /**
     * The parameter isOpen hides the sound field of the same name; only the parameter is read
     * here. Called on the UI thread the runnable runs at once, while from the worker it is queued,
     * so the dialog ends in the state of the last runnable to run, not of the last call. dialog
     * must already exist; before onResume builds it the call throws inside the try and is printed.
     */
    public void setLoading(final boolean isOpen) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isOpen) {
                        if (!isLoading) {
                            dialog.setCancelable(false);
                            dialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        dialog.dismiss();

                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }



    /**
     * Implemented by the host Activity, which receives each Interaction built from 1 and the
     * recording flag, or from 2 and a display string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction result);
    }

}
