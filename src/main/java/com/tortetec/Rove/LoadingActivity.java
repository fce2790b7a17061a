/*
 * Shows the welcome image full-screen as a splash, then after three seconds mHandler opens
 * ConnectionActivity and finishes this screen. onDestroy clears pending messages so a splash
 * closed early opens nothing later. getFWVersion stores the firmware version in MyApp.VERSION
 * through a single-thread executor.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tortetec.ConnectionActivity;
import com.tortetec.MyApp;
import com.tortetec.nvtkit.NVTKitModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadingActivity extends Activity {
    private List<HashMap<String, String>> sizeList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> fpsList = new ArrayList<HashMap<String, String>>();
    private Map<String,String> sizeMap = new HashMap<>();
    private Map<String,String> fpsMap = new HashMap<>();
    private List<String> secList = new ArrayList<String>();
    /**
     * One worker thread runs submitted tasks one after another in submission order.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    List<String> movie_res_infoList = new ArrayList<>();
    List<String> movie_res_indexList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.rove_welcome);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(iv);
        // The message's what value is ignored; any message reaching the handler starts the switch
        // after the 3000 ms delay.
        mHandler.sendEmptyMessageDelayed(1,3000);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may start activities and finish
     * this one.
     */
    private Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionActivity.class);
            startActivity(intent);
            LoadingActivity.this.finish();
        }
    };

    /**
     * Queries the camera's firmware version on the executor and stores it in MyApp.VERSION. The
     * one-second sleep delays the next task on the same thread; errors are only printed.
     */
    private void getFWVersion () {

        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyApp.VERSION = NVTKitModel.qryFWVersion();
                    Thread.sleep(1000);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps a splash closed within three seconds from opening
        // ConnectionActivity afterwards.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }
}
