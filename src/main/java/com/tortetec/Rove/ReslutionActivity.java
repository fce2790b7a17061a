/*
 * Inflates its layout, then fetches one XML reply from the camera on a worker thread. SaxService
 * parses it for String elements and each parsed map is printed and logged. Nothing parsed reaches
 * the screen.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.SaxService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class ReslutionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reslution);

        // Network access runs off the main thread, where Android would throw
        // NetworkOnMainThreadException. A failed fetch or parse is logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request names one movie file together with a command; only the reply is
                // used, and only for logging.
                String strUrl = "http://192.168.1.254/Novatek/Movie/2017_0223_173101_001.MP4?custom=1&cmd=4005";
                InputStream is = HttpUtilXml.getXML(strUrl);
                try {
                    List<HashMap<String, String>> list = SaxService.readXML(is, "String");

                    // Each map's "String" value and the whole map go to standard output and the
                    // error log.
                    for (HashMap<String, String> hashMap : list) {
                        String value = hashMap.get("String");
                        System.out.println(hashMap.toString());
                        Log.e("----------------",value+"--------"+hashMap.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }
}
