/*
 * Plays one video clip named by the launching intent and lets the user replay it, hand it to
 * TrimmerActivity, download, share or delete it; when a readable local copy exists it may also
 * read GPS samples stored in the clip and show them as a track on a Baidu map. onCreate runs
 * initData, initView and initPlayer in that order, and initData may call getVideoInfo, which fills
 * the sample lists, converts each point through the shared converter and then calls initBaiDuMap
 * to draw the track and start moveLooper. A Timer in moveLooper reads the playback position each
 * second and moves a marker to the matching sample, posting rotations to the main thread through
 * mHandler. Downloads run in an AsyncTask that resumes into the movie or photo folder behind a
 * managed progress dialog. Download success and remote delete each post a string on EventBus
 * before finishing the screen.
 */
package com.evvalia.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mediaCut.TrimmerActivity;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.Rove.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.GPSUtil;
import com.tortetec.util.Util;
import com.superplayer.library.SuperPlayer;
import com.ypy.eventbus.EventBus;

import gdut.bsx.share2.Share2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Receives clicks from the six buttons wired in initView and network-state callbacks from
 * SuperPlayer.
 */
public class SuperVideoDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        SuperPlayer.OnNetChangeListener {

    /**
     * Read from the isLive extra; only a true value switches the player into live mode in
     * initPlayer.
     */
    private boolean isLive;
    private SuperPlayer player;
    private String name;
    private String local;
    /**
     * Source handed to the player and to the downloader, and also used by getVideoInfo as the file
     * path the GPS bytes are read from.
     */
    private String url;
    private ProgressDialog pDialog;
    /**
     * Managed-dialog id passed to showDialog; onCreateDialog builds the download progress dialog
     * only for this value.
     */
    public static final int progress_bar_type = 0;
    /**
     * Set on each download click to the target file so the progress dialog's cancel button can
     * remove what was written so far.
     */
    private File cancleFile;
    /**
     * Progress dialog shared by onCreateDialog and the download task; the task's callbacks expect
     * it to be built already.
     */
    private CommonDialog dialog;
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Device-side file path; only the remote delete branch uses it, URL-encoded.
     */
    private String path;
    private ImageView dow;
    /**
     * When equal to "local", delete removes the file on this device; any other value, including
     * null, sends a delete request instead.
     */
    private String type;
    /**
     * Main-thread handler, created in initBaiDuMap before moveLooper starts, so code on the Timer
     * thread can post map updates.
     */
    private Handler mHandler;

    /**
     * Hex strings of the sample offsets taken from the GPS block header, one entry per sample.
     */
    private List<String> headList = new ArrayList<>();
    /**
     * Signed decimal latitudes in the order samples appear in the file.
     */
    private List<Double> latList = new ArrayList<>();
    /**
     * Longitudes parallel to latList; index i in both lists belongs to the same sample.
     */
    private List<Double> longtidudeList = new ArrayList<>();

    private TextView t1;
    ExecutorService executorService;
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    /**
     * Map-ready points made by passing each latList/longtidudeList pair through converter; the
     * track, the marker path and the per-second index all use this list.
     */
    private List<LatLng> latLngs = new ArrayList<>();
    int count = 0;
    private Polyline mPolyline;
    private Marker mMoveMarker;
    /**
     * Holds state: coord() stores a point and convert() returns it converted, so each coord() must
     * be followed by its convert() before the next point is set.
     */
    CoordinateConverter converter;
    /**
     * Step length, in degrees, of one interpolated marker move along a segment.
     */
    private static final double DISTANCE = 0.00002;
    private static final int TIME_INTERVAL = 150; // 每次移动间隔时间为150ms

    /*
    初始化百度地图
     */
    private void initBaiDuMap() {
        // Centres the map at zoom 18 on the first raw sample, converted the same way as latLngs;
        // latList is non-empty here because getVideoInfo only calls this after finding samples.
        LatLng latLng = new LatLng(latList.get(0), longtidudeList.get(0));
        converter.coord(latLng);
        LatLng convertLatLng = converter.convert();

        mBaiduMap = mMapView.getMap();
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(convertLatLng).zoom(18.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // Created before moveLooper, whose timer task posts through it from a background thread.
        mHandler = new Handler(Looper.getMainLooper());

        drawPolyLine();
        moveLooper();
        mMapView.showZoomControls(false);
    }

    /*
        绘制轨迹线
    */
    private void drawPolyLine() {
        // 添加路线
        List<LatLng> polyLatLngs = new ArrayList<>();
        // Each pass appends one segment's two end points to polyLatLngs and adds a new overlay
        // holding everything collected so far; with points A, B, C the overlays hold [A,B] and
        // then [A,B,B,C], and mPolyline keeps the last one, whose point list getAngle(int) reads.
        for (int i = 0; i < latLngs.size() - 1; i++) {
            polyLatLngs.add(latLngs.get(i));
            polyLatLngs.add(latLngs.get(i + 1));
            OverlayOptions polyOptions = new PolylineOptions().points(polyLatLngs).width(6).color(0xFF00FF00);
            mPolyline = (Polyline) mBaiduMap.addOverlay(polyOptions);
        }
        // 添加小车
        BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.recording);
        // The marker starts on latLngs[0] facing along the first segment; like the loop, this
        // needs at least two points in latLngs, otherwise polyLatLngs stays empty.
        OverlayOptions carOptions = new MarkerOptions().
                flat(true).
                anchor(0.5f, 0.5f).
                icon(carIcon).
                position(polyLatLngs.get(0)).
                rotate((float) getAngle(0));
        mMoveMarker = (Marker) mBaiduMap.addOverlay(carOptions);

        // Start and end flags sit on the first and last raw samples, each converted again through
        // the shared converter.
        LatLng latLng = new LatLng(latList.get(0), longtidudeList.get(0));
        converter.coord(latLng);
        LatLng convertLatLng = converter.convert();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.origins);
        OverlayOptions markerOptions = new MarkerOptions()
                .position(convertLatLng).icon(bitmapDescriptor);
        mBaiduMap.addOverlay(markerOptions);

        LatLng latLng2 = new LatLng(latList.get(latList.size() - 1), longtidudeList.get(longtidudeList.size() - 1));
        converter.coord(latLng2);
        LatLng convertLatLng2 = converter.convert();
        BitmapDescriptor bitmapDescriptor2 = BitmapDescriptorFactory.fromResource(R.drawable.ends);
        OverlayOptions markerOptions2 = new MarkerOptions()
                .position(convertLatLng2).icon(bitmapDescriptor2);
        mBaiduMap.addOverlay(markerOptions2);

    }

    /*
        获取某一点的角度
     */
    private double getAngle(int startIndex) {
        // Indexes the last polyline's points, so startIndex must leave a following point; index 0
        // pairs latLngs[0] with latLngs[1].
        if ((startIndex + 1) >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolyline.getPoints().get(startIndex);
        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /*
        获取两点间斜率与x轴产生的夹角
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Works in a plane with latitude as y and longitude as x; a segment with equal longitudes
        // (slope MAX_VALUE) faces 0 going north and 180 otherwise.
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // atan only returns -90..90, so 180 is added when the latitude change and the slope have
        // opposite signs, covering the other half circle. Example: (0,0) to (1,1) gives slope 1,
        // atan 45, offset 0, result -45; (0,0) to (-1,-1) gives 45 + 180 - 90 = 135.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /*
        获取两点间斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes return Double.MAX_VALUE as a marker value that getAngle and
        // getXMoveDistance test for, instead of dividing by zero.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
    }

    /*
        计算每次移动的x增量
     */
    private double getXMoveDistance(double slope) {
        // Returns the latitude share of one DISTANCE-long step along a line of slope k,
        // DISTANCE*|k|/sqrt(1+k*k); slope 1 gives about 0.0000141, slope 0 gives 0, and the
        // vertical marker slope gives the full DISTANCE.
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    Timer timer;

    /*
       计算小车移动的轨迹的坐标点
    */
    public void moveLooper() {
        // A fresh Timer on every call replaces the previous one; onDestroy cancels the last.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Runs at once and then every 1000 ms on the Timer's own thread, treating latLngs as one
        // sample per second of playback.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Playback position is in milliseconds; whole seconds index latLngs, and a
                // position at or past the sample count leaves the marker where it is.
                int currentTime = player.getCurrentPosition() / 1000;
                Log.e("现在的时间", currentTime + "  --" + latLngs.size());
                if (currentTime >= latLngs.size()) {
                    return;
                }
                // From the second second on, and only while playing, the marker jumps to sample
                // t-2 and turns towards t-1; at 5 s it sits on latLngs[3] facing latLngs[4].
                if (currentTime > 1 && player.isPlaying()) {
                    LatLng startPoint = latLngs.get(currentTime - 2);
                    LatLng endPoint = latLngs.get(currentTime - 1);
                    mMoveMarker.setPosition(startPoint);

                    // The rotation goes through the main looper; the null check skips it once the
                    // map view field is empty.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 防止在计算的过程中地图上getMap返回空
                             */
                            if (mMapView == null) {
                                return;
                            }
                            mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                        }
                    });
                    double slope = getSlope(startPoint, endPoint);
                    // 是不是正向的标示（向上设为正向）
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);

                    double intercept = getInterception(slope, startPoint);

                    double xMoveDistance = isReverse ? getXMoveDistance(slope) : getXMoveDistance(slope);
                }
            }
        }, 0, 1000);

        // When run, walks the marker along every segment in turn, moving one step every
        // TIME_INTERVAL ms.
        Runnable runnable = new Runnable() {
            public void run() {
                for (int i = 0; i < latLngs.size() - 1; i++) {
                    final LatLng startPoint = latLngs.get(i);
                    final LatLng endPoint = latLngs.get(i + 1);
                    mMoveMarker.setPosition(startPoint);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 防止在计算的过程中地图上getMap返回空
                             */
                            if (mMapView == null) {
                                return;
                            }
                            mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                        }
                    });
                    double slope = getSlope(startPoint, endPoint);
                    // 是不是正向的标示（向上设为正向）
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);

                    double intercept = getInterception(slope, startPoint);

                    // The step sign follows the direction: heading south j falls by the step,
                    // heading north it rises.
                    double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
                    // The loop goes on while j has not passed the end latitude in that direction:
                    // southbound while j > end, northbound while j <= end.
                    for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                        LatLng latLng;
                        // y = kx + intercept
                        if (slope == Double.MAX_VALUE) {
                            // y直接取值即可，不需要计算
                            latLng = new LatLng(j, startPoint.longitude);
                        } else {
                            // Longitude is solved from lat = slope*lon + intercept; vertical
                            // segments keep the start longitude instead, since the marker slope
                            // gives no usable division.
                            latLng = new LatLng(j, (j - intercept) / slope);
                        }
                        // 继续通知地图更新
                        final LatLng finalLatLng = latLng;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMapView == null) {
                                    return;
                                }
                                mMoveMarker.setPosition(finalLatLng);
                            }
                        });

                        // Each sleep paces one step, so a vertical segment spanning 0.0002 degrees
                        // takes about 10 steps, roughly 1.5 s.
                        try {
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Intercept b of lat = slope*lon + b through the given point; with the vertical marker slope
     * the value has no meaning, and the interpolation branch for that case does not use it.
     */
    private double getInterception(double slope, LatLng point) {
        // 截距
        return point.latitude - (slope * point.longitude);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK has to be initialised before setContentView inflates the layout holding
        // the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.act_super_video_layout);
        // The converter gets its GPS source before initData, which may parse the clip and convert
        // points right away.
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        Log.e("生命周期", "onCreate");
        // initData has to run first: it looks up player and mMapView, which initView and
        // initPlayer use, and reads the extras initPlayer plays.
        initData();
        initView();
        initPlayer();
    }

    private void initData() {
        executorService = Executors.newSingleThreadExecutor();
        player = (SuperPlayer) findViewById(R.id.view_super_player);
        mMapView = (MapView) findViewById(R.id.bmapView);
        isLive = getIntent().getBooleanExtra("isLive", false);

        // All five strings come from the launching intent's extras; a missing key leaves its field
        // null.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        local = bundle.getString("local");
        url = bundle.getString("url");
        path = bundle.getString("path");
        type = bundle.getString("type");
        //本地已有该文件时，显示分享，隐藏下载选项
        if (new File(Util.local_movie_path + "/" + name).exists()) {
            findViewById(R.id.movie_share).setVisibility(View.VISIBLE);
            findViewById(R.id.movie_dow).setVisibility(View.GONE);
            ActivityManager activityManager = (ActivityManager) MyApp.context
                    .getSystemService(Context.ACTIVITY_SERVICE); // 获取应用程序管理器
            try {
                // A non-empty video height from the retriever is taken as a sign the local file is
                // a readable video; only then, and only when the name contains neither "TS" nor
                // "MOV", is GPS parsed. Any exception is printed and the screen carries on without
                // a map.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(Util.local_movie_path + "/" + name);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                retriever.release();
                if (!TextUtils.isEmpty(height)) {
                    if (!name.contains("TS") && !name.contains("MOV")) {
                        getVideoInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no local copy there is nothing to parse, so the location button and the map
            // stay hidden and download is offered.
            findViewById(R.id.movie_share).setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            findViewById(R.id.movie_dow).setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
        }
    }

    /**
     * Every button goes to onClick on this activity.
     */
    private void initView() {
        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_play_location).setOnClickListener(this);
        findViewById(R.id.tv_play_switch).setOnClickListener(this);

        findViewById(R.id.movie_dow).setOnClickListener(this);
        findViewById(R.id.movie_share).setOnClickListener(this);
        findViewById(R.id.movie_delete).setOnClickListener(this);
    }


    private void initPlayer() {
        if (isLive) {
            player.setLive(true);
        }
        // Listeners are registered before play(url), so the network broadcast and callbacks are in
        // place when playback starts; the prepared, complete, info and error callbacks do nothing.
        player.setNetChangeListener(true)//listen the net broadcast
                .setOnNetChangeListener(this)//set the listener on net changing
                .onPrepared(new SuperPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared() {

                    }
                }).onComplete(new Runnable() {
            @Override
            public void run() {

            }
        }).onInfo(new SuperPlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {

            }
        }).onError(new SuperPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {

            }
        }).setTitle(name)
                .play(url);
        // Video is stretched to the view; width 0 and the view's current measured height are
        // passed as the player size.
        player.setScaleType("fitXY");
        player.setPlayerWH(0, player.getMeasuredHeight());
    }


    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; replay plays the same url again.
        if (v.getId() == R.id.tv_replay) {
            if (player != null) {
                player.play(url);
            }
        } else if (v.getId() == R.id.tv_play_location) {
            // Pauses, then re-parses the GPS block and, if it has samples, redraws the map and
            // restarts the marker timer.
            player.pause();
            getVideoInfo();
        } else if (v.getId() == R.id.tv_play_switch) {
            player.pause();
            // The trimmer receives the same url the player uses.
            TrimmerActivity.go(this, url);
        } else if (v.getId() == R.id.movie_delete) {
            CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            File file = new File(Util.local_movie_path + "/" + name);
                            // A local file is removed only when its canonical path lies inside
                            // Util.local_movie_path, so a name holding ".." cannot reach other
                            // folders; the screen closes either way.
                            if ("local".equals(type)) {
                                if (isInsideFolder(Util.local_movie_path, file)) {
                                    file.delete();
                                }
                                finish();
                            } else {
                                // For a file on the device, the player is released first and the
                                // delete request then runs on a new thread.
                                player.onDestroy();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String enurl = null;
                                        try {
                                            // The device path is percent-encoded as ISO-8859-1
                                            // before being passed on; a non-null reply posts
                                            // "delete" and closes the screen, while a null reply
                                            // or any exception leaves it open.
                                            enurl = URLEncoder.encode(path, "ISO-8859-1");
                                            Log.e("path------", path + "  enurl---" + enurl);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String reply = NVTKitModel.delFileFromUrl(enurl);

                                            if (reply != null) {
                                                EventBus.getDefault().post("delete");
                                                finish();
                                            }
                                        } catch (Exception e) {

                                        }

                                    }
                                }).start();

                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        } else if (v.getId() == R.id.movie_dow) {
            // An existing file means no download at all; cancleFile is set before the task starts
            // so the dialog's cancel can delete the partial file.
            player.pause();
            File file = new File(Util.local_movie_path + "/" + name);
            cancleFile = new File(Util.local_movie_path + "/" + name);
            if (!file.exists()) {
                downloadFileFromURL = new DownloadFileFromURL();
                downloadFileFromURL.execute(url, name);
            }
        } else if (v.getId() == R.id.movie_share) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            // The shared file is looked up under external storage /IPCAM/MOVIE with the name
            // lower-cased; if it is missing nothing happens.
            File sdFile = new File(Environment.getExternalStorageDirectory(), "/IPCAM/MOVIE");
            File tempFile = new File(sdFile, name.toLowerCase());
            Log.e("LHP", "doShareVideo: " + tempFile.getAbsolutePath());
            if (tempFile.exists() && tempFile.isFile()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this.getApplicationContext(), "com.tortetec.Rove.fileprovider",
                            tempFile);
                } else {
                    uri = Uri.fromFile(tempFile);
                }
                Log.e("LHP", "doShareVideo: " + uri.toString());
                // Every activity that answers a plain ACTION_SEND intent is granted read and write
                // access to the Uri before the system share opens.
                List<ResolveInfo> resInfoList =
                        MyApp.context.getPackageManager()
                                .queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    MyApp.context.grantUriPermission(packageName, uri, Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareFile(this, getString(R.string.local_share_video), uri);
            }

        }
    }

    /**
     * vid only chooses the mode: null or empty sends a bare text/plain intent, anything else
     * attaches the lower-cased name's file from /IPCAM/MOVIE when it exists.
     */
    public void doShareVideo(String vid) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        if (vid == null || vid.equals("")) {
            share_intent.setType("text/plain");
        } else {
            File sdFile = new File(Environment.getExternalStorageDirectory(), "/IPCAM/MOVIE");
            File tempFile = new File(sdFile, name.toLowerCase());
            Log.e("LHP", "doShareVideo: " + tempFile.getAbsolutePath());
            if (tempFile.exists() && tempFile.isFile()) {
                share_intent.setType("video/*");

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this.getApplicationContext(), "com.tortetec.Rove.fileprovider",
                            tempFile);
                } else {
                    uri = Uri.fromFile(tempFile);
                }
                Log.e("LHP", "doShareVideo: " + uri.toString());
                List<ResolveInfo> resInfoList =
                        MyApp.context.getPackageManager()
                                .queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    MyApp.context.grantUriPermission(packageName, uri, Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                share_intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // The chooser starts only when some activity can take the intent, which avoids
        // ActivityNotFoundException.
        if (share_intent.resolveActivity(MyApp.context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(share_intent, getString(R.string.app_name));
            MyApp.context.startActivity(chooser);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, and the base gets a
     * trailing separator so "/x/movie2/a" does not pass for base "/x/movie"; the base folder
     * itself also fails. Any IOException answers false.
     */
    private static boolean isInsideFolder(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void shareFile(Activity activity, String title, Uri uri) {
        new Share2.Builder(activity)
                .setContentType("video/*")
                .setShareFileUri(uri)
                .setTitle(title)
                .build()
                .shareBySystem();
    }

    /**
     * Two lower-case hex digits per byte, with a leading zero where needed: {0x0A, 0xFF} gives
     * "0aff". Null or empty input gives null, not an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    // 读取文件中第start到第end字节（从1开始计数，含两端）并转为16进制字符串
    public static String read(int start, int end, String filePath) {
        // start and end are 1-based and inclusive, so read(10, 10, p) skips 9 bytes and returns
        // one byte as two hex digits. The buffer is sized before the file is opened, so a missing
        // file or short read still returns that many bytes of hex, with zeros where nothing was
        // read.
        int length = end - start + 1;
        byte[] buff = new byte[length];
        try (InputStream in = new FileInputStream(filePath)) {
            BufferedInputStream bsi = new BufferedInputStream(in);
            bsi.skip(start - 1);
            bsi.read(buff, 0, length);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesToHexString(buff);
    }


    //获取视频中的gps信息
    private void getVideoInfo() {
        // A second parse (the location button) starts from empty lists, not on top of the first.
        headList.clear();
        latList.clear();
        longtidudeList.clear();
        latLngs.clear();
        try {
            // The GPS block comes from GPSUtil for the file at url; in its hex form characters
            // 16-24 are bytes 8-11, read as a big-endian sample count.
            byte[] gpsBuffer = GPSUtil.getMP4GpsData(url);
            if (gpsBuffer.length > 0) {
                String gpsString = bytesToHexString(gpsBuffer);
                String lengthHead = gpsString.substring(16, 24);
                Log.e("头", lengthHead);
                int length = Integer.parseInt(lengthHead, 16);
                Log.e("长度", length + "");
                // Index entries are 8 bytes each from byte 12, and only their first 4 bytes (8 hex
                // characters) are kept as an offset; with a count of 2 the offsets are bytes 12-15
                // and 20-23. A short or bad block throws and is caught, keeping whatever offsets
                // were already added.
                for (int i = 0; i < length; i++) {
                    String head = gpsString.substring(24 + i * 16, 32 + i * 16);
                    headList.add(head);
                }
                Log.e("位置信息集合", headList.toString());

                Log.e("GPS位置信息：", bytesToHexString(gpsBuffer));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each offset is hex; fields are read with 1-based positions, so pos+57 is the byte at
        // zero-based pos+56. Every byte is XORed with 0xAA before use.
        for (int i = 0; i < headList.size(); i++) {
            int pos = Integer.parseInt(headList.get(i), 16);
            String d1 = read(pos + 57, pos + 57, url);
            String d2 = read(pos + 66, pos + 66, url);
            int d3 = Integer.parseInt(d1, 16);
            int d4 = Integer.parseInt(d2, 16);
            d3 = d3 ^ 0xAA;
            d4 = d4 ^ 0xAA;
            // The 8 bytes after that flag byte hold the latitude: each is XORed, has 48
            // subtracted, and the results are joined as decimal text, two digits then six more.
            String c1 = read(pos + 58, pos + 65, url);

            String b1 = c1.substring(0, 2);
            String b2 = c1.substring(2, 4);
            String b3 = c1.substring(4, 6);
            String b4 = c1.substring(6, 8);
            String b5 = c1.substring(8, 10);
            String b6 = c1.substring(10, 12);
            String b7 = c1.substring(12, 14);
            String b8 = c1.substring(14, 16);
            int y1 = Integer.parseInt(b1, 16);
            int y2 = Integer.parseInt(b2, 16);
            int y3 = Integer.parseInt(b3, 16);
            int y4 = Integer.parseInt(b4, 16);
            int y5 = Integer.parseInt(b5, 16);
            int y6 = Integer.parseInt(b6, 16);
            int y7 = Integer.parseInt(b7, 16);
            int y8 = Integer.parseInt(b8, 16);
            y1 = y1 ^ 0xAA;
            y2 = y2 ^ 0xAA;
            y3 = y3 ^ 0xAA;
            y4 = y4 ^ 0xAA;
            y5 = y5 ^ 0xAA;
            y6 = y6 ^ 0xAA;
            y7 = y7 ^ 0xAA;
            y8 = y8 ^ 0xAA;
            String jiaodu = String.valueOf((y1 - 48)) + String.valueOf((y2 - 48));
            String fen = String.valueOf((y3 - 48)) + String.valueOf((y4 - 48)) + String.valueOf((y5 - 48)
            ) + String.valueOf((y6 - 48)) + String.valueOf((y7 - 48)) + String.valueOf((y8 - 48));
            String s = jiaodu + fen;
            // A point goes after the fourth digit, and the value v becomes floor(v/100) +
            // (floor(v) % 100)/60 + fraction/60. Example: 3107.1234 gives 31 + 7/60 + 0.1234/60,
            // about 31.1187.
            String s1 = s.substring(0, 4) + "." + s.substring(4, s.length());
            Log.e("纬度数", s1);
            float latitude = Float.valueOf(s1);
            double ga = Math.floor(latitude / 100);
            double fg = Math.floor(latitude) % 100 / 60;
            double a = latitude - Math.floor(latitude);
            double n = a / 60;

            // When the flag byte at pos+57 XORs to 83, the latitude is stored negative.
            if (d3 == 83) {
                latList.add(-(ga + fg + n));
            } else {
                latList.add((ga + fg + n));
            }


            // Nine bytes from pos+67 hold the longitude, three digits then six, handled the same
            // way with the point after the fifth digit. Example: 12130.5000 gives 121 + 30/60 +
            // 0.5/60, about 121.5083.
            String d5 = read(pos + 67, pos + 75, url);
            String f1 = d5.substring(0, 2);
            String f2 = d5.substring(2, 4);
            String f3 = d5.substring(4, 6);
            String f4 = d5.substring(6, 8);
            String f5 = d5.substring(8, 10);
            String f6 = d5.substring(10, 12);
            String f7 = d5.substring(12, 14);
            String f8 = d5.substring(14, 16);
            String f9 = d5.substring(16, 18);
            int z1 = Integer.parseInt(f1, 16);
            int z2 = Integer.parseInt(f2, 16);
            int z3 = Integer.parseInt(f3, 16);
            int z4 = Integer.parseInt(f4, 16);
            int z5 = Integer.parseInt(f5, 16);
            int z6 = Integer.parseInt(f6, 16);
            int z7 = Integer.parseInt(f7, 16);
            int z8 = Integer.parseInt(f8, 16);
            int z9 = Integer.parseInt(f9, 16);
            z1 = z1 ^ 0xAA;
            z2 = z2 ^ 0xAA;
            z3 = z3 ^ 0xAA;
            z4 = z4 ^ 0xAA;
            z5 = z5 ^ 0xAA;
            z6 = z6 ^ 0xAA;
            z7 = z7 ^ 0xAA;
            z8 = z8 ^ 0xAA;
            z9 = z9 ^ 0xAA;
            String jiaoduj = String.valueOf((z1 - 48)) + String.valueOf((z2 - 48)) + String.valueOf((z3 - 48));
            String fenj = String.valueOf((z4 - 48)) + String.valueOf((z5 - 48)) + String.valueOf((z6 - 48)
            ) + String.valueOf((z7 - 48)) + String.valueOf((z8 - 48)) + String.valueOf((z9 - 48));
            String sj = jiaoduj + fenj;
            String s1j = sj.substring(0, 5) + "." + sj.substring(5, sj.length());
            Log.e("经度数", s1j);
            float latitudej = Float.valueOf(s1j);
            double gaj = Math.floor(latitudej / 100);
            double fgj = Math.floor(latitudej) % 100 / 60;
            double aj = latitudej - Math.floor(latitudej);
            double nj = aj / 60;

            // A flag byte at pos+66 that XORs to 87 makes the longitude negative.
            if (d4 == 87) {
                longtidudeList.add(-(gaj + fgj + nj));
            } else {
                longtidudeList.add((gaj + fgj + nj));
            }

            // Both lists were appended just above, so index i is this sample; the converted point
            // is what the map and marker use.
            LatLng latLng = new LatLng(latList.get(i), longtidudeList.get(i));
            converter.coord(latLng);
            LatLng convertLatLng = converter.convert();
            latLngs.add(convertLatLng);
        }

        // A clip without GPS samples leaves the map as it is.
        if (longtidudeList.isEmpty()) {
            return;
        }
        double lonStart = longtidudeList.get(0);
        double lonEnd = longtidudeList.get(longtidudeList.size() - 1);
        // The map is shown and rebuilt only when the first and last longitudes are non-zero;
        // initBaiDuMap also starts a new marker timer.
        if (lonStart != 0 && lonEnd != 0) {
            mMapView.setVisibility(View.VISIBLE);
            initBaiDuMap();
        }


        Log.e("经度信息集合", longtidudeList.toString());
        Log.e("纬度信息集合", latList.toString());
    }

    // 返回单精度浮点数
    private Float hexStr2Float(String s) {
        // Turns the hex text into bytes and reads the first four as a little-endian float; on
        // DecoderException b stays the empty array.
        byte[] b = new byte[0];
        try {
            b = Hex.decodeHex(s.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        return getFloat(b, 0);
    }

    // 通过byte数组取得float
    public static float getFloat(byte[] b, int index) {
        // Assembles four bytes little-endian, b[index] lowest. Shifted bytes are sign-extended, so
        // each mask clears the high bits a negative byte would set before the next byte is ORed
        // in. Example: 00 00 80 3F gives 0x3F800000, which is 1.0f.
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }


    /**
     * 字符串转16进制字符串
     */
    public static String str2HexStr(String strPart) {
        // Uses the platform default charset, upper-case digits and one space between bytes with
        // none at the end: "AB" gives "41 42".
        String hexString = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder();
        byte[] bytes = strPart.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
            sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
            sb.append(' ');
        }
        return sb.toString().trim();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity caches managed dialogs by id, so this builds the dialog only on the first
        // showDialog(progress_bar_type) and later downloads reuse the same dialog field; other ids
        // yield null.
        switch (id) {
            case progress_bar_type: // we set this to 0
                //show the progress bar
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        //stop the task from here
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return dialog;
            default:
                return null;
        }
    }

    /**
     * Takes (url, fileName); the name picks the target folder, and the file is appended to, so an
     * earlier partial file is resumed.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * Uses the same JPG test as doInBackground to find the folder, and deletes only a file
         * that exists and resolves inside it.
         */
        public void deleteFile() {
            if (Util.isContainExactWord(fileName, "JPG")) {
                File file = new File(Util.local_photo_path + "/" + fileName);
                if (file.exists() && isInsideFolder(Util.local_photo_path, file)) {
                    file.delete();
                }
            } else {
                File file = new File(Util.local_movie_path + "/" + fileName);
                if (file.exists() && isInsideFolder(Util.local_movie_path, file)) {
                    file.delete();
                }
            }
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... params) {
            int count;
            OutputStream output = null;
            InputStream input = null;
            try {
                // fileName is stored first so deleteFile can find the file even when a later step
                // throws.
                fileName = params[1];
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                String targetFileName;
                String baseDir;
                if (Util.isContainExactWord(params[1], "JPG")) {
                    baseDir = Util.local_photo_path;
                } else {
                    baseDir = Util.local_movie_path;
                }
                targetFileName = baseDir + "/" + params[1];
                File file = new File(targetFileName);
                // A name that resolves outside the chosen folder is refused before any file is
                // opened.
                if (!isInsideFolder(baseDir, file)) {
                    throw new IOException("Invalid file name: " + params[1]);
                }
                // Append mode plus a Range header from the current length resumes a partial
                // download; a fresh file asks for bytes=0-.
                output = new FileOutputStream(targetFileName, true);
                // 从已下载的长度处继续下载
                connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                connection.connect();
                // The length the server reports for this response, or -1 when it is unknown.
                int lenghtOfFile = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(connection.getInputStream());

                byte data[] = new byte[1024];

                // total starts at the bytes already on disk and is a long, so total*100 cannot
                // overflow as an int would past about 21 MB. Example from an empty file: after 512
                // of 1024 bytes, 51200/1024 publishes "50".
                long total = 0 + file.length();
                int currentP = 0;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked once per 1 KB chunk; breaking out still flushes and
                    // closes the streams and returns null.
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                    // currentP only rises, so a log line appears only when the whole-number
                    // percentage grows.
                    if (currentP < (int) ((total * 100) / (lenghtOfFile + file.length()))) {
                        currentP = (int) ((total * 100) / (lenghtOfFile + file.length()));
                        Log.e("progress", currentP + "");
                    }

                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // A failure is handed to onPostExecute, which removes the partial file.
                Log.e("Error: ", e.getMessage());
                return e.toString();
            } finally {
                // Releases the streams when an exception skipped the closes above; closing again
                // after a normal finish has no effect.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(String error) {
            // AsyncTask calls onCancelled instead of this after cancel(true), so a cancelled
            // download never posts "success". A failed one keeps the screen open; its partial
            // file would otherwise count as downloaded.
            if (error != null) {
                deleteFile();
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.toast_download_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // Success posts "success" on EventBus and closes the screen.
            Toast.makeText(getApplicationContext(), R.string.toast_download_success, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("success");
            finish();
        }

    }

    /**
     * Network changes to Wi-Fi or mobile are ignored; losing the network or having none shows a
     * toast.
     */
    @Override
    public void onWifi() {

    }

    @Override
    public void onMobile() {
    }

    @Override
    public void onDisConnect() {
        Toast.makeText(this, R.string.toast_net_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoAvailable() {
        Toast.makeText(this, R.string.toast_no_net, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Player and map pause with the activity; mMapView is looked up in onCreate, so it is set
        // by now.
        if (player != null) {
            player.onPause();
        }
        mMapView.onPause();
        Log.e("生命周期", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        mMapView.onResume();
        Log.e("生命周期", "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
        mMapView.onDestroy();
        // The timer is cancelled so its task stops reading the released player every second.
        executorService.shutdownNow();
        if (timer != null) {
            timer.cancel();
        }
        Log.e("生命周期", "onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are passed on to the player.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance at Back; the activity closes only when the player
        // reports it did not handle it.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
