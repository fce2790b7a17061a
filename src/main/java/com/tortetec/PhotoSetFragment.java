/*
 * Drives the photo-capture screen for a camera reached over Wi-Fi through NVTKitModel. It shows a
 * live view, the capture size, the remaining photo count and battery, card and signal icons, and
 * it takes photos. When resumed while MyApp.page is 1, it opens the notify socket and shows the
 * loading dialog. Then, depending on the phone hotspot state, it either calls changeMode(0)
 * directly or first finds the device IP from a stored MAC; after that it starts the live view and
 * runs checkDeviceStatus. Device calls run one at a time on the single executor and post UI work
 * through runOnUiThread, so context must be an Activity. Notifications reach eventHandler, which
 * can reopen the back-to-Wi-Fi dialog, rerun onResume, restart the stream or leave for
 * MainActivity; onPause and onDestroy undo the setup.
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
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Rove.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lint suppression allows the extra two-argument constructor. When the system recreates this
 * fragment it uses the no-argument one, so context is then filled in by onAttach.
 */
@SuppressLint("ValidFragment")
public class PhotoSetFragment extends Fragment implements View.OnLayoutChangeListener {
    public static final String TAG = "PhotoSetFragment";
    private Button button_capture;//拍照
    private View view;
    private Context context;
    private ImageView imageView_battery;//电池
    private TextView resTextView, recordTimeTextView;//分辨率、拍照剩余数
    private OnFragmentInteractionListener mListener;
    private RelativeLayout mPhotoSize;
    private CustomDialog dialog;
    private ProgressDialog psDialog;
    private ImageView ivCard, wifiImageView;
    private String sdCard;
    /**
     * hasSDCard starts false, so the capture button only shows the no-card toast until
     * checkDeviceStatus reads card status "1".
     */
    private boolean hasSDCard, hidePanel = true;
    private FrameLayout videoLayout;//拍照界面展示视频的View
    private boolean isProcessing = false;
    /**
     * Tracks whether setLoading has shown the CustomDialog, so repeated open requests do not call
     * show again. It is only read and written inside setLoading's UI-thread runnable.
     */
    private boolean isLoading = false;
    private WifiManager wManager;
    private WifiInfo wifiInfo;
    private boolean isPorat = true;
    /**
     * A new player is created for each successful capture, after the previous one is stopped and
     * released; onDestroy releases the last one.
     */
    MediaPlayer mediaPlayer;
    private boolean showPorat = true;
    private ProgressDialog pausedialog;
    /**
     * Written by checkDeviceStatus and by the capture reply. getMaxPhoto and setPhotoSize use a
     * local variable of the same name instead.
     */
    private String free_capture_num;
    /**
     * Rebuilt on every onResume that passes the page check. onResumeTask and checkDeviceStatus
     * read the hotspot state from it.
     */
    private WifiAPUtil1 mWifiAPUtil;
    private Map deviceStatusMap;
    private ToastComon mToastComon;
    /**
     * Set by backWifi so that onPause sends the user to ConnectionActivity. The dialog's OK button
     * clears it first so toWifi is not run a second time from onPause.
     */
    private boolean noWifi=false;
    private int rssi;

    /**
     * Used when the system recreates the fragment; activity and context stay null here until
     * onAttach supplies context.
     */
    public PhotoSetFragment() {
    }

    private View.OnLayoutChangeListener activity;
    /**
     * Before most live-view starts, this view is shrunk to 1x1 and then handed to
     * videoPlayForPhotoCapture.
     */
    public TextureView mTextureView;

    private SurfaceHolder holder;

    /**
     * Sets context before attach, so onAttach keeps this one instead of the attach context.
     */
    public PhotoSetFragment(View.OnLayoutChangeListener activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Every layout change of a view this listener is attached to asks NVTKitModel to refit its
     * video surfaces. The live-view calls below pass context, cast to this listener type, rather
     * than this fragment.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e("updateVideoSurfaces", "photo");
        NVTKitModel.updateVideoSurfaces();
    }

    /**
     * Drops the host reference so the capture-size dialog cannot call a detached host through it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Takes the host as OnFragmentInteractionListener. The RuntimeException for a host that does
     * not implement it is swallowed by the empty catch, which leaves mListener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a fragment the system recreated came through the constructor without one
        if (this.context == null) {
            this.context = context;
        }
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows one non-cancelable progress dialog and reuses it on later calls. The message is fixed
     * when the dialog is first built, so if toRush created psDialog first, this call shows
     * toRush's message. Setting noWifi makes onPause go to ConnectionActivity even if the user
     * never presses OK.
     */
    private void backWifi() {
        noWifi=true;
        if (psDialog == null) {
            psDialog = new ProgressDialog((Activity) context);
            psDialog.setMessage(getString(R.string.toast_back_introduce));
            psDialog.setCancelable(false);
            psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    noWifi = false; // toWifi runs here, not again from onPause
                    // toWifi already finishes the host activity, so the finish on the next line
                    // repeats it.
                    toWifi();
                    ((Activity) context).finish();
                }
            });
            try {
                psDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!psDialog.isShowing()) {
                try {
                    psDialog.show();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Views are bound before the receiver is registered because onReceive writes wifiImageView.
     * The receiver is registered on the host activity and unregistered in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        initViews();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);            // 添加对网络变化事件的过滤
        getActivity().registerReceiver(wifiRecevier, filter);
        return view;
    }

    /**
     * Opens ConnectionActivity and finishes the host, which also ends this fragment.
     */
    private void toWifi() {
        Intent intent = new Intent();
        intent.setClass((Activity) context, ConnectionActivity.class);
        startActivity(intent);
        ((Activity) context).finish();

    }

    /**
     * Builds the same shared psDialog as backWifi, with a connection-failure message, but leaves
     * noWifi unchanged. So onPause alone does not redirect after this dialog; only its OK button
     * does.
     */
    private void toRush() {
        try {
            if (psDialog == null) {
                psDialog = new ProgressDialog((Activity) context);
                psDialog.setMessage(getString(R.string.toast_wifi_connect_fail));
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        noWifi = false; // toWifi runs here, not again from onPause
                        toWifi();
                        ((Activity) context).finish();
                    }
                });
                psDialog.show();
            } else {
                if (!psDialog.isShowing()) {
                    psDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops the stream, shrinks the TextureView to 1x1 and restarts photo-capture live view with
     * the shared videoHandler.
     */
    public void rushPhotoView() {
        NVTKitModel.videoStop();
        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        params.height = 1;
        params.width = 1;

        mTextureView.setLayoutParams(params);
        NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
    }

    /**
     * 构造广播监听类，监听 WiFi状态
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {
        // For a CONNECTED network it looks up the current connection and maps RSSI to an icon:
        // below -70 gives wifi0, -70 up to -51 gives wifi2, -50 and above gives wifi3. For
        // example, -65 gives wifi2 and -50 gives wifi3. If the cast or service lookup throws, the
        // empty catch keeps the previous wManager.
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            //获取所连接Wifi信号强度
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                try {
                    wManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                }
                wifiInfo = wManager.getConnectionInfo();
                // A null BSSID means there is no associated access point, so the icon is left as
                // it was.
                if (wifiInfo.getBSSID() != null) {
                    rssi = wifiInfo.getRssi();
                    //判断信号强度
                    if (rssi < -70) {
                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    } else if (rssi >= -70 & rssi < -50) {
                        wifiImageView.setImageResource(R.mipmap.wifi2);
                    } else {
                        wifiImageView.setImageResource(R.mipmap.wifi3);
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                //  获取当前wifi状态
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    System.out.println("系统关闭wifi");
                } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    System.out.println("系统开启wifi");
                }
            }
        }
    };

    /**
     * 初始化Views
     */
    private void initViews() {

        // These bindings must exist before onResume calls initTop and initPhotoRightPanel and
        // before the receiver updates the Wi-Fi icon.
        wifiImageView = (ImageView) view.findViewById(R.id.wifi);
        ivCard = (ImageView) view.findViewById(R.id.sdcard);
        button_capture = (Button) view.findViewById(R.id.button_capture2);
        resTextView = (TextView) view.findViewById(R.id.textView_top_resolution2);
        recordTimeTextView = (TextView) view.findViewById(R.id.textView_top_max_record_time2);
        imageView_battery = (ImageView) view.findViewById(R.id.imageView_battery2);
        mPhotoSize = (RelativeLayout) view.findViewById(R.id.layout_top2);
        videoLayout = (FrameLayout) view.findViewById(R.id.photo_surface_frame);
        mTextureView = (TextureView) view.findViewById(R.id.mSurfaceView);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("拍照界面1video", "photoFragment onResume");
        // Setup runs only while MyApp.page is 1. Event "22" sets it to 0 before leaving, so a
        // later resume does nothing. Events "9" and "10" call onResume() directly to rerun the
        // whole setup, which builds a new WifiAPUtil1 each time and keeps the one CustomDialog,
        // which may be showing.
        if (MyApp.page == 1) {
            // A fresh WifiAPUtil1 is built for the current hotspot state, while the dialog is
            // created only once so setLoading can keep reusing it.
            mWifiAPUtil = new WifiAPUtil1((Activity) context);
            if (dialog == null) {
                dialog = new CustomDialog((Activity) context);
            }
            MyApp.page = 1;
            // The notify socket opened here is closed in onPause, so events reach eventHandler
            // only between resume and pause.
            NVTKitModel.initNotifySocket();
            NVTKitModel.setWifiEventListener(eventHandler);
            // The spinner is closed by a failed changeMode, by checkDeviceStatus once the free
            // photo count arrives, by "init fail" or "SocketHBModel off" events, or by onPause.
            setLoading(true);
            button_capture.setVisibility(View.VISIBLE);
            onResumeTask();
            initPhotoRightPanel();
            initTop();
            Log.e("拍照界面2", "photoFragment onResume");
        }
    }

    /**
     * Queries the remaining photo count on the executor and shows it on the UI thread. A null
     * reply leaves the text unchanged.
     */
    public void getMaxPhoto() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                    if (free_capture_num != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordTimeTextView.setText(free_capture_num);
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
     * index is a position in ProfileItem.list_capturesize; list_capturesize_index at the same
     * position supplies the value sent to the device. For example, index 2 sends
     * list_capturesize_index.get(2) and then labels the screen with list_capturesize.get(2). On
     * success the stream is stopped, the count is refreshed, and the live view restarts on the UI
     * thread.
     */
    public void setPhotoSize(int index) {
        final int which = index;
        setLoading(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If setPhotoSize or qryMaxPhotoNum returns null, the spinner closes below;
                    // after a failed qryMaxPhotoNum the stream stays stopped.
                    if (NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(which)) != null) {
                        NVTKitModel.videoStop();
                        final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                        if (free_capture_num != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(ProfileItem.list_capturesize.get(which));
                                    recordTimeTextView.setText(free_capture_num);
                                    NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
                                    ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                    params.height = 1;
                                    params.width = 1;
                                    mTextureView.setLayoutParams(params);
                                }
                            });
                            setLoading(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every path, including exceptions and null replies, so the spinner opened
                // above always gets a close request.
                setLoading(false);
            }
        });
    }

    /**
     * A tap on the size area lists ProfileItem.list_capturesize. Picking an entry applies it on
     * the device through setPhotoSize and reports an Interaction built from 3 and the chosen label
     * to the host.
     */
    private void initTop() {
        mPhotoSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>((Activity) context, R.layout.simple, ProfileItem.list_capturesize);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.custom_title);
                    tvTitle.setText(R.string.set_photo);
                    new AlertDialog.Builder((Activity) context).setCustomTitle(view).setAdapter(sizeAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            setPhotoSize(which);
                            mListener.onFragmentInteraction(new Interaction(3, ProfileItem.list_capturesize.get(which)));
                            dialog.dismiss();
                        }
                    }).create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A single thread serializes every device query posted here, so a capture or size change waits
     * behind a running mode change or status check. After onDestroy's shutdown, further execute
     * calls are rejected.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * The path depends on the phone's hotspot state. When it is disabled, changeMode(0) is sent at
     * once. When it is enabled, the device MAC stored in "device_info" is used to find the device
     * IP first. For any other state neither branch runs, and the spinner opened by onResume stays
     * up until onPause.
     */
    private void onResumeTask() {
        hidePanel = true;

        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String[] state = {NVTKitModel.changeMode(0)};
                        // After changeMode returns, the task waits 500 ms before checking the
                        // result and starting the live view.
                        Thread.sleep(500);
                        Log.e("拍照模式", String.valueOf(state[0]));
                        if (state[0] != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                        params.height = 1;
                                        params.width = 1;
                                        mTextureView.setLayoutParams(params);
                                        NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
                                }
                            });

                            if (!checkDeviceStatus()) {
                                return;
                            }
                        } else {
                            // A null reply from changeMode closes the spinner without starting the
                            // live view or reading device status.
                            setLoading(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
            Log.e("进来2", "22222");
            // This MAC is written by checkDeviceStatus on an earlier run with the hotspot
            // disabled. Without it the device cannot be located, so the back-to-Wi-Fi dialog is
            // shown.
            String device_mac = ((Activity) context).getSharedPreferences("device_info", Context.MODE_PRIVATE).getString("device_mac", null);
            if (device_mac == null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backWifi();
                    }
                });
            } else {
                mWifiAPUtil.checkDeviceConnect(device_mac, true, new FinishScanListener() {
                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> devices) {

                    }

                    @Override
                    public void onDeviceConnect(final String device_ip) {
                        // The IP is stored before the null check, so a failed lookup also stores
                        // null.
                        Util.setDeciceIP(device_ip);
                        if (device_ip == null) {
                            Log.e("PhotoSetFragment", "device_ip == null");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backWifi();
                                }
                            });

                        } else {
                            try {
                                Util.setDeciceIP(device_ip);
                                // The listener is set again after the device IP is known, before
                                // the mode change is sent on the executor.
                                NVTKitModel.setWifiEventListener(eventHandler);
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String[] mode_state = {NVTKitModel.changeMode(0)};
                                        if (mode_state[0] != null) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Unlike the hotspot-disabled path, this start does
                                                    // not shrink the TextureView first.
                                                    NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
                                                }
                                            });

                                            if (!checkDeviceStatus()) {
                                                return;
                                            }
                                        }
                                    }

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * If backWifi ran, leaving the screen goes straight to ConnectionActivity. Otherwise this
     * pause closes the spinner and dialogs, hides the capture button until the next onResume,
     * closes the notify socket and stops the stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (noWifi) {
            toWifi();
        }
        setLoading(false);
        if (pausedialog != null) {
            pausedialog.dismiss();
        }
        if (psDialog != null) {
            psDialog.dismiss();
        }

        if (button_capture != null) {
            button_capture.setVisibility(View.GONE);
        }
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();

    }

    /**
     * Clearing both handlers drops queued video and device events so they do not touch the
     * destroyed fragment. shutdown lets tasks already queued on the executor finish but accepts no
     * new ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pausedialog != null) {
            pausedialog.dismiss();
        }
        if (psDialog != null) {
            psDialog.dismiss();
        }
        if (videoHandler != null) videoHandler.removeCallbacksAndMessages(null);
        if (eventHandler != null) eventHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (wifiRecevier != null) getActivity().unregisterReceiver(wifiRecevier);
        if (single != null) single.shutdown();
    }

    /**
     * Runs on the executor thread and posts each UI change back with runOnUiThread. Init states 2
     * and 3 show the back-to-Wi-Fi dialog but the queries below still run. With the hotspot
     * disabled, the device MAC is saved for onResumeTask's hotspot path. The method returns true
     * on every path.
     */
    private boolean checkDeviceStatus() {

        if (NVTKitModel.getInitState() == 2) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backWifi();
                }
            });
        } else if (NVTKitModel.getInitState() == 3) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backWifi();
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            SharedPreferences sharedPreferences = ((Activity) context).getSharedPreferences("device_info", Context.MODE_PRIVATE); //私有数据
            SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
            editor.putString("device_mac", mWifiAPUtil.getDeviceMac());
            editor.commit();
        }

        // Battery codes map to icons as written: "0" and "1" give battery_75, "2" half, "3" zero,
        // "4" battery_25 and "5" charging. Any other code or a null reply leaves the icon
        // unchanged.
        final String batteryStatus = NVTKitModel.qryBatteryStatus();
        if (batteryStatus != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (batteryStatus) {
                        case "0":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                            break;
                        case "1":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                            break;
                        case "2":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                            break;
                        case "3":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                            break;
                        case "4":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                            break;
                        case "5":
                            imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                            break;
                    }
                }
            });
        }

        // Card code "1" enables capture and "0" disables it with a toast. "3029" and "3" show the
        // card-full toast and leave hasSDCard as it was.
        sdCard = NVTKitModel.qryCardStatus();
        if (sdCard != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (sdCard) {
                        case "1":
                            ivCard.setVisibility(View.VISIBLE);
                            hasSDCard = true;
                            break;
                        case "0":
                            ivCard.setVisibility(View.GONE);
                            mToastComon.ToastShow((Activity) context, Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
                            hasSDCard = false;
                            break;
                        case "3029":
                            //SD卡满
                            ivCard.setVisibility(View.VISIBLE);
                            Toast.makeText((Activity) context, R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                            break;

                        case "3":
                            //SD卡满
                            ivCard.setVisibility(View.VISIBLE);
                            Toast.makeText((Activity) context, R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
        try {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            if (deviceStatusMap != null) {
                Iterator iterator = deviceStatusMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry<String, String>) iterator.next();
                    final String key = (String) entry.getKey();
                    final String val = (String) entry.getValue();

                    // The value under key "1002" is used as an index into list_capturesize; for
                    // example "2" shows the third label. A non-numeric or out-of-range value is
                    // caught and the label keeps its text.
                    if (key.equals("1002")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            // Only a non-null count closes the spinner here, so a null count leaves it open until
            // another close path runs.
            free_capture_num = NVTKitModel.qryMaxPhotoNum();
            if (free_capture_num != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeTextView.setText(free_capture_num);
                        setLoading(false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }


    /**
     * 初始化拍照类右侧面板
     */
    private void initPhotoRightPanel() {
        // A capture needs hasSDCard. The photo is taken on the executor, and a non-null reply
        // updates the count from its FREEPICNUM entry and plays the shutter sound. The spinner is
        // closed whether or not a reply came back.
        button_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSDCard) {
                    mToastComon.ToastShow((Activity) context, Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
                } else {
                    setLoading(true);
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Map reply = NVTKitModel.takePhoto();
                            if (reply != null) {

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            free_capture_num = (String) reply.get("FREEPICNUM");
                                            recordTimeTextView.setText(free_capture_num);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The previous player is released before a new one is
                                        // created, so only one player is held at a time.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.captrue);
                                        if (!mediaPlayer.isPlaying()) {
                                            mediaPlayer.start();
                                        } else {
                                            mediaPlayer.reset();
                                        }
                                    }
                                });

                            }
                            setLoading(false);
                        }

                    });
                }
            }
        });

    }


    /**
     * The host activity implements this to hear about capture-size changes made on this screen.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction interaction);
    }

    /**
     * Posting to the UI thread lets executor tasks call this directly. Opening is skipped while
     * isLoading is true, while closing always resets the flag and dismisses. dialog must already
     * exist, which onResume ensures.
     */
    private void setLoading(final boolean isOpen) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    if (!isLoading) {
                        dialog.setCancelable(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                        isLoading = true;
                    }
                } else {
                    try {
                        isLoading = false;
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Sends the EV value on a new thread outside the single executor, so the call is not ordered
     * with the other device calls.
     */
    private void setEV(final String which) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NVTKitModel.setMovieEV(which) == null) {
                    return;
                }
            }
        }).start();
    }

    /**
     * Passed to every videoPlayForPhotoCapture call; its messages are received and ignored.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Receives device notification strings from NVTKitModel through setWifiEventListener, on the
     * looper of the thread that built the fragment. "init fail" closes the spinner and checking
     * goes on. Exact values "6" and "-1002" open the back-to-Wi-Fi dialog, "-8" shows a card
     * error, "22" leaves for MainActivity, "9" and "10" rerun onResume, and "8" reloads the
     * live-view links.
     */
    private Handler eventHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            final String value = msg.obj.toString();
            Log.e("拍照界面信息", value);
            if (value.contains("init fail")) {
                setLoading(false);
            }
            if (Util.isContainExactWord(value, "&")) {
                // Only the part before the first "&" is used as the event code; for example "3&x"
                // gives "3". None of the listed codes does anything.
                String event = value.split("&")[0];
                switch (event) {
                    case "1":
                        break;
                    case "2":
                        break;
                    case "3":
                        break;
                    case "5":
                        break;
                    case "6":
                        break;
                }
            } else if (Util.isContainExactWord(value, "qwer")) {
                backWifi();

            } else if (Util.isContainExactWord(value, "SocketHBModel")) {
                if (Util.isContainExactWord(value, "on")) {
                    backWifi();
                } else if (Util.isContainExactWord(value, "off")) {
                    setLoading(false);
                }
            } else if (value.equals(String.valueOf(6))) {
                backWifi();
            } else if (value.equals(String.valueOf(-8))) {
                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.card_err);
            } else if (value.equals(String.valueOf(-9)) || value.equals(String.valueOf(7))) {
            } else if (value.equals("22")) {
                // Setting page to 0 makes any later onResume skip setup before this screen hands
                // over to MainActivity.
                MyApp.page = 0;
                Intent intent = new Intent();
                intent.setClass(MyApp.getApp(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (value.equals("9")) {
                onResume();
            } else if (value.equals("10")) {
                onResume();
            } else if (value.equals(String.valueOf(-1001))) {

            } else if (value.equals(String.valueOf(-1002))) {
                backWifi();
            } else if (value.equals(String.valueOf(8))) {
                // Link lookup runs on the executor. If it fails or lacks MovieLiveViewLink, the
                // stream still restarts with the previously stored Util URLs.
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map mapfmt = null;
                        try {
                            mapfmt = NVTKitModel.get_liveView_FMT();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mapfmt != null) {
                            if (mapfmt.get("MovieLiveViewLink") != null) {
                                Util.movie_url = mapfmt.get("MovieLiveViewLink").toString();
                                Util.photo_url = mapfmt.get("PhotoLiveViewLink").toString();
                            }

                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                                params.height = 1;
                                params.width = 1;
                                mTextureView.setLayoutParams(params);
                                NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
                            }
                        });
                    }
                });
            }
        }
    };

}
