package com.tortetec;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tortetec.Bean.MediaFile;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds what the screens share (the open tab, the camera's firmware version, the
 * Wi-Fi name and password being set, the camera's movie sizes, the files to download) and sets up
 * the image loader and the local folders.
 */
public class MyApp extends Application {
    /** 0 = movie tab, anything else = photo tab. */
    public static int page = 0;
    public static String VERSION;
    public static String SSID;
    public static String PWD;
    /** Movie-size labels and the camera's index for each, position by position. */
    public static List<String> movieList = new ArrayList<>();
    public static List<String> movieIndexList = new ArrayList<>();
    /** Files that MulitaskDoownloadActivity downloads. */
    public static List<MediaFile> DATAS = new ArrayList<>();
    public static Context context;
    public static ImageLoader imageLoader;
    private static MyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        context = getApplicationContext();
        Util.local_photo_path = Environment.getExternalStorageDirectory() + "/IPCAM/PHOTO";
        Util.local_movie_path = Environment.getExternalStorageDirectory() + "/IPCAM/MOVIE";
        new File(Util.local_photo_path).mkdirs();
        new File(Util.local_movie_path).mkdirs();
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static MyApp getApp() {
        return app;
    }
}
