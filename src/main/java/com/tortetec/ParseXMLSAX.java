/*
 * Fetches the camera's movie-size list over HTTP and parses it with SAX into VideoInfoBeans, one
 * per Item element, in document order. A null stream from the request gives an empty list. Parse
 * and I/O errors propagate to the caller, and the stream is closed either way.
 */
package com.tortetec;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.Util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the movie sizes the camera offers (cmd 3030), one Item with Index, Size and FrameRate
 * each.
 */
public class ParseXMLSAX {
    private static final ParseXMLSAX instance = new ParseXMLSAX();

    public static ParseXMLSAX getInstance() {
        return instance;
    }

    public List<VideoInfoBean> parse() throws Exception {
        final List<VideoInfoBean> list = new ArrayList<>();
        InputStream is = HttpUtilXml.getXML("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3030");
        if (is == null) {
            return list;
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                // Holds the text of the current element. characters() may deliver it in several
                // chunks, so the chunks are appended and the buffer is cleared at each start tag.
                private StringBuilder text = new StringBuilder();
                private VideoInfoBean bean;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    text.setLength(0);
                    if ("Item".equals(qName)) {
                        bean = new VideoInfoBean();
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    String value = text.toString().trim();
                    // Index, Size or FrameRate tags outside an Item are ignored, since no bean is
                    // open.
                    if (bean == null) {
                        return;
                    }
                    if ("Index".equals(qName)) {
                        bean.setIndex(value);
                    } else if ("Size".equals(qName)) {
                        bean.setSize(value);
                    } else if ("FrameRate".equals(qName)) {
                        bean.setFrameRate(value);
                    } else if ("Item".equals(qName)) {
                        // Resetting bean makes any tags between this Item and the next fall under
                        // the null check above.
                        list.add(bean);
                        bean = null;
                    }
                }
            });
        } finally {
            is.close();
        }
        return list;
    }
}
