/*
 * Tests that pin down MsgProcess's byte conversions: little-endian integers of a given width,
 * signed and unsigned readings of the same bytes, zero-padded text encoding and lowercase hex.
 */
package com.huawei.HiAgent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.huawei.HiAgent.utils.MsgProcess;

import org.junit.Test;

public class MsgProcessTest {
    @Test
    public void convertsLittleEndian() {
        // Reads 2 bytes from offset 1: 0x34 is the low byte and 0x12 the high byte, giving 0x1234.
        assertEquals(0x1234, MsgProcess.byte2Int(new byte[] {0, 0x34, 0x12}, 1, 2));
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, MsgProcess.int2Byte(0x12345678));
        assertEquals(-1, MsgProcess.byte2Int(MsgProcess.int2Byte(-1), 0, 4));
        // int2Byte(-1) gives four 0xff bytes, which read as -1 signed and 4294967295 unsigned.
        assertEquals(4294967295L, MsgProcess.byte2UInt(MsgProcess.int2Byte(-1), 0, 4));
        byte[] ff = {(byte) 0xff, (byte) 0xff};
        assertEquals(-1, MsgProcess.byte2Short(ff, 0, 2));
        assertEquals(65535, MsgProcess.byte2UShort(ff, 0, 2));
    }

    @Test
    public void convertsTextAndHex() {
        byte[] text = MsgProcess.string2Byte("AT");
        // "AT" is padded to 4 bytes with zeros, and byte2String over all 4 bytes drops the zeros
        // again.
        assertArrayEquals(new byte[] {'A', 'T', 0, 0}, text);
        assertEquals("AT", MsgProcess.byte2String(text, 0, text.length));
        assertEquals("0aff", MsgProcess.bytesToHex(new byte[] {0x0a, (byte) 0xff}));
    }
}
