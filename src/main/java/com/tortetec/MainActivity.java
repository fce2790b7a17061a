/*
 * Main control screen for a recording device reached over Wi-Fi. It hosts a video fragment and a
 * photo fragment behind radio tabs, plus a settings drawer whose rows send device commands through
 * NVTKitModel. Every device call is queued on the single-thread executor `single`, so commands run
 * one at a time in submission order. Results come back to the views through runOnUiThread or the
 * Handler. One loading dialog is opened and closed through setLoading, and Wi-Fi broadcasts, the
 * reconct flag and a 30-second chronometer decide when a lost connection leads to
 * ConnectionActivity.
 */
package com.tortetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mediaCut.view.CustomDialog;
import com.tortetec.Rove.ListActivity;
import com.tortetec.Rove.LocalFileActivity;
import com.tortetec.Rove.R;
import com.tortetec.base.BaseActivity;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.FormatSpace;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil1;
import com.tortetec.util.WifiAdmin;
import com.tortetec.util.WifiAutoConnectManager;
import com.tortetec.util.WifiConnect;
import com.tortetec.wifiConnect.WifiCipherType;
import com.tortetec.wifiConnect.WifiConnectManager;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements View.OnLayoutChangeListener, VideoFragment.OnFragmentInteractionListener, PhotoSetFragment.OnFragmentInteractionListener, View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Static, so every instance of this class sees the adapter built by the latest initFragments
     * call; each onCreate replaces it.
     */
    private static FragmentTabAdapter tabAdapter;
    /**
     * Filled by initFragments with the video fragment at index 0 and the photo fragment at index
     * 1. The tab adapter receives this list together with MyApp.page, where page 0 is the recorder
     * tab.
     */
    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit toast; onBackPressed exits when the next
     * press comes within 2000 ms of it.
     */
    private long lastTimeMillis;

    /**
     * True until the first back press, so that press only shows the exit toast and records
     * lastTimeMillis.
     */
    private boolean isFirst = true;

    /**
     * Recreated on every onResume call.
     */
    private WifiAPUtil1 mWifiAPUtil;
    WifiManager mWifiManager;
    WifiInfo info;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    String cardStatus;
    private Map deviceStatusMap;
    private int deviceVersion;
    private String device_mac;
    private String result3, result4, result5;
    /**
     * cyclicRecord is set from the device status in getMenuStatus just before its label is shown.
     */
    private int continueShot, cyclicRecord, gSensor, powerOff, tvFormat;
    private SeekBar mSeekBar;

    //menu
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private ScrollView showCamera;
    /**
     * Most of these rows are drawer entries wired in addNewCmd or initUI. getMenuStatus makes a
     * row visible when the device status contains the key that belongs to it.
     */
    private LinearLayout showPhoto, showCommon,
            set2006, set2007, set2004, set2008, set99, set100, set101, set102, set103, set104, set105, set106,
            set28, set211, set3007, set3101, set2012, setLocal, setApp, setCamera, show_APP_version, showMovie, show_wifi, set6;
    private RelativeLayout showFWversionLayout, showOffLayout, showMotionDetect;
    private LinearLayout showTvOutLayout;
    private TextView tvLanguage, textView_wifi_set, tvDouble, sensor, power, tvPark, tvAuto, commonWb, commonIso, commonRuidu, photoColor, photoQuality, onTimeCaptrue, photoShot;
    private EditText set_ed_ssid, set_et_pwd;
    private TextView set_concel, set_confirm, textView_camera_info_SSID, textView_camera_info_pwd, textView_record_info_recSize, textView_baoguang
            , textView_record_info_cyclicRecord, textView_photo_info_photoSize, textView_card_format, button_system_reset, textView_system_FW_version, textView_WDR,
            textView_card_info_space, textView_adv_setting_TVformat, textView_camera_time;
    private TextView textView_AP_switch_button;
    /**
     * Option labels for the drawer dialogs, built in initList; a label's position in its list is
     * the par value sent for it.
     */
    private List<String> parkList, autoRecordList;
    private List<String> languageList, DoubleList, sensorList, powerList, commonWbList, commonIsoList, commonRuiduList, photoColorList, photoQualityList, shotList, onTimeCaptrueList;
    private TextView tvMotion, tvSing, tvDatePrint, tvSetApp, tvSetLocaFile, tvSetCamera, tvDateSet, tvTimeSet;
    private ImageView ivSetApp, ivSetShow, ivSetCamera, ivSetCameraShow;

    //video
    private FrameLayout mFramelayout;
    private RadioGroup mRadioGroup;

    private RadioButton mRbFile, mRbPhoto, mRbRecoder, mRbSetting;

    /**
     * set1 to set6 are the Wi-Fi, record and photo rows wired in initUI; set107 is the date and
     * time row wired in initViews.
     */
    private LinearLayout advSetting, set1, set2, set3, set4, showBottom, set5, set107;
    private VideoFragment videoFragment;
    private PhotoSetFragment photoSetFragment;

    /**
     * Updated from the fragments through onFragmentInteraction type 1. While it is true, the file
     * tab, the settings tab and the back key only show the stop-recording toast.
     */
    private boolean isRecording; //the recording state

    private List<HashMap<String, String>> sizeList = new ArrayList<>();
    private List<HashMap<String, String>> fpsList = new ArrayList<>();
    private Map<String, String> sizeMap = new HashMap<>();
    private Map<String, String> fpsMap = new HashMap<>();
    private List<String> secList = new ArrayList<>();
    /**
     * Single background thread for every device command in this class. Tasks run one after another
     * in submission order, so a task queued from inside another (setDeviceStatus from the settings
     * task) starts only after the outer one returns. Shut down in onDestroy, after which execute
     * calls are rejected.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * True means the app-info section is hidden and the next tap on setApp shows it; the listener
     * flips it on each tap.
     */
    boolean isShow = true; //Boolean value for decision

    /**
     * Same toggle as isShow for the camera section: true means showCamera is hidden and the next
     * tap on setCamera shows it.
     */
    boolean isShowCamera = true; //大分类中List 的布尔值
    /**
     * Set to true on the executor thread at the end of the setDeviceStatus task.
     */
    private boolean isInitDone = false;
    private boolean isMotionDetect = false;

    private boolean isAudio = false;
    private boolean isTime = false;

    private boolean isSupGsensor = true;  //G_Sensor
    private boolean isTvFormat = true;  //TV_Format
    /**
     * Read and written only inside setLoading's UI-thread runnable. It stops a second open request
     * from calling show on a spinner that is already open.
     */
    private boolean isLoading = false;
    /**
     * Set to true when a new SSID or password is sent, and cleared by mReceiver when the phone
     * rejoins the device network.
     */
    private boolean isConecting = false;
    /**
     * setYear, setMonth and setDay hold the date chosen in the date picker until the time picker
     * completes and sends it; the stored month is already 1-based.
     */
    private int setMonth;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    private int setDay;
    private int setYear;
    /**
     * Two entries appended by initList. In the set107 dialog, position 0 opens the manual pickers
     * and position 1 syncs the device to the phone clock.
     */
    private List<String> dateTimeList = new ArrayList<>();
    private int setHour;
    private int setMinute;
    /**
     * Captured once in initViews, so the pickers open at the date and time of that moment rather
     * than the time the dialog is shown.
     */
    private Calendar calendar;
    private boolean canClick = true;
    /**
     * Set by backWifi and cleared by the failure dialog's OK button; onPause reads it to send the
     * user to the connection screen.
     */
    private boolean noWifi = false;
    String version;
    private WifiAdmin wifiAdmin;
    private WifiConnect wifiConn;
    //progress dialog
    private CustomDialog dialog;
    /**
     * Turns status strings in msg.obj into UI reactions. A heartbeat string that also contains
     * "off" closes the spinner, stops the reconnect timer and shows a toast. The numeric codes 6,
     * 3, 7, -1001 and -1002 open the connection-failure dialog, while "qwer", -9 and "on" are
     * matched but do nothing. A null obj throws in toString, and the catch prints it.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String ms = msg.obj.toString();
                // The checks run in order and stop at the first match, so a string that contains
                // one of the words is never compared with the numeric codes below.
                if (Util.isContainExactWord(ms, "qwer")) {
                } else if (Util.isContainExactWord(ms, "SocketHBModel")) {
                    if (Util.isContainExactWord(ms, "on")) {
                    } else if (Util.isContainExactWord(ms, "off")) {
                        setLoading(false);
                        stopTimer(chronometer);
                        Toast.makeText(MainActivity.this, R.string.toast_wifi_connect, Toast.LENGTH_SHORT).show();
                    }
                } else if (ms.equals(String.valueOf(6))) {
                    backWifi();
                } else if (ms.equals(String.valueOf(-9))) {
                } else if (ms.equals(String.valueOf(3))) {
                    backWifi();
                } else if (ms.equals(String.valueOf(7))) {
                    backWifi();
                } else if (ms.equals(String.valueOf(-1001))) {
                    backWifi();
                } else if (ms.equals(String.valueOf(-1002))) {
                    backWifi();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //计时器
    private Chronometer chronometer;
    int count = 0;
    private List listStatus = new ArrayList<>();
    private List listCmd = new ArrayList<>();

    /**
     * Starts ConnectionActivity and finishes this activity, so pressing back there does not return
     * here. The application context is used with setClass only to name the target.
     */
    private void toWifi() {
        Intent i = new Intent();
        i.setClass(this.getApplicationContext(), ConnectionActivity.class);
        this.startActivity(i);
        this.finish();

    }

    /**
     * Restarts the display from zero on each call, so a second Wi-Fi change opens a fresh
     * 30-second window.
     */
    public void startTimer(Chronometer chronometer) {
        chronometer.setBase(SystemClock.elapsedRealtime());
        // setBase was just set to now, so the elapsed minutes are (now - now) / 1000 / 60 = 0 and
        // the format string becomes "0" + "0" + ":%s".
        chronometer.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60)) + ":%s");
        chronometer.start();
    }

    /**
     * Stops the ticks that drive OnChronometerTickListenerImpl, so the 30-second check cannot
     * fire; the displayed time is kept. Called on reconnect, on heartbeat off and in onPause.
     */
    public void stopTimer(Chronometer chronometer) {
        chronometer.stop();
    }

    /**
     * Asks NVTKitModel to update its video surfaces after any layout change of a view this
     * activity listens to.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        NVTKitModel.updateVideoSurfaces();
    }
    /**
     * Shows the connection-failure dialog. One ProgressDialog is created on first use and kept in
     * psDialog; later calls show it again only if it is hidden, so repeated disconnect events
     * never stack dialogs. noWifi is set first, so onPause also routes to the connection screen.
     */
    private void backWifi() { //连接失败时
        noWifi = true;

        if (psDialog == null) {
            psDialog = new ProgressDialog(this);
            psDialog.setMessage(getString(R.string.set_wifi_connect_failue));
            // Not cancelable, so back or a tap outside cannot dismiss it; the OK button is the
            // only way out.
            psDialog.setCancelable(false);
            psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    noWifi = false; // toWifi runs here, not again from onPause
                    toWifi();
                    finish();
                }
            });

            // Any exception from show is printed, and the method returns without a visible dialog
            // while noWifi stays true.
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
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * EventBus registration and the Wi-Fi receiver made here are undone in onDestroy. initViews
     * must run before initUI, addNewCmd and initFragments, because those steps attach listeners to
     * the views it finds and use the fragments it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        //注册一个监听回来的数据的方法，不论优先级，不论在哪个线程，接收String数据并处理
        EventBus.getDefault().register(this);

        //创建一个Queue
        queue = Volley.newRequestQueue(this);
        // Taken from the application context; setDeviceStatus later uses it to read the phone's
        // current connection.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiAutoConnectManager = new WifiAutoConnectManager(mWifiManager);
        dialog = new CustomDialog(this);  //加载圈
        wifiAdmin = new WifiAdmin(this);
        wifiConn = new WifiConnect(this);
        // 计时器初始化及接口
        chronometer = (Chronometer) findViewById(R.id.test);
        // The tick listener implements the 30-second reconnect timeout; the chronometer ticks only
        // after startTimer.
        chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl());

        //注册监听wifi状态的广播
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The filter holds only NETWORK_STATE_CHANGED_ACTION, so mReceiver gets Wi-Fi connect and
        // disconnect events. It stays registered until onDestroy.
        registerReceiver(mReceiver, filter);

        showMovie = (LinearLayout) findViewById(R.id.show_movie);
        showPhoto = (LinearLayout) findViewById(R.id.show_photo);
        showCommon = (LinearLayout) findViewById(R.id.show_common);

        // Created before initFragments because the tab click handlers use it for the
        // stop-recording toast.
        mToastComon = ToastComon.createToastConfig();
        // Creates the fragments and finds the views that every later init step uses.
        initViews();
        // Queues the firmware version read and the clock sync as the first task on single, ahead
        // of any command a user can trigger.
        getRec();
        // Wires the Wi-Fi, record, photo, TV-out, card-format and reset rows.
        initUI();
        initList();
        initFragments();

        // Wires the remaining list rows; the option lists from initList are read only when a row
        // is tapped.
        addNewCmd();
        // The user cannot swipe the drawer open; mRbSetting opens it in code, which this lock mode
        // still allows.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);  //禁止DrawerLayout从边缘滑动
        Log.e("onCreat2", "onCreate Main");
    }


    /**
     * Reply of qrySSID saved by setDeviceStatus. It is null until the settings drawer has been
     * opened once, and the SSID dialog reads the passphrase from it.
     */
    private Map wifiSettings;
    /**
     * Volley request queue created in onCreate.
     */
    private RequestQueue queue;

    /**
     * Runs on the executor thread, called from the settings task. It fetches the device status
     * map, and for each known key it posts a UI update that makes the row visible and sets the
     * row's label from a list indexed by the value. Each posted update swallows its own
     * exceptions, so a value that is not a number, or is outside the list, leaves that row's label
     * as it was. A null map ends in the outer catch with no row changed.
     */
    private void getMenuStatus() {
        Iterator iterator = null;
        try {
            Map map = NVTKitModel.qryDeviceStatus();
            if (map != null) {
                iterator = map.entrySet().iterator();
            }
            Log.e("得到的状态", map.toString());
            // Entries are read one at a time; keys not listed below fall to default and are
            // ignored.
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                // Final so the posted runnables can still read it after the loop has moved on.
                final String val = (String) entry.getValue();
                if (key != null) {
                    switch (key) { //获取设备状态
                        case "1002":  //照相
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            if (ProfileItem.list_capturesize != null) {
                                                // The value is a list position: "2" shows
                                                // list_capturesize.get(2).
                                                textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "2002":  //录像分辨率
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            // Resolution values are not positions. The first
                                            // movieIndexList entry whose text contains the value
                                            // gives the position in the parallel movieList, and
                                            // return ends the search there.
                                            if (MyApp.movieIndexList != null) {
                                                for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                    if (MyApp.movieIndexList.get(i).contains(val)) {
                                                        textView_record_info_recSize.setText(MyApp.movieList.get(i));
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "2003": //循环录影
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            if (ProfileItem.list_cyclic_rec != null) {
                                                // Stored before the label is set, so the field
                                                // matches what is shown.
                                                cyclicRecord = Integer.valueOf(val);
                                                set3.setVisibility(View.VISIBLE);
                                                textView_record_info_cyclicRecord.setText(ProfileItem.list_cyclic_rec.get(cyclicRecord));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "2005": //录像曝光

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Both the value and the list must be present before the
                                        // row is shown.
                                        if (val != null && ProfileItem.list_movie_ev != null) {
                                            set6.setVisibility(View.VISIBLE);
                                            textView_baoguang.setText(ProfileItem.list_movie_ev.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "2006": //移动侦测
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            // Visibility is set before the label, so a value
                                            // outside the list still shows the row, with its old
                                            // text.
                                            set2006.setVisibility(View.VISIBLE);
                                            // On/off rows share autoRecordList: "0" gives the
                                            // close label and "1" the open label.
                                            tvMotion.setText(autoRecordList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "2007": //录像录音
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set2007.setVisibility(View.VISIBLE);
                                            tvSing.setText(autoRecordList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "2004": //WDR
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set2004.setVisibility(View.VISIBLE);
                                            textView_WDR.setText(autoRecordList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "2008": //时间戳
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set2008.setVisibility(View.VISIBLE);
                                            tvDatePrint.setText(autoRecordList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "3007":  //自动关机
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            if (ProfileItem.list_auto_power_off != null) {
                                                set3007.setVisibility(View.VISIBLE);
                                                power.setText(ProfileItem.list_auto_power_off.get(Integer.valueOf(val)));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "9987":  //照片质量
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set101.setVisibility(View.VISIBLE);
                                            photoQuality.setText(photoQualityList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "9986"://照片颜色
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set102.setVisibility(View.VISIBLE);
                                            photoColor.setText(photoColorList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "9985": //锐度
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set103.setVisibility(View.VISIBLE);
                                            commonRuidu.setText(commonRuiduList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "9990":  //照片ISO
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set104.setVisibility(View.VISIBLE);
                                            commonIso.setText(ProfileItem.list_iso.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "9991": //照片WB
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set105.setVisibility(View.VISIBLE);
                                            commonWb.setText(commonWbList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "3008": //Language
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            if (ProfileItem.list_language != null) {
                                                set106.setVisibility(View.VISIBLE);
                                                tvLanguage.setText(ProfileItem.list_language.get(Integer.valueOf(val)));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "3028": //双录
                            Log.e("双录33", val);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set28.setVisibility(View.VISIBLE);
                                            // Unlike the resolution case, this loop has no return,
                                            // so when several list_double_index entries contain
                                            // the value, the last one sets the label.
                                            for (int i = 0; i < ProfileItem.list_double_index.size(); i++) {
                                                if (ProfileItem.list_double_index.get(i).contains(val)) {
                                                    Log.e("双录44", "" + i);
                                                    tvDouble.setText(ProfileItem.list_double.get(i));
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "3009": //tv format
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            if (ProfileItem.list_tvformat != null) {
                                                showTvOutLayout.setVisibility(View.VISIBLE);
                                                textView_adv_setting_TVformat.setText(ProfileItem.list_tvformat.get(Integer.valueOf(val)));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "2011": //G-Sensor

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            if (ProfileItem.list_movie_gsensor_sens != null) {
                                                set211.setVisibility(View.VISIBLE);
                                                sensor.setText(ProfileItem.list_movie_gsensor_sens.get(Integer.valueOf(val)));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;

                        case "9988": //连拍
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set100.setVisibility(View.VISIBLE);
                                            // This case has no null check on the list. A null list
                                            // throws after the row has been made visible, and the
                                            // catch leaves its old label.
                                            photoShot.setText(ProfileItem.list_continue_shot.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "9989": //定时拍
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set99.setVisibility(View.VISIBLE);
                                            onTimeCaptrue.setText(ProfileItem.list_on_timeCaptrue.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "2012": //自动录像

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set2012.setVisibility(View.VISIBLE);
                                            tvAuto.setText(autoRecordList.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "3101": //停车监控

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (val != null) {
                                            set3101.setVisibility(View.VISIBLE);
                                            // Uses ProfileItem.list_park, the same list the
                                            // set3101 dialog shows, so the positions line up with
                                            // what that dialog sends.
                                            tvPark.setText(ProfileItem.list_park.get(Integer.valueOf(val)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fixed option labels used by several drawer dialogs and by getMenuStatus. The
     * order of each list is the order of the device positions: a dialog sends the chosen position
     * as par, so moving an entry changes the value sent for that label.
     */
    private void initList() {

        shotList = new ArrayList<>();
        shotList.add(getString(R.string.add_set_one_shot));
        shotList.add(getString(R.string.add_set_three_shot));
        onTimeCaptrueList = new ArrayList<>();
        onTimeCaptrueList.add(getString(R.string.add_set_close));
        onTimeCaptrueList.add(getString(R.string.add_set_two_time));
        onTimeCaptrueList.add(getString(R.string.add_set_five_time));
        onTimeCaptrueList.add(getString(R.string.add_set_ten_time));

        photoQualityList = new ArrayList<>();
        photoQualityList.add(getString(R.string.add_set_better));
        photoQualityList.add(getString(R.string.add_set_stadarnd));
        photoQualityList.add(getString(R.string.add_set_encomy));

        photoColorList = new ArrayList<>();
        photoColorList.add(getString(R.string.add_set_color));
        photoColorList.add(getString(R.string.add_set_day_night));
        photoColorList.add(getString(R.string.add_set_sepia));

        commonRuiduList = new ArrayList<>();
        commonRuiduList.add(getString(R.string.add_set_stong));
        commonRuiduList.add(getString(R.string.add_set_stadarnd));
        commonRuiduList.add(getString(R.string.add_set_soft));

        commonIsoList = new ArrayList<>();
        commonIsoList.add(getString(R.string.add_set_autio));
        // The ISO steps are literal strings; only the auto entry comes from resources.
        commonIsoList.add("100");
        commonIsoList.add("200");
        commonIsoList.add("400");

        commonWbList = new ArrayList<>();
        commonWbList.add(getString(R.string.add_set_autio));
        commonWbList.add(getString(R.string.add_set_day_light));
        commonWbList.add(getString(R.string.add_set_cloudy));
        commonWbList.add(getString(R.string.add_set_tungsten));
        commonWbList.add(getString(R.string.add_set_fluo));

        languageList = new ArrayList<>();
        languageList.add("English");
        languageList.add("Français");
        languageList.add("Español");
        languageList.add("Deutsch ");
        languageList.add("Italiano");
        languageList.add(getString(R.string.add_set_tw));
        languageList.add(getString(R.string.add_set_cn));
        languageList.add(getString(R.string.add_set_jp));
        languageList.add("Português");
        languageList.add("Русский");
        languageList.add("Polski");
        languageList.add("Nelerlands");
        languageList.add("Svenska");

        DoubleList = new ArrayList<>();
        DoubleList.add(getString(R.string.before_full));
        DoubleList.add(getString(R.string.before_big));
        DoubleList.add(getString(R.string.before_small));
        DoubleList.add(getString(R.string.last_full));

        sensorList = new ArrayList<>();
        sensorList.add(getString(R.string.add_set_close));
        sensorList.add(getString(R.string.low));
        sensorList.add(getString(R.string.med));
        sensorList.add(getString(R.string.high));

        powerList = new ArrayList<>();
        powerList.add(getString(R.string.add_set_close));
        powerList.add(getString(R.string.one_min));
        powerList.add(getString(R.string.two_min));
        powerList.add(getString(R.string.th_min));
        powerList.add(getString(R.string.five_min));
        powerList.add(getString(R.string.ten_min));

        parkList = new ArrayList<>();
        parkList.add(getString(R.string.add_set_close));
        parkList.add(getString(R.string.set_open));

        // Shared by the on/off rows in addNewCmd and by getMenuStatus: position 0 is close and
        // position 1 is open.
        autoRecordList = new ArrayList<>();
        autoRecordList.add(getString(R.string.add_set_close));
        autoRecordList.add(getString(R.string.set_open));

        // dateTimeList is created at declaration, so its entries are appended here rather than
        // assigned.
        dateTimeList.add(getString(R.string.add_set_oprea));
        dateTimeList.add(getString(R.string.add_set_only_autio));
    }

    /**
     * Wires the on/off and list settings in the drawer, all with one pattern. A list dialog shows
     * the labels, and the chosen position is sent on the single executor. On a non-null reply,
     * rush closes the drawer and shows a success toast, and the row label is updated. On a null
     * reply the label is left unchanged and the spinner closes.
     */
    private void addNewCmd() {
        // Motion-detection row: the chosen position goes straight into par.
        set2006.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is built on each tap from the current list, so the dialog shows the
                // list as it is at tap time.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, autoRecordList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_motion_detect));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The spinner opens before the task is queued, so it also covers the time
                        // the task waits behind earlier tasks.
                        setLoading(true);

                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Picking the open label (position 1) sends par=1; picking close
                                // (position 0) sends par=0.
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2006&par=" + which);//open or close
                                if (result != null) {
                                    // rush runs on the executor thread, and both it and setLoading
                                    // post their UI work. So the spinner closes first, then the
                                    // drawer closes and the toast shows, then the label below
                                    // changes.
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvMotion.setText(autoRecordList.get(which));
                                        }
                                    });
                                } else {
                                    // A null reply only closes the spinner; the label keeps its
                                    // previous value and the drawer stays open.
                                    setLoading(false);
                                }
                            }
                        });
                        // Closes the list at once; the command result arrives later on the
                        // executor.
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        set2007.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, autoRecordList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_sing_song));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);

                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2007&par=" + which);//open or close
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvSing.setText(autoRecordList.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        // Called on the UI thread right after the task is queued, so it runs
                        // before the queued command has been sent.
                        videoFragment.getRec();
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        //WDR
        set2004.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, autoRecordList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText("WDR");
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);

                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2004&par=" + which);//open or close
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView_WDR.setText(autoRecordList.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //时间戳
        set2008.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, autoRecordList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_show_date));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {

                                // This row uses setMovieDTOSD instead of a custom command:
                                // position 0 turns it off and any other position turns it on.
                                if (which == 0) {
                                    NVTKitModel.setMovieDTOSD(false);  //close
                                } else {
                                    NVTKitModel.setMovieDTOSD(true);  //open
                                }
                                // Waits 300 ms after the call before the video fragment is
                                // refreshed.
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoFragment.rushVideoFragment();
                                        tvDatePrint.setText(autoRecordList.get(which));
                                    }
                                });
                                // The return of setMovieDTOSD is not read, so rush runs after
                                // every pick.
                                rush();

                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        //定时拍照
        set99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels come from ProfileItem.list_on_timeCaptrue, the same list used for the
                // label on success, so positions and labels stay aligned.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_on_timeCaptrue);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_time_captrue));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9989&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onTimeCaptrue.setText(ProfileItem.list_on_timeCaptrue.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        //连拍
        set100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_continue_shot);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_shot));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9988&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoShot.setText(ProfileItem.list_continue_shot.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //照片质量
        set101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, photoQualityList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_photo_quality));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9987&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoQuality.setText(photoQualityList.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //照片颜色
        set102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, photoColorList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_colorful));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9986&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoColor.setText(photoColorList.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //锐度
        set103.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, commonRuiduList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_sharpness));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9985&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            commonRuidu.setText(commonRuiduList.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //ISO
        set104.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ISO uses ProfileItem.list_iso both here and in getMenuStatus, not commonIsoList
                // from initList.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_iso);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText("ISO");
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9990&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            commonIso.setText(ProfileItem.list_iso.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //WB
        set105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, commonWbList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_white_balance));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=9991&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            commonWb.setText(commonWbList.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //Language
        set106.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_language);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_set_camera_language));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3008&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any exception from the lookup is printed, and the
                                            // label keeps its old value.
                                            try {
                                                tvLanguage.setText(ProfileItem.list_language.get(which));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //双录
        set28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_double);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_double));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                // par is not the position: the list_double_index entry at that
                                // position is parsed, so if that entry is "3", par=3. A
                                // non-numeric entry throws before any command is sent.
                                final int doubleIndex = Integer.valueOf(ProfileItem.list_double_index.get(which));
                                Log.e("双录", doubleIndex + "");
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3028&par=" + doubleIndex);//open or close
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The video fragment is refreshed before the label;
                                                // if the refresh throws, the label update is skipped
                                                // too.
                                                videoFragment.rushVideoFragment();
                                                tvDouble.setText(ProfileItem.list_double.get(which));
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //G-sensor
        set211.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_movie_gsensor_sens);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_sensor));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2011&par=" + which);//open or close
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                sensor.setText(ProfileItem.list_movie_gsensor_sens.get(which));
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        //Power
        set3007.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_auto_power_off);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.add_power));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3007&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            power.setText(ProfileItem.list_auto_power_off.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //停车监控
        set3101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_park);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_par));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3101&par=" + which);
                                if (result != null) {
                                    rush();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvPark.setText(ProfileItem.list_park.get(which));
                                        }
                                    });
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        //自动录像
        set2012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, autoRecordList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_auto_video));
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2012&par=" + which);
                                if (result != null) {
                                    // Here the label is posted before rush, so it changes before
                                    // the spinner closes; the other rows post the label after
                                    // rush.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvAuto.setText(autoRecordList.get(which));
                                        }
                                    });
                                    rush();
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Can be called from any thread, because its work is posted to the UI thread. Opening shows
     * the non-cancelable spinner only when isLoading is false, so several open requests need just
     * one close. Closing resets isLoading and dismisses both the spinner and pausedialog, even if
     * nothing is open. Exceptions from the dialogs are ignored.
     */
    @Override
    public void setLoading(final boolean isOpen) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isOpen) {
                        if (!isLoading) {  // 开启，等待状态
                            isLoading = true;
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                    } else {
                        isLoading = false;
                        dialog.dismiss();
                        if (pausedialog != null) {
                            pausedialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Toast helper set in onCreate before initFragments.
     */
    private ToastComon mToastComon;

    /**
     * Adds the two fragments, then checks the radio button and shows the drawer section for
     * MyApp.page (0 is the recorder). It then builds the tab adapter and attaches the file-tab and
     * settings-tab handlers.
     */
    private void initFragments() {
        fragments.add(videoFragment);
        fragments.add(photoSetFragment);
        Log.e("主界面1", MyApp.page + "");
        if (MyApp.page == 0) {
            mRbRecoder.setChecked(true);
            showMovie.setVisibility(View.VISIBLE);
            showPhoto.setVisibility(View.GONE);
        } else {
            mRbPhoto.setChecked(true);
            showMovie.setVisibility(View.GONE);
            showPhoto.setVisibility(View.VISIBLE);
        }

        // The adapter takes MyApp.page as its starting index into fragments and hosts them in
        // tab_content.
        tabAdapter = new FragmentTabAdapter(MyApp.page, this, fragments, R.id.tab_content, mRadioGroup);
        mRbFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the file list is refused while recording; otherwise ListActivity
                // starts and this activity finishes.
                if (!isRecording) {
                    Intent i = new Intent();
                    i.setClass(MainActivity.this.getApplicationContext(), ListActivity.class);
                    // currentTab is only logged.
                    int currentTab = tabAdapter.getCurrentTab();
                    Log.e("当前fragment界面", currentTab + "");
                    MainActivity.this.startActivity(i);
                    MainActivity.this.finish();
                } else {
                    mToastComon.ToastShow(MainActivity.this, Toast.LENGTH_SHORT, R.string.toast_stop_record);
                }
            }
        });

        mRbSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the file tab, the settings drawer is refused while recording.
                if (!isRecording) {

                    if (MyApp.VERSION != null) {
                        textView_system_FW_version.setText(MyApp.VERSION);
                    }
                    // The reset row is offered only on the recorder page.
                    if (MyApp.page == 0) {
                        button_system_reset.setVisibility(View.VISIBLE);
                    } else {
                        button_system_reset.setVisibility(View.GONE);
                    }
                    // One settings task runs these steps in order. First the disk space goes to
                    // handler as message what 2. After 500 ms the device status fills the menu
                    // rows. After another 500 ms setDeviceStatus queues a second task, which runs
                    // once this one returns.
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The spinner opens when this task starts, which can be after the
                                // drawer has already opened on the UI thread. Only a
                                // NullPointerException is caught here, and the steps below still
                                // run after it.
                                setLoading(true);
                                Message msg = Message.obtain();
                                msg.obj = NVTKitModel.qryDiskSpace();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(3);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getMenuStatus();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            setDeviceStatus();
                        }
                    });

                    // Opens the drawer at once, without waiting for the queued task.
                    drawerLayout.openDrawer(drawerContent);

                } else {
                    mToastComon.ToastShow(MainActivity.this, Toast.LENGTH_SHORT, R.string.toast_stop_record);
                }
            }
        });
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                // The base implementation runs first; then the movie or photo section of the
                // drawer follows the checked tab.
                super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);

                if (checkedId == R.id.main_rg_recoder) {
                    showMovie.setVisibility(View.VISIBLE);
                    showPhoto.setVisibility(View.GONE);
                }

                if (checkedId == R.id.main_rg_photo) {
                    showMovie.setVisibility(View.GONE);
                    showPhoto.setVisibility(View.VISIBLE);
                }

                Log.e("主界面2", MyApp.page + "");
            }

        });
    }

    /**
     * Creates a fresh WifiAPUtil1 each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWifiAPUtil = new WifiAPUtil1(this);
        Log.e("onCreat2", "onResume Main");
    }

    /**
     * Runs on the executor. It saves the firmware version into MyApp.VERSION, then checks the date
     * mode stored in "setDate". When the mode is the auto value, it sets the device date from the
     * phone clock and, 200 ms later and only if that reply is non-null, the time.
     */
    private void getRec() {
        single.execute(new Runnable() {
            @Override
            public void run() {


                try {
                    version = NVTKitModel.qryFWVersion();
                    if (version != null) {
                        MyApp.VERSION = version;
                    }
                    // The default is the auto value, so with no saved mode the device clock is
                    // synced.
                    SharedPreferences sharedPreferences = getSharedPreferences("setDate", Context.MODE_PRIVATE);
                    String type = sharedPreferences.getString("type", "自动同步");
                    if ("自动同步".equals(type)) {

                        textView_camera_time.setText(getString(R.string.add_set_only_autio));

                        Calendar calendar = Calendar.getInstance();
                        int setYear = calendar.get(Calendar.YEAR); // 获取当前年份
                        // Calendar.MONTH is 0-based, so March gives 2, which is sent as "3".
                        int setMonth = calendar.get(Calendar.MONTH) + 1;// 获取当前月份
                        int setDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

                        int setHour = calendar.get(Calendar.HOUR_OF_DAY);// 获取当前24小时时制
                        int setMinute = calendar.get(Calendar.MINUTE);
                        int setS = calendar.get(Calendar.SECOND);
                        try {
                            String dateResult = NVTKitModel.setMovieDate(String.valueOf(setYear), String.valueOf(setMonth), String.valueOf(setDay));
                            Thread.sleep(200);
                            if (dateResult != null) {
                                // Fields are not zero-padded: 9:05:07 is sent as "9:5:7".
                                NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str=" + String.valueOf(setHour) + ":" + String.valueOf(setMinute) + ":" + String.valueOf(setS));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        textView_camera_time.setText(getString(R.string.add_set_oprea));
                    }

                    Log.e("结束", "结束");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns true when the string has any character from U+4E00 to U+9FA5; "cam01" gives false.
     * The SSID and password dialogs use it to reject input.
     */
    public boolean isContainChinese(String str) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a date picker opened at the given calendar. On confirm it stores the date in the
     * setYear, setMonth and setDay fields and chains into the time picker, which sends both.
     */
    public void showDatePickerDialog(Activity activity, int themeResId, final Calendar calendar) {
        datePickerDialog = new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dateOfMonth) {
                //得到的month是从0开始
                int setMonth = month + 1;
                Log.e("日期", "您选择了：" + year + "年" + setMonth + "月" + dateOfMonth + "日");

                // A local setMonth shadows the field, so the field is assigned through
                // MainActivity.this; year has no local and goes straight to setYear.
                setYear = year;
                MainActivity.this.setMonth = setMonth;
                MainActivity.this.setDay = dateOfMonth;

                showTimePickerDialog(MainActivity.this, AlertDialog.THEME_HOLO_DARK, calendar);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Shows a 24-hour time picker. On confirm it marks the date mode as manual and saves that in
     * "setDate". It then queues the date and, 200 ms later, the time with the seconds fixed at 0.
     */
    public void showTimePickerDialog(Activity activity, int themeResId, final Calendar calendar) {
        timePickerDialog = new TimePickerDialog(activity, themeResId, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setHour = hourOfDay;
                setMinute = minute;

                textView_camera_time.setText("手动同步");
                SharedPreferences.Editor editor = getSharedPreferences("setDate", Context.MODE_PRIVATE).edit();
                // Stores the text just set on the label, the same string that getRec and the
                // set107 handler compare against, so the next getRec skips the auto sync.
                editor.putString("type", textView_camera_time.getText().toString());
                // commit writes synchronously, before the device call is queued.
                editor.commit();
                Log.e("时间", "您选择了：" + setYear + "年" + setMonth + "月" + setDay + "日" + setHour + "时" + minute + "分");

                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike getRec, this path does not check the date reply; the time is sent
                        // either way.
                        NVTKitModel.setMovieDate(String.valueOf(setYear), String.valueOf(setMonth), String.valueOf(setDay));

                        // 正常加200毫秒
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Example: 14:30 is sent as "14:30:0".
                        NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str=" + String.valueOf(setHour) + ":" + String.valueOf(setMinute) + ":" + String.valueOf(0));
                    }
                });
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Finds every drawer view and creates both fragments, so initFragments must come after this
     * method. It also wires the date/time, app-info, camera-info and local-file rows.
     */
    private void initViews() {
        textView_camera_time = (TextView) findViewById(R.id.textView_camera_time);
        calendar = Calendar.getInstance();
        set107 = (LinearLayout) findViewById(R.id.set107);
        // Date/time row. Position 0 opens the manual date and time pickers. Position 1 shows the
        // auto label, and syncs the device to the phone clock only when the stored mode is the
        // manual string.
        set107.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, dateTimeList);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                ((TextView) view.findViewById(R.id.custom_title)).setText(R.string.add_set_date_time);
                new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        if (which == 0) {
                            showDatePickerDialog(MainActivity.this, AlertDialog.THEME_HOLO_DARK, calendar);

                        } else {
                            // Only the label changes here; the stored mode is written only by
                            // showTimePickerDialog.
                            SharedPreferences sharedPreferences = getSharedPreferences("setDate", Context.MODE_PRIVATE);
                            String type = sharedPreferences.getString("type", "自动同步");
                            if ("手动同步".equals(type)) {
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Calendar calendar = Calendar.getInstance();
                                        int setYear = calendar.get(Calendar.YEAR); // 获取当前年份
                                        int setMonth = calendar.get(Calendar.MONTH) + 1;// 获取当前月份
                                        int setDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

                                        int setHour = calendar.get(Calendar.HOUR_OF_DAY);// 获取当前24小时时制
                                        int setMinute = calendar.get(Calendar.MINUTE);
                                        int setS = calendar.get(Calendar.SECOND);

                                        String dateResult;
                                        try {
                                            dateResult = NVTKitModel.setMovieDate(String.valueOf(setYear), String.valueOf(setMonth), String.valueOf(setDay));
                                            Thread.sleep(200);
                                            // The time follows only when the date reply is
                                            // non-null.
                                            if (dateResult != null) {
                                                NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3006&str=" + String.valueOf(setHour) + ":" + String.valueOf(setMinute) + ":" + String.valueOf(setS));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                            textView_camera_time.setText(getString(R.string.add_set_only_autio));
                        }
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });


        textView_WDR = (TextView) findViewById(R.id.textView_wdr);
        show_wifi = (LinearLayout) findViewById(R.id.show_wifi);
        textView_wifi_set = (TextView) findViewById(R.id.textView_wifi_set);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerContent = (LinearLayout) findViewById(R.id.drawerContent);
        textView_system_FW_version = (TextView) findViewById(R.id.textView_system_FW_version);
        textView_record_info_recSize = (TextView) findViewById(R.id.textView_record_info_recSize);
        showMotionDetect = (RelativeLayout) findViewById(R.id.RelativeLayout2);

        showBottom = (LinearLayout) findViewById(R.id.ll);
        // Both fragments get this activity as context and as interaction listener; they exist
        // before initFragments adds them to the list.
        videoFragment = new VideoFragment(this, this);
        photoSetFragment = new PhotoSetFragment(this, this);
        showTvOutLayout = (LinearLayout) findViewById(R.id.show_tvOut);
        mRbFile = (RadioButton) findViewById(R.id.main_rg_file);
        mRbPhoto = (RadioButton) findViewById(R.id.main_rg_photo);
        mRbRecoder = (RadioButton) findViewById(R.id.main_rg_recoder);
        mRbSetting = (RadioButton) findViewById(R.id.main_rg_setting);
        mFramelayout = (FrameLayout) findViewById(R.id.tab_content);
        mRadioGroup = (RadioGroup) findViewById(R.id.rl);
        textView_card_info_space = (TextView) findViewById(R.id.textView_card_info_space);
        textView_camera_info_SSID = (TextView) findViewById(R.id.textView_camera_info_SSID);
        set1 = (LinearLayout) findViewById(R.id.set1);

        textView_camera_info_pwd = (TextView) findViewById(R.id.textView_camera_info_pwd);
        set2 = (LinearLayout) findViewById(R.id.set2);

        textView_record_info_cyclicRecord = (TextView) findViewById(R.id.textView_record_info_cyclicRecord);
        set3 = (LinearLayout) findViewById(R.id.set3);

        set4 = (LinearLayout) findViewById(R.id.set4);

        textView_baoguang = (TextView) findViewById(R.id.textView_photo_info_baoguang);
        set6 = (LinearLayout) findViewById(R.id.set6);

        textView_photo_info_photoSize = (TextView) findViewById(R.id.textView_photo_info_photoSize);
        set5 = (LinearLayout) findViewById(R.id.set5);

        textView_adv_setting_TVformat = (TextView) findViewById(R.id.textView_adv_setting_TVformat);
        textView_card_format = (TextView) findViewById(R.id.textView_card_format);
        button_system_reset = (TextView) findViewById(R.id.button_system_reset);

        tvMotion = (TextView) findViewById(R.id.textView_motion);
        tvSing = (TextView) findViewById(R.id.textView_sing);
        tvDatePrint = (TextView) findViewById(R.id.textView_date);

        set2006 = (LinearLayout) findViewById(R.id.set2006);
        set2007 = (LinearLayout) findViewById(R.id.set2007);
        set2004 = (LinearLayout) findViewById(R.id.set2004);
        set2008 = (LinearLayout) findViewById(R.id.set2008);

        onTimeCaptrue = (TextView) findViewById(R.id.textView_photo_onTime_captrue);
        set99 = (LinearLayout) findViewById(R.id.set99);

        photoShot = (TextView) findViewById(R.id.textView_photo_shot);
        set100 = (LinearLayout) findViewById(R.id.set100);

        photoQuality = (TextView) findViewById(R.id.textView_photo_quality);
        set101 = (LinearLayout) findViewById(R.id.set101);

        photoColor = (TextView) findViewById(R.id.textView_photo_color);
        set102 = (LinearLayout) findViewById(R.id.set102);

        commonRuidu = (TextView) findViewById(R.id.textView_common_ruidu);
        set103 = (LinearLayout) findViewById(R.id.set103);

        commonIso = (TextView) findViewById(R.id.textView_common_iso);
        set104 = (LinearLayout) findViewById(R.id.set104);

        commonWb = (TextView) findViewById(R.id.textView_common_setweb);
        set105 = (LinearLayout) findViewById(R.id.set105);

        tvLanguage = (TextView) findViewById(R.id.textView_camera_language);
        set106 = (LinearLayout) findViewById(R.id.set106);

        tvDouble = (TextView) findViewById(R.id.textView_double);
        set28 = (LinearLayout) findViewById(R.id.set28);

        sensor = (TextView) findViewById(R.id.textView_g_sensor);
        set211 = (LinearLayout) findViewById(R.id.set211);

        power = (TextView) findViewById(R.id.textView_power);
        set3007 = (LinearLayout) findViewById(R.id.set3007);

        tvPark = (TextView) findViewById(R.id.textView_park);
        set3101 = (LinearLayout) findViewById(R.id.set3101);

        tvAuto = (TextView) findViewById(R.id.textView_auto);
        set2012 = (LinearLayout) findViewById(R.id.set2012);

        tvSetApp = (TextView) findViewById(R.id.tv_set_app);
        tvSetLocaFile = (TextView) findViewById(R.id.tv_set_file);
        tvSetCamera = (TextView) findViewById(R.id.tv_set_camera);

        setLocal = (LinearLayout) findViewById(R.id.set_local);
        setApp = (LinearLayout) findViewById(R.id.set_app);
        setCamera = (LinearLayout) findViewById(R.id.set_camera);


        show_APP_version = (LinearLayout) findViewById(R.id.show_APP_version);


        ivSetApp = (ImageView) findViewById(R.id.iv_app_icon);
        ivSetShow = (ImageView) findViewById(R.id.iv_show);
        ivSetCamera = (ImageView) findViewById(R.id.iv_camera);
        ivSetCameraShow = (ImageView) findViewById(R.id.iv_camera_down);

        showCamera = (ScrollView) findViewById(R.id.show_camera);
        // Each tap flips isShow and swaps the section's visibility and both icons.
        setApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    show_APP_version.setVisibility(View.VISIBLE);
                    ivSetApp.setImageResource(R.mipmap.app_icon_checked);
                    ivSetShow.setImageResource(R.mipmap.up_icon);
                    isShow = false;
                } else {
                    show_APP_version.setVisibility(View.GONE);
                    ivSetApp.setImageResource(R.mipmap.app_icon);
                    ivSetShow.setImageResource(R.mipmap.down_icon);
                    isShow = true;
                }

            }
        });
        setCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowCamera) {
                    showCamera.setVisibility(View.VISIBLE);
                    ivSetCamera.setImageResource(R.mipmap.camera_icon_checked);
                    ivSetCameraShow.setImageResource(R.mipmap.up_icon);
                    isShowCamera = false;
                } else {
                    showCamera.setVisibility(View.GONE);
                    ivSetCamera.setImageResource(R.mipmap.camera_icon);
                    ivSetCameraShow.setImageResource(R.mipmap.down_icon);
                    isShowCamera = true;
                }
            }
        });


        // Opens the local file screen and finishes this activity.
        setLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MainActivity.this, LocalFileActivity.class);
                startActivity(i);
                finish();
            }
        });

    }

    //handle the String data from event
    public void onEventMainThread(String msg) {
        // EventBus calls this on the main thread for every posted String: "show" shows the bottom
        // tab bar, and any other string hides it.
        if ("show".equals(msg)) {
            showBottom.setVisibility(View.VISIBLE);
        } else {
            showBottom.setVisibility(View.GONE);
        }
    }


    /**
     * Two presses within 2000 ms exit. Example: a first press at 10000 ms shows the toast; a press
     * at 11500 ms (1500 < 2000) exits; a press at 12500 ms instead shows the toast again and
     * restarts the window. While recording, back only shows the stop-recording toast.
     */
    @Override
    public void onBackPressed() {
        if (!isRecording) {
            if (isFirst == true) {
                mToastComon.ToastShow(MainActivity.this, Toast.LENGTH_SHORT, R.string.toast_exit_app);
                lastTimeMillis = System.currentTimeMillis();
                isFirst = false;
            } else {
                if (System.currentTimeMillis() - lastTimeMillis < 2000) {
                    // System.exit ends the whole process, so the onDestroy cleanup may not run.
                    System.exit(0);
                } else {
                    mToastComon.ToastShow(MainActivity.this, Toast.LENGTH_SHORT, R.string.toast_exit_app);
                    lastTimeMillis = System.currentTimeMillis();
                }
            }
        } else {
            mToastComon.ToastShow(MainActivity.this, Toast.LENGTH_SHORT, R.string.toast_stop_record);
        }


    }

    // closes the loading dialog and drawer, then reports success
    void rush() {
        // Callable from the executor thread. setLoading posts first, so the spinner closes before
        // the drawer closes and the toast shows.
        setLoading(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(drawerContent);
                mToastComon.ToastShow(MainActivity.this, Toast.LENGTH_SHORT, R.string.set_success);
            }
        });
    }

    /**
     * If a connection failure was seen, leaving the screen goes to the connection screen. The
     * chronometer is stopped, so its timeout check stops too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (noWifi) {
            toWifi();
        }
        stopTimer(chronometer);

        Log.e("onCreat2", "onPause Main");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.e("onCreat2", "onStop Main");
    }

    /**
     * Unregisters EventBus and the Wi-Fi receiver, dismisses both dialogs and drops pending
     * handler messages. It then releases NVTKitModel and shuts down the executor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (pausedialog != null) {
            pausedialog.dismiss();
        }
        if (psDialog != null) {
            psDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        NVTKitModel.releaseNVTKitModel();
        single.shutdown();
    }

    /**
     * movie_res_infoList is read by position in record_info_recSize.
     */
    private ArrayList<String> movie_res_indexList = new ArrayList<>();
    private ArrayList<String> movie_res_infoList = new ArrayList<>();
    private ProgressDialog pausedialog2;
    private ProgressDialog psDialog;
    /**
     * True from sending a new SSID or password until mReceiver sees the phone back on the device
     * network. While it is true, a Wi-Fi disconnect does not open the failure dialog.
     */
    private boolean reconct = false;

    /**
     * Dismissed by setLoading when closing, and in onDestroy.
     */
    private ProgressDialog pausedialog;
    /**
     * Wires the Wi-Fi, record, photo, TV-out, card-format and reset rows. Everything sits inside
     * one try, so an exception while wiring one row stops the rows after it from being wired.
     * system_reset calls this again, and each setOnClickListener replaces the earlier listener.
     */
    private void initUI() {
        try {
            set1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                    ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_new_ssid));
                    builder.setCustomTitle(view);
                    final EditText editText = new EditText(MainActivity.this);
                    // Keeps only ASCII digits and letters. After each change the last character is
                    // checked and removed if it is anything else, so typing "ab-" leaves "ab". The
                    // delete triggers the watcher again, which then finds "b" and stops.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            try {
                                String editable = s.toString();
                                // When the field becomes empty, substring(-1, 0) throws and the
                                // catch ignores it.
                                String lastChar = editable.substring(editable.length() - 1, editable.length());
                                char[] charArray = lastChar.toCharArray();
                                char c = charArray[0];
                                if (!((c >= 48 && c <= 57) || ((c >= 65 && c <= 90) || (c >= 97 && c <= 122)))) { //48--57 数字键    65--90 字母键A    97--122
                                    s.delete(editable.length() - 1, editable.length());
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                    String currentSsid = textView_camera_info_SSID.getText().toString();
                    if (currentSsid != null) {
                        editText.setText(currentSsid);
                    }
                    builder.setView(editText);
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!editText.getText().toString().isEmpty()) {
                                        // SSID rules: not empty, at most 24 characters and no
                                        // characters from that ideograph range. Otherwise the
                                        // dialog closes and nothing is sent.
                                        if (editText.getText().toString().length() <= 24) {
                                            if (!isContainChinese(editText.getText().toString())) {
                                                setLoading(true);
                                                // reconct is set before the SSID is sent, so a Wi-Fi
                                                // disconnect during the change does not open the
                                                // failure dialog; the chronometer starts the
                                                // 30-second timeout.
                                                reconct = true;
                                                startTimer(chronometer);
                                                isConecting = true;
                                                single.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The event listener is removed before the change is
                                                            // sent.
                                                            NVTKitModel.removeWifiEventListener();
                                                            String result = NVTKitModel.netSetSSID(editText.getText().toString());
                                                            // Waits one second after the reply before
                                                            // reconnecting. A null reply posts nothing, so the
                                                            // spinner stays open until the 30-second tick closes
                                                            // it and shows the failure dialog.
                                                            Thread.sleep(1000);
                                                            if (result != null) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        String newSSID = editText.getText().toString();
                                                                        // MyApp.SSID is the name mReceiver matches against
                                                                        // when the phone reconnects.
                                                                        MyApp.SSID = newSSID;
                                                                        wifiAdmin.openWifi();
                                                                        Log.e("重连的WiFi", "SSID--" + newSSID);
                                                                        // Joins the new SSID with the password last read in
                                                                        // setDeviceStatus, so wifiSettings must hold
                                                                        // "passphrase".
                                                                        WifiConnectManager.instance().connect(newSSID, wifiSettings.get("passphrase").toString(), WifiCipherType.WIFICIPHER_WPA);
                                                                    }
                                                                });
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                            }
                    );
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                }
            });

            set2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                    ((TextView) view.findViewById(R.id.custom_title)).setText(getString(R.string.set_new_pwd));
                    builder.setCustomTitle(view);
                    final EditText editText = new EditText(MainActivity.this);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s)
                        {  //数字、字母 A 、字母 a
                            try {
                                String editable = s.toString();
                                String lastChar = editable.substring(editable.length() - 1, editable.length());
                                char[] charArray = lastChar.toCharArray();
                                char c = charArray[0];
                                if (!((c >= 48 && c <= 57) || ((c >= 65 && c <= 90) || (c >= 97 && c <= 122)))) { //48--57 数字键    65--90 字母键A    97--122
                                    s.delete(editable.length() - 1, editable.length());
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    // Prefilled from the password label, which setDeviceStatus or mReceiver
                    // filled.
                    editText.setText(textView_camera_info_pwd.getText().toString());
                    builder.setView(editText);
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!editText.getText().toString().equals(null)) {


                                        // A password shorter than 8 characters only closes the
                                        // spinner. 8 to 24 characters with no ideographs is sent,
                                        // and a longer one closes the dialog with nothing sent.
                                        // Example: 7 characters closes; 12 characters sends.
                                        if (editText.getText().toString().length() < 8) {
                                            setLoading(false);

                                        } else {

                                            if (editText.getText().toString().length() <= 24) {
                                                if (!isContainChinese(editText.getText().toString())) {
                                                    setLoading(true);
                                                    reconct = true;
                                                    // Same order as the SSID dialog: reconct, the timer
                                                    // and the connecting flag are set before the
                                                    // executor task runs.
                                                    startTimer(chronometer);
                                                    isConecting = true;
                                                    single.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                NVTKitModel.removeWifiEventListener();
                                                                NVTKitModel.netSetPassword(editText.getText().toString().replaceAll(" ", ""));
                                                                Thread.sleep(1000);
                                                                // The reply of netSetPassword is not read. The
                                                                // reconnect runs after one second either way, using
                                                                // the SSID label and the typed password.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // MyApp.PWD is what mReceiver writes back into the
                                                                        // password label after reconnecting.
                                                                        MyApp.PWD = editText.getText().toString();
                                                                        MyApp.SSID = textView_camera_info_SSID.getText().toString();
                                                                        wifiAdmin.openWifi();
                                                                        Log.e("重连的WiFi", "SSID--" + textView_camera_info_SSID.getText().toString());
                                                                        WifiConnectManager.instance().connect(textView_camera_info_SSID.getText().toString(), editText.getText().toString(), WifiCipherType.WIFICIPHER_WPA);

                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                    );
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            });

            set3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Labels come from ProfileItem.list_cyclic_rec; the value sent is the
                        // entry at the same position in list_cyclic_rec_index.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_cyclic_rec);
                        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                        ((TextView) view.findViewById(R.id.custom_title)).setText(R.string.set_video_recyle);
                        new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                setLoading(true);
                                // The label changes before the command is sent and is not reverted
                                // on a null reply.
                                textView_record_info_cyclicRecord.setText(ProfileItem.list_cyclic_rec.get(which));
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = NVTKitModel.setMovieCyclicRec(ProfileItem.list_cyclic_rec_index.get(which));
                                        if (result != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success the video fragment reloads its loop
                                                    // time and refreshes, and its own spinner is closed.
                                                    videoFragment.getCyclicTime();
                                                    videoFragment.rushVideoFragment();
                                                    videoFragment.setLoading(false);
                                                }
                                            });
                                            rush();
                                            setLoading(false);
                                        } else {
                                            setLoading(false);
                                        }
                                    }
                                });
                                dialog.dismiss();
                            }
                        }).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            set4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The positions of MyApp.movieList match MyApp.movieIndexList, which
                        // getMenuStatus uses to map the device value back to a label.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, MyApp.movieList);
                        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                        ((TextView) view.findViewById(R.id.custom_title)).setText(R.string.set_reslution);
                        new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                setLoading(true);
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                textView_record_info_recSize.setText(MyApp.movieList.get(which));
                                            }
                                        });
                                        // No device call is made here. The choice goes to
                                        // videoFragment.getRelotionMax on the executor thread,
                                        // then rush runs without a result check.
                                        videoFragment.getRelotionMax(which);
                                        rush();
                                        setLoading(false);
                                    }
                                });
                                dialog.dismiss();
                            }
                        }).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            set6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The value sent is the list_movie_ev_index entry at the chosen position;
                        // the label changes only on a non-null reply.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_movie_ev);  //曝光
                        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                        ((TextView) view.findViewById(R.id.custom_title)).setText(R.string.set_baoguang);
                        new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                setLoading(true);
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = NVTKitModel.setMovieEV(ProfileItem.list_movie_ev_index.get(which)); //曝光
                                        if (result != null) {
                                            rush();
                                            setLoading(false);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    textView_baoguang.setText(ProfileItem.list_movie_ev.get(which));
                                                }
                                            });

                                        } else {
                                            setLoading(false);
                                        }
                                    }
                                });
                                dialog.dismiss();
                            }
                        }).create().show();
                    } catch (Exception e) {
                    }
                }
            });

            set5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Photo size labels and list_capturesize_index are parallel.
                        // photoSetFragment.setPhotoSize is called with the position on the UI thread,
                        // before the queued command runs.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_capturesize);
                        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                        ((TextView) view.findViewById(R.id.custom_title)).setText(R.string.set_photo);
                        new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                setLoading(true);
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(which));
                                        if (result != null) {
                                            rush();
                                            setLoading(false);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(which));
                                                }
                                            });

                                        } else {
                                            setLoading(false);
                                        }
                                    }
                                });
                                dialog.dismiss();
                                photoSetFragment.setPhotoSize(which);
                            }
                        }).create().show();
                    } catch (Exception e) {
                    }
                }
            });

            showTvOutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog opens only when the TV format list has been loaded.
                        if (ProfileItem.list_tvformat != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.simple, ProfileItem.list_tvformat);
                            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_title, null);
                            ((TextView) view.findViewById(R.id.custom_title)).setText(R.string.set_tv_out);
                            new AlertDialog.Builder(MainActivity.this).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    setLoading(true);
                                    // The label changes before the command is sent and stays as
                                    // chosen on a null reply.
                                    textView_adv_setting_TVformat.setText(ProfileItem.list_tvformat.get(which));
                                    single.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // setTVFormat gets the list_tvformat_index entry at
                                            // the chosen position; a non-null reply runs rush.
                                            if (NVTKitModel.setTVFormat(ProfileItem.list_tvformat_index.get(which)) != null) {
                                                rush();
                                                setLoading(false);
                                            } else {
                                                setLoading(false);
                                            }
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Card format after a confirm dialog. The card status is queried first: "0" shows the
            // no-card toast and nothing is formatted. Any other non-empty status formats storage,
            // reads the new free space, and refreshes the fragment for MyApp.page.
            textView_card_format.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialogHint.Builder builder = new CustomDialogHint.Builder(MainActivity.this);
                    builder.setMessage(R.string.menu_format);
                    builder.setTitle(R.string.set_card_format);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setLoading(true);
                            single.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String status = NVTKitModel.qryCardStatus();
                                    if (!TextUtils.isEmpty(status)) {
                                        if ("0".equals(status)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setLoading(false);
                                                    Toast.makeText(MainActivity.this, R.string.toast_no_sdcard, Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                        } else {
                                            try {
                                                NVTKitModel.devFormatStorage("1");
                                                // Free space is divided by 1024 per step. For
                                                // example, "2147483648" gives 2097152 KB, then 2048
                                                // MB, then "2 GB". "#.##" keeps at most two
                                                // decimals, so 1.5 stays "1.5". A reply that is not
                                                // a number throws; the spinner then closes.
                                                Double dKb = Double.parseDouble(NVTKitModel.qryDiskSpace()) / 1024;
                                                Double dMb = dKb / 1024;
                                                Double dGb = dMb / 1024;
                                                final String final_value;
                                                if (dGb < 1) {
                                                    if (dMb < 1) {
                                                        final_value = new DecimalFormat("#.##").format(dKb) + " KB";
                                                    } else {
                                                        final_value = new DecimalFormat("#.##").format(dMb) + " MB";
                                                    }
                                                } else {
                                                    final_value = new DecimalFormat("#.##").format(dGb) + " GB";
                                                }
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        textView_card_info_space.setText(final_value);
                                                        onResume();
                                                        if (MyApp.page == 0) {  //录像
                                                            videoFragment.rushMaxTime();
                                                        } else {   //照片
                                                            photoSetFragment.getMaxPhoto();
                                                        }
                                                    }
                                                });
                                                rush();
                                                setLoading(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                setLoading(false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });

            // Reset after confirm. The drawer closes and the reset command is sent; after 1500 ms
            // the spinner closes and the connection-failure dialog appears, whose OK leads to
            // ConnectionActivity.
            button_system_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialogHint.Builder builder = new CustomDialogHint.Builder(MainActivity.this);
                    builder.setMessage(R.string.menu_reset);
                    builder.setTitle(R.string.set_reset_system);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setLoading(true);
                            drawerLayout.closeDrawer(drawerContent);
                            single.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply is not read; the wait and the failure dialog
                                    // follow either way.
                                    NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=3011");//恢复出厂设置
                                    try {
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    setLoading(false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            backWifi();

                                        }
                                    });
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private WifiAutoConnectManager wifiAutoConnectManager;

    /**
     * Created on the UI thread, so handleMessage runs there. Only message what 2 is acted on: a
     * non-empty disk space string is formatted by FormatSpace into the space label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {

                String diskSpace = (String) msg.obj;
                if (!TextUtils.isEmpty(diskSpace)) {
                    textView_card_info_space.setText(FormatSpace.getSpace(diskSpace));

                }
            }
        }
    };

    /**
     * Fills the Wi-Fi rows and the app version. It is queued on the single executor, so it runs
     * after any task ahead of it. wifiSettings stored here is used later by the SSID dialog.
     */
    private void setDeviceStatus() {
        // Queued behind the settings task that calls it, so it runs only after getMenuStatus has
        // finished.
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    wifiSettings = NVTKitModel.qrySSID();
                    // Read on the executor thread; the posted runnable uses this snapshot.
                    final WifiInfo info = mWifiManager.getConnectionInfo();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiSettings != null) {
                                if (wifiSettings.get("ssid") != null) {
                                    textView_camera_info_SSID.setText(wifiSettings.get("ssid").toString());
                                }

                                // The SSID label ends with the phone's current network name with
                                // its surrounding quotes removed, overriding the device value set
                                // just above; a getSSID of "abc" in quotes becomes abc.
                                textView_camera_info_SSID.setText(info.getSSID().subSequence(1, info.getSSID().length() - 1));
                                if (wifiSettings.get("passphrase") != null) {
                                    textView_camera_info_pwd.setText(wifiSettings.get("passphrase").toString());
                                }

                                // This close runs only with a non-null reply; the post below
                                // closes the spinner in every case.
                                setLoading(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the app's versionName from the package manager.
                        TextView v = (TextView) findViewById(R.id.textView_system_APP_version);
                        try {
                            String version = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName;
                            v.setText("DashCam (" + version + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                    }
                });
                // Set once both runnables are posted, not after they have run.
                isInitDone = true;
            }
        });
    }

    /**
     * Sends the resolution by position, waits 100 ms, sends a follow-up command with par=1, then
     * closes the spinner and updates the label. movie_res_infoList.get runs on the caller's
     * thread, so a position outside the list throws before anything is queued.
     */
    private void record_info_recSize(final int which) {
        setLoading(true);
        //set video size
        final String a = movie_res_infoList.get(which);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2002&par=" + which);
                    Thread.sleep(100);
                    NVTKitModel.customFunctionForCommand("http://192.168.1.254/?custom=1&cmd=2015&par=1");
                    setLoading(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MyApp.movieList.size() != 0) {
                                // The label is set only when MyApp.movieList has entries.
                                textView_record_info_recSize.setText(MyApp.movieList.get(which));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the size from list_capturesize_index. A null reply is only logged, and the label still
     * changes.
     */
    private void photo_info_photoSize(final int which) {
        setLoading(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(which));
                    if (result == null) {
                        Log.e(TAG, "capturesize fail");
                    }
                    setLoading(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(which));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats storage and shows the new free space with the same KB/MB/GB steps as the card-format
     * row, but without the card status check or the fragment refresh.
     */
    private void card_format() {
        setLoading(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NVTKitModel.devFormatStorage("1");
                    Double dKb = Double.parseDouble(NVTKitModel.qryDiskSpace()) / 1024;
                    Double dMb = dKb / 1024;
                    Double dGb = dMb / 1024;
                    final String final_value;
                    if (dGb < 1) {
                        if (dMb < 1) {
                            final_value = new DecimalFormat("#.##").format(dKb) + " KB";
                        } else {
                            final_value = new DecimalFormat("#.##").format(dMb) + " MB";
                        }
                    } else {
                        final_value = new DecimalFormat("#.##").format(dGb) + " GB";
                    }
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_card_info_space.setText(final_value);
                        }
                    });
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Resets the device, then re-runs initUI on the UI thread; setOnClickListener replaces each
     * listener, so rows do not get a second listener.
     */
    private void system_reset() {
        setLoading(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NVTKitModel.devSysReset();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initUI();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by the fragments. Type 1 carries the recording flag, which is also passed to the tab
     * adapter. Type 2 carries a string: "0" or "1" sets tvSing from autoRecordList, "0A" to "3A"
     * pick list_double entries 0 to 3 (so "2A" shows list_double.get(2)), and anything else is
     * shown as the resolution text. Type 3 carries the photo size text.
     */
    @Override
    public void onFragmentInteraction(Interaction interaction) {
        switch (interaction.getType()) {
            case 1:
                isRecording = interaction.isRunning();
                tabAdapter.setRecording(isRecording);
                break;
            case 2:
                Log.e("interaction.getRelotion", interaction.getRelotion());
                if ("1".equals(interaction.getRelotion()) || "0".equals(interaction.getRelotion())) {
                    tvSing.setText(autoRecordList.get(Integer.valueOf(interaction.getRelotion())));
                } else if ("0A".equals(interaction.getRelotion())) {
                    tvDouble.setText(ProfileItem.list_double.get(0));
                } else if ("1A".equals(interaction.getRelotion())) {
                    tvDouble.setText(ProfileItem.list_double.get(1));
                } else if ("2A".equals(interaction.getRelotion())) {
                    tvDouble.setText(ProfileItem.list_double.get(2));
                } else if ("3A".equals(interaction.getRelotion())) {
                    tvDouble.setText(ProfileItem.list_double.get(3));
                } else {
                    textView_record_info_recSize.setText(interaction.getRelotion());
                }
                break;
            case 3:
                textView_photo_info_photoSize.setText(interaction.getRelotion());
                break;
            default:
                break;
        }
    }

    /**
     * Wi-Fi watcher. A disconnect opens the failure dialog unless reconct marks an intended
     * reconnect. A connect counts only when MyApp.SSID is set, the API level is 17 or higher and
     * the reported SSID is in quotes; then a name that contains MyApp.SSID ends the reconnect.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info;
            String action = intent.getAction();
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                //signal strength changed
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//wifi连接上与否
                System.out.println("网络状态改变");
                info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {//判断wifi是否断开
                    if (!reconct) {
                        backWifi();
                    }
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {//wifi连接上了
                    WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    //获取当前wifi名称
                    String ssid = wifiInfo.getSSID();
                    if (MyApp.SSID != null) {
                        deviceVersion = Build.VERSION.SDK_INT;
                        if (deviceVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // Example: getSSID returns abc1 in quotes, and the bare name abc1
                            // contains "abc", so it matches; because contains is used, a longer
                            // name can match too.
                            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                                String bareSsid = ssid.substring(1, ssid.length() - 1);
                                if (bareSsid.contains(MyApp.SSID)) {
                                    // After an intended reconnect, the visible fragment's view is
                                    // refreshed once, then reconct is cleared so later disconnects
                                    // open the failure dialog again.
                                    if (reconct) {
                                        if (MyApp.page == 0) {  //Movie
                                            videoFragment.rushView();
                                        } else {  //Photo
                                            photoSetFragment.rushPhotoView();
                                        }
                                        reconct = false;
                                    }
                                    // Each matching connect closes the spinner and stops the
                                    // timeout, then shows the stored SSID and password.
                                    setLoading(false);
                                    stopTimer(chronometer);
                                    isConecting = false;
                                    textView_camera_info_SSID.setText(MyApp.SSID);
                                    if (MyApp.PWD != null) {
                                        textView_camera_info_pwd.setText(MyApp.PWD);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        System.out.println("系统关闭wifi");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        System.out.println("系统开启wifi");
                        break;
                }
            }
        }
    };


    /**
     * Any view that uses this activity as its click listener closes the drawer.
     */
    @Override
    public void onClick(View v) {
        drawerLayout.closeDrawer(drawerContent);
    }


    /**
     * Timeout for a Wi-Fi change. startTimer starts the chronometer when a new SSID or password is
     * sent. If the device network has not come back by the time the display reads "00:00:30", the
     * loading dialog closes and the connection-failure dialog is shown.
     */
    public class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {
        @Override
        public void onChronometerTick(Chronometer timer) {
            String text = timer.getText().toString();

            Log.e("aaaaaaaaa  ： ", text);
            // The format set in startTimer is "00:%s", with %s shown as MM:SS. So 30 seconds after
            // startTimer the text is "00:00:30" and this matches once. stopTimer keeps it from
            // matching again.
            if ("00:00:30".equals(text)) {
                // Chronometer ticks run on the UI thread, so backWifi can show its dialog
                // directly.
                setLoading(false);
                stopTimer(chronometer);
                backWifi();
            }
        }
    }
}
