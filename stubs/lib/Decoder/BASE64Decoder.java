// Stand-in for the Base64 decoder the app imports as Decoder.BASE64Decoder; hands on to android.util.Base64.
package Decoder;

import android.util.Base64;

import java.io.IOException;

public class BASE64Decoder {

    /** Decodes Base64 text (line breaks allowed); bad input is reported as IOException, which the callers catch. */
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
