/*
 * Converts between little-endian byte arrays and Java numbers and strings, and provides hex and
 * bit-string formatting plus unsigned widening. In every decoder, the byte at start is the least
 * significant. Each byte is masked with 0xff so a negative byte adds its unsigned value instead of
 * sign-extending. The encoders write the same order, so each one reverses its matching decoder.
 */
package com.huawei.HiAgent.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class MsgProcess {
    public static int byte2Int(byte data[], int start, int length) {
        int value = 0;
        for (int i = start; i < start + length; i++) {
            // Example: {0x34, 0x12} gives 0x1234, which is 4660. Without the mask, 0xFF would add
            // -1 shifted.
            value += (data[i] & 0xff) << ((i - start) * 8);
        }
        return value;
    }

    public static long byte2UInt(byte data[], int start, int length) {
        // {FF,FF,FF,FF} decodes to int -1, which is widened here to 4294967295.
        return getUnsignedInt(byte2Int(data, start, length));
    }

    static String byte2String(byte value) {
        StringBuilder binary = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // value is sign-extended to int, so for a negative byte the bit 7 test still sees 128.
            // For example, 5 gives "00000101" and -128 gives "10000000".
            binary.append((((int) Math.pow(2, i) & value) > 0) ? "1" : "0");
        }
        return binary.toString();
    }

    public static byte[] int2Byte(int value) {
        byte[] buf = new byte[4];
        for (int i = 0; i < buf.length; i++) {
            // 0x01020304 becomes {04, 03, 02, 01}.
            buf[i] = (byte) ((value >> (i * 8)) & 0xff);
        }
        return buf;
    }

    public static short byte2Short(byte data[], int start, int length) {
        short value = 0;
        for (int i = start; i < start + length; i++) {
            // The compound += narrows back to short on each step, so {FF, FF} yields -1.
            // byte2UShort turns that into 65535.
            value += (data[i] & 0xff) << ((i - start) * 8);
        }
        return value;
    }

    public static int byte2UShort(byte data[], int start, int length) {
        return getUnsignedShort(byte2Short(data, start, length));
    }

    public static byte[] short2Byte(short value) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) ((value >> (i * 8)) & 0xff);
        }
        return buf;
    }

    public static long byte2Long(byte data[], int start, int length) {
        long value = 0;
        for (int i = start; i < start + length; i++) {
        	byte a = data[i];
        	LogUtil.d("" + a);
            // The cast to long comes before the shift, so bytes past the fourth are kept instead
            // of wrapping at 32 bits.
            value += (((long) (a & 0xff)) << ((i - start) * 8));
        }
        return value;
    }

    public static byte[] long2Byte(long value) {
        byte[] buf = new byte[8];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) ((value >> (i * 8)) & 0xff);
        }
        return buf;
    }

    public static String byte2String(byte data[], int start, int length) {
        byte[] buf = new byte[length];
        System.arraycopy(data, start, buf, 0, length);
        try {
            // trim() removes leading and trailing characters at or below a space, including zero
            // padding, so a NUL-padded field comes back as its text.
            return new String(buf, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("byte2String UnsupportedEncodingException");
            return null;
        }
    }

    public static byte[] string2Byte(String value) {
        byte[] temp;
        // 实例化一个byte对象，用来接收str的字节值
        temp = value.getBytes(Charset.forName("UTF-8"));
        // "AB" becomes {0x41, 0x42, 0, 0}.
        byte[] retBuf = new byte[temp.length + 2];
        byte[] temp1;
        temp1 = short2Byte((short) 0);

        System.arraycopy(temp, 0, retBuf, 0, temp.length);
        // append a 2-byte zero terminator
        System.arraycopy(temp1, 0, retBuf, temp.length, temp1.length);
        return retBuf;
    }

    public static String bytesToHex(byte[] rawData) {
        StringBuilder hex = new StringBuilder(2 * rawData.length);

        for (byte b : rawData) {
            // Each byte becomes two lowercase digits with no separator, so {0x0A, 0xFF} gives
            // "0aff".
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static Long getChrModemKey(int cvrId, short modemId, short messageId) {
        // The addition binds before the shift, so this computes ((cvrId << 16) + modemId) << 16,
        // plus messageId. Inputs 1, 2 and 3 give 0x100020003.
        return (((long) cvrId << 16) + modemId << 16) + messageId;
    }

    public static int getUnsignedByte(byte value) {
        return value & 0xff;
    }

    public static long getUnsignedInt(int value) {

        return value & 0xffffffffL;
    }

    public static int getUnsignedShort(short value) {
        return value & 0xffff;
    }

}
