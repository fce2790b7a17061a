// Stand-in for the Base64 encoder the app imports as Decoder.BASE64Encoder; hands on to android.util.Base64.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

    /** Encodes with Base64.DEFAULT (lines of 76 characters, ending in a line break). */
    public String encodeBuffer(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
