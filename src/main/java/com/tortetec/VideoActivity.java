/*
 * Shows a live preview from a connected device and lets the user start and stop recording on it.
 * onResume shows a blocking loading dialog, then onResumeTask switches the device mode and starts
 * the preview along one of two paths, chosen by whether the phone's Wi-Fi hotspot is disabled or
 * enabled. In any other hotspot state it starts nothing. Device calls run in order on one
 * background executor, and view changes are posted back with runOnUiThread, so setLoading can be
 * called from either thread. onPause closes the notify socket and stops the preview, and onDestroy
 * also shuts the executor down.
 */
package com.tortetec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Rove.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil1;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoActivity extends Activity implements View.OnLayoutChangeListener {
    public String TAG = "VideoFragment";
    private CountdownUtils countdownUtils;
    private int mode = 1;

    /**
     * The record toggle reads and writes this on the executor thread, and it starts false for each
     * new instance.
     */
    public boolean isRecording = false;
    private boolean isProcessing = false;
    private boolean isLoading = false;
    private boolean ifFULL = false;
    private boolean clickSurface = false;
    private ImageView imageView_battery;
    private ImageView wifiImageView;
    private ProgressDialog psDialog;
    private Button ivRecordImageView;
    private ImageView ivCard;
    private CustomDialog dialog;

    private View view;
    private Context context;
    private WifiManager wManager;
    private IntentFilter wifiIntentFilter;
    private WifiInfo wifiInfo;
    private Map<String, String> deviceStatusMap;
    private SurfaceHolder holder;
    private TextView maxRecordTimeTextView;
    private Chronometer chronometer;
    // 录像分段录制
    private int cyclicRecord;
    private int rssi;
    private String timeString;
    private String max_rec_time;
    private String CyclicTime;
    private boolean hasSDCard;
    private String sdCard;
    private TextureView mTextureView;
    private FrameLayout videoLayout;
    /**
     * handleMessage is empty, so messages sent to this handler have no effect. It is passed to
     * every preview start, and onDestroy clears its queue.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private RelativeLayout movie_topPanel;
    public ImageView image_record;
    private Button button_record;
    private TextView recordTime;
    private ToastComon mToastComon;
    private String time;
    private String ack_battery;
    private VideoFragment.OnFragmentInteractionListener mListener;
    private RelativeLayout layout_blank;
    private WifiAPUtil1 mWifiAPUtil;


    /**
     * One worker thread runs device tasks one after another in submission order, so a record
     * toggle queued after a mode change waits for it.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    private boolean isClick;
    private TextView resTextView;
    Timer blinkTimer;
    static int brc_interval = 6;
    static int brc_count = 0;
    static int brc_down_count = 0;
    private static boolean isBRC = false;
    private boolean isPorat = true;
    private boolean showPorat = true;
    private ProgressDialog pausedialog;
    private View.OnLayoutChangeListener activity;
    public VideoFragment.onListener oListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading dialog before onResumeTask, whose background tasks clear it when they
        // end.
        setLoading(true);
        onResumeTask();
        // setOnClickListener replaces any earlier listener, so binding on each resume never stacks
        // handlers.
        buttonRecordClick();
        // onPause hides the record button
        button_record.setVisibility(View.VISIBLE);
    }
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The activity passes itself as the last argument of videoPlayForLiveView. Each layout
        // change here asks NVTKitModel to refresh its video surfaces.
        NVTKitModel.updateVideoSurfaces();
    }
    //录像按钮监听
    private void buttonRecordClick() {
        button_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
                // The toggle runs on the single executor, so a second click waits until the first
                // toggle has finished.
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRecording) {
                            try {
                                String path = NVTKitModel.recordStart();
                                // Recording counts as started only when recordStart returns a
                                // non-empty path. On an empty path or an exception, isRecording
                                // stays false. On success the preview stream is stopped here and
                                // restarted below.
                                if (!TextUtils.isEmpty(path)) {
                                    NVTKitModel.videoStop();
                                    isRecording = true;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String path = NVTKitModel.recordStop();
                                // Stopping counts as done for any non-null path, even an empty
                                // one, which is looser than the start check above.
                                if (path!=null){
                                    //先关闭预览流，录像处理结束后再把流打开
                                    NVTKitModel.videoStop();
                                    isRecording = false;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The preview is restarted whether or not the toggle succeeded.
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                    // Before the preview is started again, the texture view is
                                    // shrunk to 1 by 1 rather than removed.
                                    params.height = 1;
                                    params.width = 1;
                                    mTextureView.setLayoutParams(params);
                                    NVTKitModel.videoPlayForLiveView(VideoActivity.this,videoLayout, videoHandler, mTextureView, VideoActivity.this);
                                    setLoading(false);
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // This runs right after the UI task is posted, so the dialog can close
                        // before the preview has restarted.
                        setLoading(false);
                    }
                });

            }
        });
    }

    /**
     * Looks up the views and creates the dialog and hotspot helper. onResume and setLoading use
     * these, so initViews must run in onCreate before either of them.
     */
    private void initViews() {
        button_record = (Button) findViewById(R.id.button_record);
        dialog = new CustomDialog(VideoActivity.this);
        mWifiAPUtil = new WifiAPUtil1(this);
        mTextureView = (TextureView) findViewById(R.id.mSurfaceView);
       videoLayout = (FrameLayout) findViewById(R.id.video_surface_frame);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    private void onResumeTask() {
        // With the hotspot disabled, switches the device to mode 1 and starts the preview without
        // looking up a device address. The preview starts only when changeMode returns non-null.
        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            Log.e("111111", "11111111");
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String mod = NVTKitModel.changeMode(1);
                        if (mod != null) {
                            //视图不移除，只把宽和高都设置为1
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
                                    mTextureView.setLayoutParams(lp);
                                    NVTKitModel.videoPlayForLiveView(VideoActivity.this,videoLayout, videoHandler, mTextureView, VideoActivity.this);
                                    setLoading(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // also when the mode change failed
                    setLoading(false);
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
            Log.e("111111", "222222222");
            SharedPreferences sp = getSharedPreferences("device_info", MODE_PRIVATE);
            // The MAC comes from the "device_info" preferences. When none is saved, the posted
            // runnable is empty and no preview is started.
            String sdeviceMAC = sp.getString("device_mac", null);
            if (sdeviceMAC == null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                mWifiAPUtil.checkDeviceConnect(sdeviceMAC,true, new FinishScanListener() {

                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {
                    }

                    // The reported IP is stored through Util.setDeciceIP before it is checked, so
                    // a null address is stored too.
                    public void onDeviceConnect(final String device_ip) {
                            try {
                            Util.setDeciceIP(device_ip);
                                } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A null address is only logged, and no mode change or preview
                            // follows.
                            if (device_ip == null) {
                                Log.e(TAG, "device_ip == null");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } else {
                                try {
                                    Util.setDeciceIP(device_ip);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The mode change and preview start are queued on the same
                                // executor as record toggles, so they never overlap with one.
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setLoading(true);
                                            String mod = NVTKitModel.changeMode(1);
                                            if (mod!= null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        NVTKitModel.videoPlayForLiveView(VideoActivity.this,videoLayout, videoHandler, mTextureView, VideoActivity.this);
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // this task showed the dialog again
                                        setLoading(false);
                                    }
                                });
                                // This runs on the listener's thread right after queueing, before
                                // the task above has run.
                                setLoading(false);
                            }
                    }
                }

                );
            }
        }
        Log.e("","7"+isRecording);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the loading state and dismisses both progress dialogs if they exist, then stops
        // the device streams so no preview runs while paused.
        setLoading(false);
        if (pausedialog!=null){
            pausedialog.dismiss();
        }
        if (psDialog!=null){
            psDialog.dismiss();
        }
        if (button_record!=null){
            button_record.setVisibility(View.GONE);
        }
        //关闭Notify支流，关闭预览视频
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pausedialog!=null){
            pausedialog.dismiss();
        }
        if (psDialog!=null){
            psDialog.dismiss();
        }
        // Drops pending messages so none reach the handler after destruction.
        if(videoHandler!=null)
            videoHandler.removeCallbacksAndMessages(null);
        // After shutdown the executor rejects new tasks, while tasks already queued still run.
        // Nothing may be queued on single once the activity is destroyed.
        single.shutdown();
    }

    public void setB(VideoFragment.onListener listener) {
        this.oListener = listener;
    }

    /**
     * true : <BR>
     * 显示加载对话框<BR>
     * false : <BR>
     * 关闭加载对话框<BR>
     */

    public void setLoading(final boolean isOpen) {
        // Posts to the UI thread, so isLoading is read and written only there, and calls take
        // effect in the order they were posted. Repeated true calls show the dialog only once. A
        // false call always dismisses it and clears the flag, even when nothing is showing.
        // Exceptions from show or dismiss are printed and swallowed.
        runOnUiThread(new Runnable() {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    // 回调
    public interface onListener {
        void is(boolean is);
    }

}
