package com.tortetec.util;

import java.text.DecimalFormat;

/**
 * Turns a byte count from the camera into a readable size.
 */
public class FormatSpace {

    /** "2147483648" gives "2 GB", "1572864" gives "1.5 MB"; text that is no number is returned as it is. */
    public static String getSpace(String bytes) {
        try {
            double size = Double.parseDouble(bytes);
            String[] units = {"B", "KB", "MB", "GB", "TB"};
            int unit = 0;
            while (size >= 1024 && unit < units.length - 1) {
                size /= 1024;
                unit++;
            }
            return new DecimalFormat("#.##").format(size) + " " + units[unit];
        } catch (NumberFormatException e) {
            return bytes;
        }
    }
}
