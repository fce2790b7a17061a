package com.tortetec.util;

import java.util.regex.Pattern;

/**
 * Shared settings of the app: the camera's address, its live-view links and the local folders
 * that downloads land in.
 */
public class Util {
    /** Folder of downloaded photos, without a trailing slash (set by MyApp). */
    public static String local_photo_path;
    /** Folder of downloaded videos, without a trailing slash (set by MyApp). */
    public static String local_movie_path;
    /** Live-view links of the camera, as get_liveView_FMT reports them. */
    public static String movie_url;
    public static String photo_url;

    private static String deviceIP = "192.168.1.254";

    public static void setDeciceIP(String ip) {
        deviceIP = ip;
    }

    public static String getDeviceIP() {
        return deviceIP;
    }

    /**
     * True when word stands in text as a word of its own: a letter or digit at either end of word
     * must not continue into a letter or digit of text. So "on" is found in "SocketHBModel on" but
     * not in "SocketHBModel onoff", and "&" is found in "5&1".
     */
    public static boolean isContainExactWord(String text, String word) {
        if (text == null || word == null || word.isEmpty()) {
            return false;
        }
        String regex = (Character.isLetterOrDigit(word.charAt(0)) ? "(?<![A-Za-z0-9])" : "")
                + Pattern.quote(word)
                + (Character.isLetterOrDigit(word.charAt(word.length() - 1)) ? "(?![A-Za-z0-9])" : "");
        return Pattern.compile(regex).matcher(text).find();
    }
}
