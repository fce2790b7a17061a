/*
 * Plays one recorded video with SuperPlayer and, when a local copy holds GPS data, draws its track
 * on a Google map with a marker that follows playback. onCreate first requests the map
 * asynchronously. initData then reads the intent extras and, through getVideoInfo, decodes the
 * track into the shared coordinate lists. onMapReady draws the polyline only when latLngAll holds
 * more than two points, after which moveLooperGoogle moves the marker once a second from the
 * player's position. The buttons replay, open the trimmer, delete, share, or download the file
 * with DownloadFileFromURL, whose progress appears in the dialog built by onCreateDialog.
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
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mediaCut.TrimmerActivity;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.Rove.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.GPSUtil;
import com.tortetec.util.Util;
import com.superplayer.library.SuperPlayer;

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

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Acts as its own click listener, the player's network listener and the map-ready callback.
 */
public class GoogleMapActivity extends AppCompatActivity implements View.OnClickListener,SuperPlayer.OnNetChangeListener, OnMapReadyCallback {

    /**
     * Offsets of the GPS records, eight hex characters each; getVideoInfo fills it from the GPS
     * block and then reads one record per entry.
     */
    private List<String> headList = new ArrayList<>();
    /**
     * Signed decimal latitudes, one per headList entry, kept in the same order as longtidudeList
     * and angleList.
     */
    private List<Double> latList = new ArrayList<>();
    private List<Double> longtidudeList = new ArrayList<>();
    /**
     * One float per record, read from the record's bytes; moveLooperGoogle indexes it by playback
     * second.
     */
    private List<Float> angleList = new ArrayList<>();
    /**
     * Converted points used for drawing; records with a zero coordinate are left out, so indexes
     * here need not match latList.
     */
    private List<LatLng> latLngAll = new ArrayList<>();

    private boolean isLive;
    private SuperPlayer player;
    private RelativeLayout showMap;
    private ImageView dow;
    private String url;
    private String local;
    private String name,type,path;
    boolean hasGps = false;


    private GoogleMap mMap;
    /**
     * Step length used by getXMoveDistanceGoogle, in the same degree units as LatLng.
     */
    private static final double DISTANCE = 0.00002;
    Polyline mPolylineGoogle;
    Marker markerGoogle;
    private Handler mHandler;
    PolylineOptions polylineOptionsGoogle;
    Timer timer;

    private static final int TIME_INTERVAL = 150;
    private ProgressDialog pDialog;

    /**
     * Dialog id passed to showDialog; onCreateDialog builds the download progress dialog for it.
     */
    public static final int progress_bar_type = 0;
    /**
     * Set by onCreateDialog and then updated by DownloadFileFromURL; showDialog calls
     * onCreateDialog only the first time for an id, so later downloads reuse the same dialog.
     */
    private CommonDialog dialog;
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Local target of the current download, kept so that the dialog's cancel handler can delete a
     * partial file.
     */
    private File cancleFile;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        // The map callback is delivered on the main thread, so onMapReady sees the lists that
        // initData fills synchronously during onCreate.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        showMap = (RelativeLayout) findViewById(R.id.show_map);


        // Order matters: initPlayer uses name and url, which initData sets.
        initData();
        initView();
        initPlayer();
    }

    private void initData() {
        // The other extras come from the same Bundle; a missing key leaves its field null.
        isLive = getIntent().getBooleanExtra("isLive", false);
        Bundle bundle = getIntent().getExtras();

        name = bundle.getString("name");
        local = bundle.getString("local");
        url = bundle.getString("url");
        path = bundle.getString("path");
        type = bundle.getString("type");
        // A copy under Util.local_movie_path decides which buttons show: share when the copy is
        // present, download when it is absent.
        File file = new File(Util.local_movie_path + "/" + name);
        if(file.exists()){
            findViewById(R.id.movie_share).setVisibility(View.VISIBLE);
            findViewById(R.id.movie_dow).setVisibility(View.GONE);
            ActivityManager mActivityManager = (ActivityManager) MyApp.context.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(Util.local_movie_path + "/" + name);
                String _h = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String _w = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                media.release();

                int largeMemClass = mActivityManager.getLargeMemoryClass();
                long maxMem = Runtime.getRuntime().maxMemory();

                FileInputStream fis;

                fis = new FileInputStream(file);
                int fileLen = fis.available();
                fis.close();

                // GPS is parsed only when the file reports a video height and the name does not
                // contain MOV. An exception in this block is printed and ends parsing, and
                // onMapReady then draws only if more than two points were kept.
                if(!TextUtils.isEmpty(_h)) {
                    if(!name.contains("MOV")){
                        getVideoInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Without a local copy there is no track, so the location button is hidden along with
            // share.
            findViewById(R.id.movie_share).setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            findViewById(R.id.movie_dow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each byte into two lowercase hex digits and pads values below 16 with a leading 0, so
     * {0x0A, 0xFF} gives 0aff. Null or empty input returns null, not an empty string.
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


    /**
     * Reads bytes pos..end inclusive, counting from 1, and returns them as hex; read(10, 10) gives
     * the single byte at offset 9 as two characters.
     */
    public static String read(int pos, int end, String path) {

        // When end is below pos the length is 0 or less: a length of 0 makes bytesToHexString
        // return null, and a negative length throws when the array is created.
        int length = end - pos+1; //从第pos字节到第end字节的长度

        byte[] temp = new byte[length];  //存放读取数据的字节数组

        // skip and read may stop early or fail; any bytes not filled stay 0, so a short file
        // yields 00 pairs instead of an error.
        try (FileInputStream fis = new FileInputStream(path)) {
            //缓冲流
            BufferedInputStream bis = new BufferedInputStream(fis);

            bis.skip(pos - 1);  //跳过前pos-1个字节

            //从temp数组第0字节开始，读length字节
            bis.read(temp,0, length);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesToHexString(temp);
    }

    /**
     * Works in two passes over the file at url. First, the GPS block from GPSUtil.getMP4GpsData
     * gives a record count and offsets. Then each offset is read again from the file to decode
     * latitude, longitude and angle. Results go into the shared lists in record order.
     */
    private void getVideoInfo() {
        String result0;

        try {
            byte[] mp4GpsData = GPSUtil.getMP4GpsData( url);
            if ( mp4GpsData.length >0){
                result0 = bytesToHexString(mp4GpsData);
                // In hex, characters 16 to 24 are bytes 8 to 11 of the block, read big-endian as
                // the record count, so 00000002 gives 2.
                String head = result0.substring(16,24);
                Log.e("头", head);
                int parseInt = Integer.parseInt(head, 16);
                Log.e("长度", parseInt+"");

                for (int  i = 0; i < parseInt; i++){
                    // Entries sit 8 bytes (16 hex characters) apart, each holding a 4-byte offset
                    // that starts at byte 12 + 8*i; for i = 1 the substring is characters 40 to
                    // 48.
                    int j = i*16;
                    String temp = result0.substring(24 + j, 32 + j);

                    headList.add(temp);
                }
                Log.e("位置信息集合", headList.toString());

                Log.e("GPS位置信息：", bytesToHexString(mp4GpsData));
            }
        }catch (Exception e){
            // A failure here keeps whatever headList already holds, and the loop below processes
            // only those entries.
            e.printStackTrace();
        }


        List<String> latStr = new ArrayList<>();
        List<String> lngStr = new ArrayList<>();
        for (int i = 0;i < headList.size(); i++){
            // Each offset is used with read, which counts from 1, so pos+57 addresses the byte at
            // file offset pos+56.
            int pos = Integer.parseInt(headList.get(i), 16);
            String latXY = read(pos+57, pos+57, url);
            String lngXY = read(pos+66, pos+66, url);
            // A single byte just before each coordinate field (pos+57 for latitude, pos+66 for
            // longitude) carries its sign flag, which is XORed with 0xAA before the comparison
            // below.
            int latFlagInt = Integer.parseInt(latXY, 16)^0xAA;
            int lngFlagInt = Integer.parseInt(lngXY, 16)^0xAA;

            String lats = read(pos+58, pos+65, url);
            String latIndex1 = lats.substring(0,2);
            String latIndex2 = lats.substring(2, 4);
            String latIndex3 = lats.substring(4,6);
            String latIndex4 = lats.substring(6,8);
            String latIndex5 = lats.substring(8,10);
            String latIndex6 = lats.substring(10,12);
            String latIndex7 = lats.substring(12,14);
            String latIndex8 = lats.substring(14,16);
            latStr.add(lats);
            // Every byte of the field is XORed with 0xAA, and 48 is subtracted from the result
            // before it is appended as decimal text; a result of 53 adds the digit 5.
            int index1 = Integer.parseInt(latIndex1, 16) ^ 0xAA;
            int index2 = Integer.parseInt(latIndex2, 16) ^ 0xAA;
            int index3 = Integer.parseInt(latIndex3, 16) ^ 0xAA;
            int index4 = Integer.parseInt(latIndex4, 16) ^ 0xAA;
            int index5 = Integer.parseInt(latIndex5, 16) ^ 0xAA;
            int index6 = Integer.parseInt(latIndex6, 16) ^ 0xAA;
            int index7 = Integer.parseInt(latIndex7, 16) ^ 0xAA;
            int index8 = Integer.parseInt(latIndex8, 16) ^ 0xAA;
            String str3 = String.valueOf(index1 - 48) + String.valueOf(index2 - 48);
            String str4 = String.valueOf(index3 - 48) + String.valueOf(index4 - 48) + String.valueOf(index5 - 48) + String.valueOf(index6 - 48) + String.valueOf(index7 - 48) + String.valueOf(index8 - 48);
            // Two values plus six give an eight-character string when each is a single digit; the
            // point goes after the fourth character, so 31234567 becomes 3123.4567.
            String tempDisData = str3 + str4;
            String lat = tempDisData.substring(0, 4) + "." + tempDisData.substring(4, tempDisData.length());
            Log.e("纬度数",lat);
            float ayf = Float.valueOf(lat);
            // Converts degrees-and-minutes text to decimal degrees. For 3123.4567:
            // floor(31.234567) = 31, 3123 % 100 / 60 = 0.3833 and 0.4567 / 60 = 0.0076, about
            // 31.3909 in all. Parsing through float makes the last digits approximate.
            double latitude = Math.floor(ayf / 100)+ Math.floor(ayf) % 100 / 60 + (ayf - Math.floor(ayf)) / 60;


            // A flag of 83 negates the value; any other flag keeps it positive.
            if (latFlagInt == 83){
                latList.add(-latitude);
            }else{
                latList.add(latitude);
            }


            String lngs = read(pos+67, pos+75, url);
            lngStr.add(lngs);
            String lngIndex1 = lngs.substring(0,2);
            String lngIndex2 = lngs.substring(2, 4);
            String lngIndex3 = lngs.substring(4,6);
            String lngIndex4 = lngs.substring(6,8);
            String lngIndex5 = lngs.substring(8,10);
            String lngIndex6 = lngs.substring(10,12);
            String lngIndex7 = lngs.substring(12,14);
            String lngIndex8 = lngs.substring(14,16);
            String lngIndex9 = lngs.substring(16,18);
            int index11 = Integer.parseInt(lngIndex1, 16) ^ 0xAA;
            int index12 = Integer.parseInt(lngIndex2, 16) ^ 0xAA;
            int index13 = Integer.parseInt(lngIndex3, 16) ^ 0xAA;
            int index14 = Integer.parseInt(lngIndex4, 16) ^ 0xAA;
            int index15 = Integer.parseInt(lngIndex5, 16) ^ 0xAA;
            int index16 = Integer.parseInt(lngIndex6, 16) ^ 0xAA;
            int index17 = Integer.parseInt(lngIndex7, 16) ^ 0xAA;
            int index18 = Integer.parseInt(lngIndex8, 16) ^ 0xAA;
            int index19 = Integer.parseInt(lngIndex9, 16) ^ 0xAA;
            // Longitude uses nine bytes, three digits plus six, with the point after the fifth
            // character, so 121301234 becomes 12130.1234.
            String str4Lng = String.valueOf(index11 - 48) + String.valueOf(index12 - 48) + String.valueOf(index13 - 48);
            String str5Lng = String.valueOf(index14 - 48) + String.valueOf(index15 - 48) + String.valueOf(index16 - 48) + String.valueOf(index17 - 48) + String.valueOf(index18 - 48) + String.valueOf(index19 - 48);
            String tempDisDataLng = str4Lng + str5Lng;
            String lng = tempDisDataLng.substring(0, 5) + "." + tempDisDataLng.substring(5, tempDisDataLng.length());
            Log.e("经度数",lng);



            // The angle comes from the four bytes at pos+57 to pos+60, which hexStr2Float decodes
            // little-endian.
            String data = read(pos+57, pos+60, url);
            angleList.add(hexStr2Float(data));

            float axf = Float.valueOf(lng);
            // Same conversion as latitude: 12130.1234 gives 121 + 30/60 + 0.1234/60, about
            // 121.5021. A flag of 87 makes the value negative.
            double longtitude = Math.floor(axf / 100)+ Math.floor(axf) % 100 / 60 + (axf - Math.floor(axf)) / 60;
            if (lngFlagInt == 87){
                longtidudeList.add(-longtitude);
            }else {
                longtidudeList.add(longtitude);
            }

            // A point is kept only when neither coordinate is 0 (no fix); latLngAll can thus be
            // shorter than latList.
            if(latList.get(i) != 0 && longtidudeList.get(i) != 0)
                latLngAll.addAll(GPSUtil.gps84_To_Gcj02(latList.get(i),longtidudeList.get(i) ));

        }

        Log.e("经度信息集合", longtidudeList.toString());
        Log.e("纬度信息集合", latList.toString());


    }



    /**
     * drawLineGoogle must run first, because it creates mHandler and markerGoogle, which the timer
     * task started by moveLooperGoogle uses.
     */
    private void initGoogleMap() {
        drawLineGoogle();
        moveLooperGoogle();
    }

    /**
     * Decodes the hex text to bytes, then reads them as a little-endian float. On a decode error
     * the array stays empty and getFloat throws ArrayIndexOutOfBoundsException.
     */
    private Float hexStr2Float(String src) {
        byte[] s = new byte[0];
        try {
            s = Hex.decodeHex(src.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        return getFloat(s, 0);
    }

    /**
     * Assembles the four bytes from index onward, little-endian, into IEEE 754 bits, so 00 00 80
     * 3F becomes 0x3F800000, which is 1.0f. index+3 must lie within the array.
     */
    public static float getFloat(byte[] arr, int index) {
        return Float
                .intBitsToFloat(0
                        | (arr[index + 0] & 0xff)
                        | ((arr[index + 1]& 0xff) << 8)
                        | ((arr[index + 2]& 0xff) << 16)
                        | ((arr[index + 3]& 0xff) << 24)
                );
    }



    /**
     * A single listener, onClick, serves every button and tells them apart by view id.
     */
    private void initView() {
        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_play_location).setOnClickListener(this);
        findViewById(R.id.tv_play_switch).setOnClickListener(this);
        findViewById(R.id.movie_dow).setOnClickListener(this);
        findViewById(R.id.movie_share).setOnClickListener(this);
        findViewById(R.id.movie_delete).setOnClickListener(this);

    }
    /**
     * Chains the player setup and starts playing url with name as the title; the prepared,
     * complete, info and error callbacks are left empty.
     */
    private void initPlayer() {
        player = (SuperPlayer) findViewById(R.id.view_super_player);
        if (isLive) {
            player.setLive(true);
        }
        player.setNetChangeListener(true)//设置监听手机网络状态
                .setOnNetChangeListener(this)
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
        }).setTitle(name)//设置视频的标题
                .play(url);//开始播放视频
        player.setScaleType("fitXY");
        player.setPlayerWH(0,player.getMeasuredHeight());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_replay) {
            if (player != null)
                player.play(url);
        } else if(v.getId() == R.id.tv_play_location){
            // The location button only pauses playback.
            player.pause();
        }  else if(v.getId() == R.id.tv_play_switch){
            player.pause();
            // Playback is paused before the trimmer opens on the same url.
            TrimmerActivity.go(this,url);
        }else if(v.getId() == R.id.movie_delete){
            final CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
            //设置内容
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            // 设置Positive按钮资源
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            File file = new File(Util.local_movie_path + "/" + name);
                            // Type local means the file exists only on the phone, so deleting the
                            // copy under Util.local_movie_path is enough; any other type removes
                            // the file on the device instead.
                            if("local".equals(type))
                                file.delete();
                            else{//删除设备上的文件
                                // The player is destroyed before the device request. The path is
                                // then URL-encoded as ISO-8859-1 and sent from a background
                                // thread. If encoding fails enurl stays null, and any exception
                                // from delFileFromUrl is ignored.
                                player.onDestroy();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String enurl = null;
                                        try {
                                            enurl = URLEncoder.encode(path,"ISO-8859-1");
                                            Log.e("path------",path+"  enurl---"+enurl);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        try{
                                            NVTKitModel.delFileFromUrl(enurl);
                                        }catch (Exception ex){

                                        }
                                    }
                                }).start();

                            }
                            // The screen closes at once in both cases, without waiting for the
                            // background delete.
                            finish();
                        }
                    });
            //设置Negative按钮资源
            builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //显示提示对话框
            builder.create().show();

        }else if(v.getId() == R.id.movie_dow){
            player.pause();
            // cancleFile points at the same target so that the progress dialog's cancel can delete
            // a partial file; a download starts only when no local copy exists, with url and name
            // as params.
            File file = new File(Util.local_movie_path +"/"+name);
            cancleFile = new File(Util.local_movie_path+"/"+name);
            if(!file.exists()){
                downloadFileFromURL = new DownloadFileFromURL();
                downloadFileFromURL.execute(url,name);
            }
        }else if(v.getId() == R.id.movie_share){
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Share looks for the file in /IPCAM/MOVIE under external storage, with the name
            // lowercased, and returns silently if it is missing or not a regular file.
            File folder = new File(Environment.getExternalStorageDirectory(), "/IPCAM/MOVIE");
            File fileS = new File(folder, name.toLowerCase());
            Log.e("LHP","doShareVideo: " + fileS.getAbsolutePath());
            if (!fileS.exists() || !fileS.isFile())
                return;
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(),"com.tortetec.Rove.fileprovider",fileS);
            } else {
                uri = Uri.fromFile(fileS);
            }
            Log.e("LHP","doShareVideo: " + uri.toString());
            //授予文件临时共享权限
            List<ResolveInfo> resInfoList = MyApp.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                MyApp.context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareFile(this,getString(R.string.local_share_video),uri);

        }
    }
    public static void shareFile(Activity activity, String title, Uri photoUri){
        new Share2.Builder(activity)
                .setContentType("video/*")//设置分享内容的类型
                .setShareFileUri(photoUri)//设置分享文件的Uri
                .setTitle(title)//设置分享标题
                .build()
                .shareBySystem();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only progress_bar_type builds a dialog; any other id returns null.
        switch (id) {
            case progress_bar_type:
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false); //false 点击其他无效
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                // Cancel stops the task with interruption allowed, deletes cancleFile and closes
                // the dialog. AsyncTask then calls onCancelled instead of onPostExecute, so the
                // screen stays open.
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {//取消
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
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is drawn only when a local copy exists and more than two points were kept,
        // because drawLineGoogle needs a first and a last point and getAngleGoogle(0) needs two.
        // Otherwise a toast appears and the map container is hidden.
        mMap = googleMap;

        if (new File(Util.local_movie_path + "/" + name).exists()){
            if (latLngAll.size() > 2){
                initGoogleMap();
            }else{
                showNoGps();
                showMap.setVisibility(View.GONE);
            }
        }else {
            showNoGps();
            showMap.setVisibility(View.GONE);
        }
    }

    private void showNoGps() {
        // runOnUiThread keeps the toast on the UI thread whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"File too large for GPS data failed or No Gps Data",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts a Timer that fires at once and then every 1000 ms on its own thread, using whole
     * seconds of playback as an index into latLngAll, one point per second. Map changes go through
     * runOnUiThread and mHandler because this task does not run on the UI thread. onDestroy
     * cancels the timer.
     */
    public void moveLooperGoogle(){
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final int currentTime = player.getCurrentPosition()/1000;
                Log.e("现在的时间", currentTime + "  --" + latLngAll.size());
                // Past the end of the track nothing moves; the first two seconds are skipped
                // because points currentTime-2 and currentTime-1 are needed.
                if( currentTime >= latLngAll.size())
                    return;
                if( currentTime > 1){
                    if (player.isPlaying()){
                        // At second 5 the marker is placed on point 3 (index currentTime - 2),
                        // while its rotation is taken from angleList at index 5.
                        final LatLng startGoogle = latLngAll.get(currentTime - 2);
                        final LatLng endGoogle = latLngAll.get(currentTime - 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                markerGoogle.setPosition(startGoogle);
                            }
                        });

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                markerGoogle.setRotation( angleList.get(currentTime));
                            }
                        });
                        double slopeGoogle = getSlopeGoogle(startGoogle, endGoogle);
                        //是正向还是反向沿纬度绘制
                        boolean isReverseX = startGoogle.latitude > endGoogle.latitude;
                        double intercept = getInterceptionGoogle(slopeGoogle, startGoogle);
                        double xMoveDistance = isReverseX ? -getXMoveDistanceGoogle(slopeGoogle) : getXMoveDistanceGoogle(slopeGoogle);
                    }
                }
            }
        },0,1000);
    }

    /**
     * Places start and end markers, zooms to level 16, draws every kept point as a 10-pixel green
     * line and adds the flat, centred marker that the timer moves. The camera passes through start
     * and end, then animates back to the first point. Also creates mHandler on the main looper for
     * moveLooperGoogle.
     */
    private void drawLineGoogle() {

        LatLng latLngStart = new LatLng(latLngAll.get(0).latitude, latLngAll.get(0).longitude);
        mMap.addMarker(new MarkerOptions().position(latLngStart).icon(BitmapDescriptorFactory.fromResource(R.drawable.origins)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngStart));
        LatLng latLngEnd = new LatLng(latLngAll.get(latLngAll.size() - 1).latitude, latLngAll.get(latLngAll.size() - 1).longitude);
        mMap.addMarker(new MarkerOptions().position(latLngEnd).icon(BitmapDescriptorFactory.fromResource(R.drawable.ends)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngEnd));

        mMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        mHandler = new Handler(Looper.getMainLooper());

        polylineOptionsGoogle = new PolylineOptions();
        polylineOptionsGoogle.addAll(latLngAll);
        polylineOptionsGoogle.width(10);
        polylineOptionsGoogle.color(Color.GREEN);

        mPolylineGoogle = mMap.addPolyline(polylineOptionsGoogle);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLngAll.get(0)));
        // The initial rotation comes from the first two polyline points.
        markerGoogle = mMap.addMarker(new MarkerOptions()
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.recording))
                .position(latLngAll.get(0))
                .rotation((float) getAngleGoogle(0)));

    }

    /**
     * Returns the angle of the segment from startIndex to the next polyline point; the last index
     * has no next point and throws RuntimeException.
     */
    private double getAngleGoogle(int startIndex) {
        int nextIndex = startIndex + 1;
        if (nextIndex < mPolylineGoogle.getPoints().size()) {
            LatLng startPoint = mPolylineGoogle.getPoints().get(startIndex);
            LatLng endPoint = mPolylineGoogle.getPoints().get(nextIndex);
            return getAngleGoogle(startPoint,endPoint);
        }
        throw new RuntimeException("index out of bonds");
    }

    private double getAngleGoogle(LatLng startPoint, LatLng endPoint) {

        double slope = getSlopeGoogle(startPoint, endPoint);
        // Equal longitudes give an infinite slope, so the heading is 0 when moving north and 180
        // otherwise.
        if (slope == Double.MAX_VALUE) {
            return endPoint.latitude > startPoint.latitude ? 0 : 180;
        }
        float deltAngle = 0;
        // atan only returns -90 to 90 degrees, so a segment whose latitude change has the opposite
        // sign to its slope is turned by 180. For slope 1 heading south-west this gives 45 + 180 =
        // 225, and 90 - 225 = -135.
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        // Google's marker turns clockwise from north. Example: slope 1 heading north-east gives
        // 90 - (45 + 0) = 45.
        double angle = 180 * (radio / Math.PI) + deltAngle;
        return 90 - angle;
    }


    /**
     * Gives the intercept b of latitude = slope * longitude + b through point, treating longitude
     * as x and latitude as y.
     */
    private double getInterceptionGoogle(double slope, LatLng point) {

        return point.latitude - slope * point.longitude;
    }

    /**
     * Divides the latitude change by the longitude change; equal longitudes return
     * Double.MAX_VALUE, a value that callers test for.
     */
    private double getSlopeGoogle(LatLng startPoint, LatLng endPoint) {

        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }

        return ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));


    }
    /**
     * Returns the part of a DISTANCE step that lies along latitude: DISTANCE * |slope| / sqrt(1 +
     * slope^2). Slope 1 gives about 0.0000141, and a vertical segment gets the whole DISTANCE.
     */
    private double getXMoveDistanceGoogle(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }


    /**
     * Network callbacks from SuperPlayer: Wi-Fi and mobile changes do nothing, and only a
     * disconnect or no network shows a toast.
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

    /**
     * Forwards the lifecycle to the player so that playback pauses and resumes with the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
        // Cancelling here stops the timer task from reading the destroyed player every second.
        if(timer!=null)timer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 监听返回按键相应
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            // When player.onBackPressed returns true the press is consumed and the activity stays
            // open.
            if (player.onBackPressed())
                return;
        }
        super.onBackPressed();
    }
    /**
     * Downloads one file to local storage with resume support and reports percent progress to the
     * dialog; params are the URL and the file name, as onClick passes them.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private String fileName;

        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * Removes the partial file from the same folder doInBackground chose: the photo folder for
         * names containing JPG, the movie folder otherwise.
         */
        public void deleteFile(){
            //从本地删除
            if(Util.isContainExactWord(fileName, "JPG")){
                File file = new File(Util.local_photo_path+"/"+fileName);
                if(file.exists()){
                    file.delete();
                }
            }else{
                File file = new File(Util.local_movie_path+"/"+fileName);
                if(file.exists()){
                    file.delete();
                }
            }
        }
        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... params) {
            int count;
            OutputStream output = null;
            InputStream input = null;
            try {
                String name = params[1];
                fileName = name;
                URL url = new URL(params[0]);
                URLConnection conection = url.openConnection();


                String localPath = "";
                if(Util.isContainExactWord(name, "JPG")){
                    localPath = Util.local_photo_path+"/"+name;
                }else {
                    localPath = Util.local_movie_path+"/"+name;
                }


                // Append mode plus a Range header starting at the current file length resumes a
                // partial file; a new file starts at bytes=0-.
                File downloadingMediaFile = new File(localPath);
                // download the file
                output  = new FileOutputStream(localPath,true);

                conection.setRequestProperty("Range", "bytes=" + downloadingMediaFile.length() + "-");
                conection.connect();
                int lenghtOfFile = conection.getContentLength();

                input = new BufferedInputStream(conection.getInputStream());
                byte data[] = new byte[1024];
                // total counts the bytes already on disk plus those read now, and progress is
                // total * 100 / content length; 200 bytes on disk plus 300 read of a 1000-byte
                // reply gives 50.
                long total = 0 + downloadingMediaFile.length();
                int pre = 0;

                while ((count = input.read(data)) != -1) {
                    // A cancel leaves the loop; the streams are closed below.
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    // after this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / (lenghtOfFile )));
                    // writing data to file
                    output.write(data, 0, count);
                    // pre only limits logging to whole-percent changes, using the on-disk length
                    // plus the content length as the total.
                    if (pre < (int) ((total * 100) / (lenghtOfFile + downloadingMediaFile.length())))
                    {
                        pre = (int) ((total * 100) / (lenghtOfFile + downloadingMediaFile.length()));
                        Log.e("progress", pre + "");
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
                // The streams are closed again here so that an exception or a cancel still
                // releases them; close errors are ignored.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                }
            }

            // A null result tells onPostExecute that the download succeeded.
            return null;	}
        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // A failed download keeps the screen open; its partial file would otherwise count as
            // downloaded.
            if (error != null) {
                deleteFile();
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.toast_download_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the screen closes right after the toast.
            Toast.makeText(getApplicationContext(), R.string.toast_download_success,
                    Toast.LENGTH_SHORT).show();
            finish();

        }

    }

}
