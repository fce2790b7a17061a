package com.tortetec.nvtkit;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tortetec.Bean.MediaFile;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.SaxService;
import com.tortetec.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's link to the camera. Commands are HTTP GETs of "/?custom=1&cmd=N[&par=P][&str=S]" on
 * the camera's address, each answered with XML whose first Status is 0 on success and negative on
 * failure; every call blocks, so callers run them off the main thread, and each returns null when
 * the camera does not answer or refuses. The camera also sends status codes on its notify port,
 * handed to the registered Handler; the live view is played through the framework's MediaPlayer.
 */
public class NVTKitModel {
    /** Port on which the camera sends its status codes. */
    private static final int NOTIFY_PORT = 3333;
    /** Code handed to the listener when the notify link cannot be opened or drops. */
    private static final String LINK_LOST = "-1002";
    /** What of the messages sent to a player's Handler. */
    private static final int PLAYER_PLAYING = 1, PLAYER_ERROR = -1;
    private static final Pattern STATUS = Pattern.compile("<Status>(.*?)</Status>");

    private static volatile Handler eventListener;
    /** 0 not linked, 1 linked, 2 the link could not be opened, 3 the link dropped. */
    private static volatile int initState;
    private static Socket notifySocket;

    private static MediaPlayer player;
    private static int playSession;
    private static FrameLayout videoLayout;
    private static View videoSurface;

    // ---- commands ----

    /** Sends a whole command URL; returns the reply, or null on no answer or a negative Status. */
    public static String customFunctionForCommand(String url) {
        InputStream is = HttpUtilXml.getXML(url);
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            String reply = out.toString("UTF-8");
            List<String> status = values(reply, "Status");
            return !status.isEmpty() && status.get(0).startsWith("-") ? null : reply;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    private static String command(int cmd, String extra) {
        return customFunctionForCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=" + cmd + extra);
    }

    private static String send(int cmd) {
        return command(cmd, "");
    }

    private static String send(int cmd, Object par) {
        return command(cmd, "&par=" + par);
    }

    private static String sendStr(int cmd, String str) {
        try {
            return command(cmd, "&str=" + URLEncoder.encode(str, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> values(String reply, String tag) {
        List<String> list = new ArrayList<>();
        if (reply != null) {
            try {
                for (HashMap<String, String> map : SaxService.readXML(new ByteArrayInputStream(reply.getBytes("UTF-8")), tag)) {
                    list.add(map.get(tag));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static String value(String reply, String tag) {
        List<String> list = values(reply, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Tags of the reply, by the key they are put under. */
    private static Map<String, String> map(String reply, String... keyAndTag) {
        if (reply == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyAndTag.length; i += 2) {
            map.put(keyAndTag[i], value(reply, keyAndTag[i + 1]));
        }
        return map;
    }

    /** 0 photo, 1 movie, 2 playback. */
    public static String changeMode(int mode) {
        return send(3001, mode);
    }

    public static String recordStart() {
        return send(2001, 1);
    }

    public static String recordStop() {
        return send(2001, 0);
    }

    /** FREEPICNUM is the count of photos the card still takes. */
    public static Map takePhoto() {
        return map(send(1001), "NAME", "NAME", "FPATH", "FPATH", "FREEPICNUM", "FREEPICNUM");
    }

    /** Takes a photo while recording. */
    public static String movie_rec_trigger_rawenc() {
        return send(2017);
    }

    /** The name of the photo last taken while recording. */
    public static String takePicOnrecord() {
        return value(send(2018), "String");
    }

    /** Every setting's value, by its command number; "2016" is "1" while recording. */
    public static Map<String, String> qryDeviceStatus() {
        String reply = send(3014);
        if (reply == null) {
            return null;
        }
        List<String> cmds = values(reply, "Cmd");
        List<String> status = values(reply, "Status");
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 1; i < cmds.size() && i < status.size(); i++) {
            map.put(cmds.get(i), status.get(i));
        }
        return map;
    }

    public static String qryBatteryStatus() {
        return value(send(3019), "Value");
    }

    /** "0" no card, "1" ready, "3" full. */
    public static String qryCardStatus() {
        return value(send(3024), "Value");
    }

    /** Free bytes on the card. */
    public static String qryDiskSpace() {
        return value(send(3017), "Value");
    }

    /** Seconds of recording the card still takes. */
    public static String qryMaxRecSec() {
        return value(send(2009), "Value");
    }

    public static String qryMaxPhotoNum() {
        return value(send(1003), "Value");
    }

    /** Seconds recorded so far. */
    public static String qryRecTime() {
        return value(send(2016), "Value");
    }

    public static String qryFWVersion() {
        return value(send(3012), "String");
    }

    public static Map qrySSID() {
        return map(send(3029), "ssid", "SSID", "passphrase", "PASSPHRASE");
    }

    public static String netSetSSID(String ssid) {
        return sendStr(3003, ssid);
    }

    public static String netSetPassword(String password) {
        return sendStr(3004, password);
    }

    public static String setMovieRecordSize(String index) {
        return send(2002, index);
    }

    public static String setMovieCyclicRec(String index) {
        return send(2003, index);
    }

    public static String setMovieEV(String index) {
        return send(2005, index);
    }

    public static String setMovieDTOSD(boolean on) {
        return send(2008, on ? 1 : 0);
    }

    public static String setPhotoSize(String index) {
        return send(1002, index);
    }

    public static String setTVFormat(String index) {
        return send(3009, index);
    }

    public static String setMovieDate(String year, String month, String day) {
        return sendStr(3005, year + "-" + month + "-" + day);
    }

    public static String devFormatStorage(String par) {
        return send(3010, par);
    }

    public static String devSysReset() {
        return send(3011);
    }

    /** Deletes a file of the card, given by its card path already URL-encoded. */
    public static String delFileFromUrl(String encodedPath) {
        return command(4003, "&str=" + encodedPath);
    }

    public static Map get_liveView_FMT() {
        return map(send(2019), "MovieLiveViewLink", "MovieLiveViewLink", "PhotoLiveViewLink", "PhotoLiveViewLink");
    }

    /** The card's files (asked in playback mode), each with its download URL and card path. */
    public static List<MediaFile> qryFileList() {
        String reply = send(3015);
        if (reply == null) {
            return null;
        }
        List<String> names = values(reply, "NAME");
        List<String> paths = values(reply, "FPATH");
        List<MediaFile> files = new ArrayList<>();
        for (int i = 0; i < names.size() && i < paths.size(); i++) {
            String path = paths.get(i);
            String url = "http://" + Util.getDeviceIP() + "/" + path.substring(path.indexOf('\\') + 1).replace('\\', '/');
            files.add(new MediaFile(names.get(i), url, path));
        }
        return files;
    }

    // ---- notify channel ----

    /** Opens the notify link in the background; codes then go to the Handler set below. */
    public static synchronized void initNotifySocket() {
        if (notifySocket != null) {
            return;
        }
        final Socket socket = new Socket();
        notifySocket = socket;
        initState = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(Util.getDeviceIP(), NOTIFY_PORT), 3000);
                    initState = 1;
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        Matcher m = STATUS.matcher(line);
                        while (m.find()) {
                            notifyListener(m.group(1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (NVTKitModel.class) {
                    if (notifySocket != socket) {
                        return;
                    }
                    notifySocket = null;
                    initState = initState == 1 ? 3 : 2;
                }
                notifyListener(LINK_LOST);
            }
        }).start();
    }

    private static void notifyListener(String code) {
        Handler handler = eventListener;
        if (handler != null) {
            handler.obtainMessage(0, code).sendToTarget();
        }
    }

    public static synchronized void closeNotifySocket() {
        Socket socket = notifySocket;
        notifySocket = null;
        initState = 0;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    public static void setWifiEventListener(Handler handler) {
        eventListener = handler;
    }

    public static void removeWifiEventListener() {
        eventListener = null;
    }

    /** 2 or 3 when the notify link failed, see initState. */
    public static int getInitState() {
        return initState;
    }

    public static void releaseNVTKitModel() {
        removeWifiEventListener();
        closeNotifySocket();
        videoStop();
    }

    // ---- live view ----

    /** Plays the movie-mode live view on surface (a SurfaceView or TextureView) inside layout. */
    public static void videoPlayForLiveView(Activity activity, FrameLayout layout, Handler handler, View surface, View.OnLayoutChangeListener listener) {
        play(activity, layout, handler, surface, listener, true);
    }

    /** Plays the photo-mode live view. */
    public static void videoPlayForPhotoCapture(Activity activity, FrameLayout layout, Handler handler, View surface, View.OnLayoutChangeListener listener) {
        play(activity, layout, handler, surface, listener, false);
    }

    private static void play(final Activity activity, FrameLayout layout, final Handler handler, final View surface,
                             View.OnLayoutChangeListener listener, final boolean movie) {
        videoStop();
        final int session;
        synchronized (NVTKitModel.class) {
            session = playSession;
            videoLayout = layout;
            videoSurface = surface;
        }
        layout.removeOnLayoutChangeListener(listener);
        layout.addOnLayoutChangeListener(listener);
        updateVideoSurfaces();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Util.movie_url == null || Util.photo_url == null) {
                    Map fmt = get_liveView_FMT();
                    if (fmt != null && fmt.get("MovieLiveViewLink") != null) {
                        Util.movie_url = fmt.get("MovieLiveViewLink").toString();
                        Util.photo_url = String.valueOf(fmt.get("PhotoLiveViewLink"));
                    }
                }
                final String url = movie ? Util.movie_url : Util.photo_url;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        start(session, url, surface, handler);
                    }
                });
            }
        }).start();
    }

    private static synchronized void start(int session, String url, View surface, final Handler handler) {
        if (session != playSession) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            if (surface instanceof SurfaceView) {
                mp.setDisplay(((SurfaceView) surface).getHolder());
            } else if (((TextureView) surface).getSurfaceTexture() != null) {
                mp.setSurface(new Surface(((TextureView) surface).getSurfaceTexture()));
            }
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    handler.sendEmptyMessage(PLAYER_PLAYING);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handler.sendEmptyMessage(PLAYER_ERROR);
                    return true;
                }
            });
            mp.prepareAsync();
            player = mp;
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            handler.sendEmptyMessage(PLAYER_ERROR);
        }
    }

    /** Stops the live view; safe from any thread and when nothing plays. */
    public static synchronized void videoStop() {
        playSession++;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Fits the live-view surface, 16:9, into the middle of its layout. */
    public static void updateVideoSurfaces() {
        FrameLayout layout;
        View surface;
        synchronized (NVTKitModel.class) {
            layout = videoLayout;
            surface = videoSurface;
        }
        if (layout == null || surface == null || layout.getWidth() == 0) {
            return;
        }
        int width = layout.getWidth();
        int height = Math.min(layout.getHeight(), width * 9 / 16);
        width = Math.min(width, height * 16 / 9);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        if (surface.getLayoutParams() == null || surface.getLayoutParams().width != width
                || surface.getLayoutParams().height != height) {
            surface.setLayoutParams(params);
        }
    }
}
