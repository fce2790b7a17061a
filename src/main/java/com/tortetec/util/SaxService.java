/*
 * Parses an XML stream with SAX and collects the trimmed text of each element with one given name,
 * one single-key map per element, in document order. A parse error is printed and the maps
 * completed before it are returned. A non-null stream is closed in every case.
 */
package com.tortetec.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the camera's XML replies with SAX.
 */
public class SaxService {

    /**
     * Returns one map per element named tagName, holding its text under the key tagName, in
     * document order; an empty list when the stream is null or not XML.
     */
    public static List<HashMap<String, String>> readXML(InputStream is, final String tagName) {
        final List<HashMap<String, String>> list = new ArrayList<>();
        if (is == null) {
            return list;
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                // Non-null only while inside a matching element; it gathers every character chunk,
                // since SAX may split one text node over several calls.
                private StringBuilder text;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (tagName.equals(qName)) {
                        text = new StringBuilder();
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (text != null) {
                        text.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (tagName.equals(qName) && text != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(tagName, text.toString().trim());
                        list.add(map);
                        // Cleared so characters after the closing tag are not gathered.
                        text = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing here, not in the handler, covers both a finished parse and one that
                // threw.
                is.close();
            } catch (Exception e) {
            }
        }
        return list;
    }
}
