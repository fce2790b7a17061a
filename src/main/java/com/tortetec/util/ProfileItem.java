/*
 * Fetches the camera's settings menu with one blocking HTTP GET, parses the XML with SAX and
 * refills shared static lists in place, so any code holding these list objects sees the new
 * contents. The static block ties each list pair to a command number. get_pofile first parses into
 * a temporary map and only then copies into the registered lists. A reply or parse error thrown
 * during parsing therefore leaves every list as it was.
 */
package com.tortetec.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * The camera's settings menu (cmd 3031): for each setting the labels of its options and, where
 * the camera is sent a value rather than a position, the value of each option at the same
 * position.
 */
public class ProfileItem {
    /**
     * Each label list pairs by position with its _index list. For example, label i of
     * list_capturesize is sent as value i of list_capturesize_index.
     */
    public static List<String> list_capturesize = new ArrayList<>();
    public static List<String> list_capturesize_index = new ArrayList<>();
    public static List<String> list_cyclic_rec = new ArrayList<>();
    public static List<String> list_cyclic_rec_index = new ArrayList<>();
    public static List<String> list_movie_ev = new ArrayList<>();
    public static List<String> list_movie_ev_index = new ArrayList<>();
    public static List<String> list_tvformat = new ArrayList<>();
    public static List<String> list_tvformat_index = new ArrayList<>();
    public static List<String> list_double = new ArrayList<>();
    public static List<String> list_double_index = new ArrayList<>();
    public static List<String> list_auto_power_off = new ArrayList<>();
    public static List<String> list_iso = new ArrayList<>();
    public static List<String> list_language = new ArrayList<>();
    public static List<String> list_movie_gsensor_sens = new ArrayList<>();
    public static List<String> list_continue_shot = new ArrayList<>();
    public static List<String> list_on_timeCaptrue = new ArrayList<>();
    public static List<String> list_park = new ArrayList<>();

    /** Label list and value list (or null) of each setting, by the setting's command number. */
    private static final Map<String, List<String>[]> MENU = new HashMap<>();

    static {
        put("1002", list_capturesize, list_capturesize_index);
        put("2003", list_cyclic_rec, list_cyclic_rec_index);
        put("2005", list_movie_ev, list_movie_ev_index);
        put("3009", list_tvformat, list_tvformat_index);
        put("3028", list_double, list_double_index);
        // A null value list means only labels are kept for that setting, and the setting is
        // addressed by option position.
        put("3007", list_auto_power_off, null);
        put("9990", list_iso, null);
        put("3008", list_language, null);
        put("2011", list_movie_gsensor_sens, null);
        put("9988", list_continue_shot, null);
        put("9989", list_on_timeCaptrue, null);
        put("3101", list_park, null);
    }

    @SuppressWarnings("unchecked")
    private static void put(String cmd, List<String> labels, List<String> values) {
        // Java cannot create a generic array, hence the raw List[] and the unchecked suppression.
        MENU.put(cmd, new List[]{labels, values});
    }

    /** Reads the menu from the camera and refills every list; the lists stay as they were if it does not answer. */
    public void get_pofile() throws Exception {
        InputStream is = HttpUtilXml.getXML("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3031");
        if (is == null) {
            return;
        }
        final Map<String, List<String>[]> read = new HashMap<>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                private StringBuilder text = new StringBuilder();
                private String cmd, index;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Text restarts at every opening tag, so endElement sees only the text read
                    // since the latest one, which for a leaf such as Id is its own content.
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void endElement(String uri, String localName, String qName) {
                    String value = text.toString().trim();
                    if ("Cmd".equals(qName)) {
                        cmd = value;
                        // A repeated Cmd replaces the options gathered earlier for that command.
                        read.put(cmd, new List[]{new ArrayList<String>(), new ArrayList<String>()});
                    } else if ("Index".equals(qName)) {
                        // The last Index seen is paired with each following Id. Index 2 then Id
                        // "1080P" adds "1080P" to labels and "2" to values; an Id with no Index
                        // before it in the command gets the previous option's index, or null.
                        index = value;
                    } else if ("Id".equals(qName) && cmd != null) {
                        read.get(cmd)[0].add(value);
                        read.get(cmd)[1].add(index);
                    }
                }
            });
        } finally {
            // Closes the stream even when parsing throws; the exception still reaches the caller.
            is.close();
        }
        for (Map.Entry<String, List<String>[]> entry : MENU.entrySet()) {
            List<String>[] lists = entry.getValue();
            List<String>[] got = read.get(entry.getKey());
            for (int i = 0; i < 2; i++) {
                if (lists[i] != null) {
                    // Clearing before copying leaves a setting that is absent from the reply empty
                    // rather than stale.
                    lists[i].clear();
                    if (got != null) {
                        lists[i].addAll(got[i]);
                    }
                }
            }
        }
    }
}
