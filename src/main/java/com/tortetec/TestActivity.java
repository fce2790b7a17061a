/*
 * Fetches an XML reply from a device on a background thread when the activity starts, and logs the
 * first "String" element both raw and after Base64 decoding. On the main thread it runs a
 * char-based RC4 key schedule and keystream pass. The rest of the class is a set of independent
 * RC4 and Base64 helpers: char-array RC4, where rc4_init fills a 256-entry table that rc4_crypt
 * then consumes; byte-array RC4 through initKey and RC4Base; hex and char conversions that bridge
 * string and byte forms; and an inner RC4 class that keeps its table as instance state. Apart from
 * key2, which onCreate uses, the helpers share no instance state.
 */
package com.tortetec;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tortetec.Rove.R;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.SaxService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class TestActivity extends AppCompatActivity {
    private RequestQueue queue;
    private String key2 = "YOUR_RC4_KEY";
    private String path;
    private int ram;
    private List<HashMap<String,String>> list = new ArrayList<>();
    /**
     * There are 64 symbols plus '=' at index 64, so an index of 64 picks the padding character in
     * base64_encode.
     */
    public static String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        queue = Volley.newRequestQueue(this);
        ram = (int) new Random().nextInt(100000);
        path = "http://192.168.1.254/"+"?custom=1&cmd=9999&str=87654321";
        // The network read runs off the main thread, because Android rejects network I/O on the
        // main thread. The list is filled and read only inside this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = HttpUtilXml.getXML(path);
                List<HashMap<String, String>> list2 = SaxService.readXML(inputStream, "String");
                // Inserting at index 0 puts this reply's entries at the front, so get(0) below
                // reads its first element.
                list.addAll(0,list2);
                // Stops when the reply held no matching elements, before get(0) could fail.
                if (list.isEmpty()) {
                    return;
                }
                String s = list.get(0).get("String");
                Log.e("","       "+s);
                Log.e("APP进行base64反解码后的数据", TestActivity.decryptBASE64(s));
                Log.e("APP进行RC4解密后的数据", HloveyRC4("",key2));
            }
        }).start();
        // data_ receives the key schedule, and cmp_ is a copy for rc4_crypt to scramble, so data_
        // keeps the freshly initialized table.
        char[] data_ = new char[256];
        char[] cmp_ = new char[256];
        rc4_init(data_,key2, key2.length());

        for(int i=0;i<256;i++){
        }

        for (int i=0;i<256;i++) {
            cmp_[i] = data_[i];
        }
        char bytes[] = "".toCharArray();
        // With an empty buffer, len is zero, so the loop in rc4_crypt does not run and cmp_ is
        // left unchanged.
        rc4_crypt(cmp_, bytes, bytes.length);
    }
    /**
     * Encodes len2 chars into Base64 ASCII bytes using base, and only the low 8 bits of each char
     * are used. The result holds four bytes for each started 3-byte group plus one extra slot that
     * stays zero. For example, len2 = 4 gives len = 1 with a remainder, so the array has (1+1)*4+1
     * = 9 bytes, of which the first 8 are filled.
     */
    public byte[] base64_encode(char[] s, int len2){
        int len = len2/3;
        byte[] ret = new byte[(len2%3>0?len+1:len)*4+1];
        char[] buf = new char[4];
        int si = 0, oi = 0, s0 = 0;

        while (si< len2) {
            // 每次最多读入3个字节，累加到s0中
            int i = 0;
            s0 = 0;
            for (; i < 3 && si< len2; si++, i++) {
                // Packs up to three bytes big-endian into s0. The mask with 0xff drops any high
                // bits of a char.
                s0 = s0 << 8 | s[si] & 0xff;
            }
            // a short last group is aligned as if padded with zero bytes
            s0 = s0 << ((3 - i) * 8);
            for (int j = 0; j  < 4; j++) {
                // With i bytes read, only the first i+1 sextets carry data, and later positions
                // get '@', whose code 64 selects '=' from base. For i = 1, positions j = 0 and 1
                // are encoded and j = 2 and 3 become '='.
                if (i<j) {
                    buf[j] = '@';
                }
                else
                    buf[j] = (char) ((s0>>((3-j)*6)) & 0x3F);
                ret[oi++] = (byte) base.charAt(buf[j]);
            }
        }
        return ret;


    }
    /**
     * Gives the remainder for non-negative a and positive b: a > b gives a % b, a == b gives 0,
     * and a < b returns a unchanged. For example, mod(300, 256) = 44 and mod(256, 256) = 0. A
     * negative a comes back unchanged.
     */
    private int mod(int a, int b) {
        return (a>b) ? a%b : a >= b ? 0 :  a;
    }
    /**
     * Runs the RC4 key schedule on chars. It fills data with 0..255 and repeats the key's chars
     * cyclically into t, then swaps each data[i] with data[j], where j accumulates data[i] + t[i]
     * mod 256. data must hold at least 256 entries, and it ends as a permutation of 0..255 because
     * entries are only swapped.
     */
    public void  rc4_init(char data[], String key, int key_len ){
        // 下面是逐步增1，各个值是基于实际的key的ascii码偏移
        char t[] = new  char [ 256 ];
        int i, j;

        for (i = 0; i < 256 ; i++) {
            data[i] = ( char ) i;
            t[i] = key.charAt(mod(i, key_len));
        }

        for (i = 0, j = 0; i < 256 ; i++) {
            j = mod(j + data[i] + t[i], 256);

            char tmp = data[i];
            data[i] = data[j];
            data[j] = tmp;
        }
    }
    /**
     * XORs the first len chars of buf in place with the RC4 keystream and permutes data as it
     * goes, so the caller's table is consumed. A second run needs a fresh copy of the initialized
     * table. Encryption and decryption are the same call.
     */
    public void rc4_crypt(char[] data, char[] buf, int len){
        int i = 0;
        int j = 0;
        int k;

        for (k=0; k<len;k++) {
            i++;
            // i runs 1..255 and wraps to 0 after 255.
            i= mod(i,256);
            j = j + data[i];
            j = mod(j,256);

            char tmp = data[i];
            data[i] = data[j];
            data[j] = tmp;
            // The sum of two table entries is at most 510 and is reduced into 0..255 to pick the
            // keystream value.
            int  data_i = (data[i] + data[j]) ;

            data_i= mod( data_i, 256);
            int b = data[data_i];
            buf[k] = (char) (b ^ (int) buf[k]);
        }

    }
    // 解密方法
    public static String decry_RC4(byte[] data, String key) {
        // Decrypts byte input with RC4Base, and asString then widens each result byte to one char.
        if (data == null || key == null) {
            return null;
        }
        return asString(RC4Base(data, key));
    }

    public static String decry_RC4(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // The string must be hex, two digits per byte, as encry_RC4_string produces. The plaintext
        // bytes are decoded with the platform default charset.
        return new String(RC4Base(HexString2Bytes(data), key));
    }

    // 加密方法

    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // getBytes uses the platform default charset, so non-ASCII text becomes multi-byte
        // sequences before encryption.
        byte b_data[] = data.getBytes();
        return RC4Base(b_data, key);
    }

    public static String encry_RC4_string(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // asString widens bytes with sign extension and toHexString masks each char back with
        // 0xff, so each byte becomes two lowercase hex digits. For example, 0x0A becomes "0a" and
        // 0xF3 becomes "f3".
        return toHexString(asString(encry_RC4_byte(data, key)));
    }



    // 二进制转字符串
    private static String asString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length);
        for (int i = 0; i < buf.length; i++) {
            strbuf.append((char) buf[i]);
        }
        return strbuf.toString();
    }

    /**
     * Builds a new 256-byte RC4 state on each call. index1 walks the key bytes cyclically while
     * index2 accumulates state and key values mod 256. An empty key returns null.
     */
    private static byte[] initKey(String aKey) {
        byte[] b_key = aKey.getBytes();
        byte state[] = new byte[256];

        int i = 0, index1 = 0, index2 = 0;
        for (i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        if (b_key == null || b_key.length == 0) {
            return null;
        }
        for (i = 0; i < 256; i++) {
            // The & 0xff reads the signed bytes as 0..255, which keeps the sum non-negative.
            index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;

            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % b_key.length;
        }
        return state;
    }

    private static String toHexString(String arg) {
        String result = "";
        int max = arg.length();
        for (int i = 0; i < max; i++) {
            char ch = arg.charAt(i);
            // Masks each char to its low byte and left-pads one-digit results, so each char yields
            // exactly two hex digits. For example, a value of 5 gives "05".
            String res = Integer.toHexString(ch & 0xff);
            res = (res.length() == 1) ? '0' + res : res;
            result += res;
        }
        return result;
    }

    private static byte[] HexString2Bytes(String src) {
        // An odd-length string loses its last digit, because len rounds down.
        int len = src.length() / 2;
        byte[] ret = new byte[len];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < len; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    private static byte uniteBytes(byte src0, byte src1) {
        // Combines the two digits as the high nibble XOR the low nibble. For "a3", 10 << 4 = 160
        // and 160 ^ 3 = 163, the byte 0xA3.
        char _b0 = (char) Character.digit(src0, 16);
        _b0 = (char) (_b0 << 4);
        char _b1 = (char) Character.digit(src1, 16);
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    private static byte[] RC4Base(byte[] input, String mKkey) {
        // A fresh state on each call makes every call independent, so the same key always gives
        // the same keystream.
        byte[] key = initKey(mKkey);
        byte[] result = new byte[input.length];
        int x = 0;
        int y = 0;
        for (int i = 0; i < input.length; i++) {
            x = (x + 1) & 0xff;
            y = ((key[x] & 0xff) + y) & 0xff;
            byte tmp = key[x];
            key[x] = key[y];
            key[y] = tmp;
            int xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
            result[i] = (byte) (input[i] ^ key[xorIndex]);
        }
        return result;
    }

    public class RC4 {

        /**
         * Accepts keys of 1 to 256 bytes and runs the key schedule into S, with T holding the key
         * repeated out to 256 bytes. S and T already exist when this body runs, because field
         * initializers execute first.
         */
        public RC4(byte[] key) throws Exception {
            if (key.length < 1 || key.length > 256) {
                throw new Exception("key must be between 1 and 256 bytes");
            } else {
                keylen = key.length;
                for (int i = 0; i < 256; i++) {
                    S[i] = (byte) i;
                    T[i] = key[(i % keylen)];
                }
                int j = 0;
                for (int i = 0; i < 256; i++) {
                    j = (j + (S[i] & 0xff) + (T[i] & 0xff)) % 256;
                    byte tmp = S[j];
                    S[j] = S[i];
                    S[i] = tmp;
                }
            }
        }

        /**
         * i and j restart at 0 on each call, but S keeps the swaps from earlier calls, so each
         * call begins from the table the previous one left behind. decrypt shares this state.
         */
        public byte[] encrypt(byte[] plaintext) {
            byte[] ciphertext = new byte[plaintext.length];

            int i = 0;
            int j = 0;
            for (int k = 0; k < plaintext.length; k++) {
                i = (i + 1) % 256;
                j = (j + (S[i] & 0xff)) % 256;
                byte tmp = S[j];
                S[j] = S[i];
                S[i] = tmp;
                int t = ((S[i] & 0xff) + (S[j] & 0xff)) % 256;
                ciphertext[k] = ((byte) (plaintext[k] ^ S[t]));
            }

            return ciphertext;
        }

        public byte[] decrypt(byte[] ciphertext) {
            // RC4 is a symmetric XOR, so decrypting reuses encrypt.
            return encrypt(ciphertext);
        }

        private byte[] S = new byte[256];
        private byte[] T = new byte[256];
        private int keylen;
    }




    /**
     * Runs char-based RC4 in one pass: a key schedule into s2 from the key's chars, then an XOR of
     * each char of data with the keystream. Keystream values are 0..255, so chars of data above
     * 255 keep their high bits.
     */
    static String RC4(String key, String data) {
        String s = "";
        char[] k = new char[256];
        char[] s2 = new char[256];
        for(int i=0;i<256;i++){
            k[i]= key.charAt(i%key.length());
            s2[i] = (char)(i);
        }

        for(int i=0,j=0;i<256;i++){
            j = (j+s2[i]+k[i])&0xFF;

            char t = s2[i];
            s2[i] = s2[j];
            s2[j] = t;
        }



        for(int x=0,y=0,m=0;m<data.length();m++){
            x=(x+1)&0xFF;
            char  kk = s2[x];
            y=(y+kk)&0xFF;
            // k1 is taken before the swap, but the swap only exchanges s2[x] and s2[y], so their
            // sum is the same afterwards.
            int k1 = (s2[y]+kk)&0xFF;
            s2[x]=s2[y];
            s2[y]=kk;

            try {
                char[] r = new char[1];
                r[0] = (char)( (int) s2[k1] ^ (int) data.charAt(m));
                s += new String(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Performs the same char-based RC4 as RC4(key, data), with the arguments reversed and % 256
     * where RC4 uses & 0xFF. The two agree for the non-negative values used here. toCharArray
     * gives a new array, so aInput itself is not changed.
     */
    public  String HloveyRC4(String aInput, String aKey) {


        char[] aryInput = aInput.toCharArray();
        char[] aryKey = new char[256];
        char[] s = new char[256];
        for (int ii = 0; ii < 256; ii++) {
            s[ii] =(char) ii;
            aryKey[ii] = aKey.charAt(ii % aKey.length());
        }
        int j=0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + aryKey[i]) % 256;

            char tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }



        for (int x = 0, y = 0, i2 = 0; i2 < aryInput.length; i2++) {
            x = (x + 1) % 256;
            y = (y + s[x]) % 256;
            char tmp = s[x];
            s[x] = s[y];
            s[y] = tmp;
            int t1 = (s[x]+ s[y]) % 256;
            aryInput[i2] ^= s[t1];
        }
        return  String.valueOf(aryInput);
    }

    public static String decryptBASE64(String key) {
        try {
            // The decoded bytes are read as GBK text. On IOException the trace is printed and null
            // is returned.
            byte[] bt = new BASE64Decoder().decodeBuffer(key);
            String s = new String(bt, "GBK");
            return s;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptBASE64(String key) {
        byte[] bt = key.getBytes();
        String s = new BASE64Encoder().encodeBuffer(bt);
        return s;

    }
}
