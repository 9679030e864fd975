package com.fenvonor.tools.awt.screen.edid;

/** Builds 128-byte EDID blocks for the tests. */
public class EdidBytes {

    private static void text(byte[] b, int offset, int tag, String text) {
        b[offset + 3] = (byte) tag;
        byte[] t = (text + "\n             ").substring(0, 13).getBytes();
        System.arraycopy(t, 0, b, offset + 5, 13);
    }

    /** Monitor "DEL" 0x4321, serial 0x01020304, 2.2 gamma, with a timing, name, serial and range descriptor. */
    public static byte[] create(String name, String serial, boolean digital) {
        byte[] b = new byte[128];
        for (int i = 1; i < 7; i++) {
            b[i] = (byte) 0xFF;
        }
        b[8] = 0x10; // D E L
        b[9] = (byte) 0xAC;
        b[10] = 0x21; // product 0x4321, low byte first
        b[11] = 0x43;
        b[12] = 0x04; // serial 0x01020304
        b[13] = 0x03;
        b[14] = 0x02;
        b[15] = 0x01;
        b[16] = 12; // week
        b[17] = 20; // 2010
        b[18] = 1;
        b[19] = 3;
        b[20] = (byte) (digital ? 0x81 : 0x0E);
        b[21] = 52; // cm
        b[22] = 32;
        b[23] = 120; // gamma 2.2
        b[24] = (byte) 0xEA;
        // chroma: red 0.640/0.330, white 0.3125/0.329
        b[25] = (byte) 0x40; // red x low bits 01
        b[27] = (byte) 163; // red x high: (163 << 2 | 1) / 1024 = 0.6377
        b[28] = (byte) 84;
        b[33] = (byte) 80; // white x: 320 / 1024 = 0.3125
        b[35] = 0x21; // 640x480@60, 800x600@60
        b[36] = 0x08; // 1024x768@60
        for (int i = 38; i < 54; i += 2) {
            b[i] = 1;
            b[i + 1] = 1;
        }
        b[38] = (byte) 0x81; // 1280x1024@60 (5:4)
        b[39] = (byte) 0x80;
        b[40] = (byte) 0xD1; // 1920x1080@60 (16:9)
        b[41] = (byte) 0xC0;
        // detailed timing with an image size of 518 x 324 mm
        b[54] = 0x02;
        b[55] = 0x3A;
        b[66] = (byte) (518 & 0xFF);
        b[67] = (byte) (324 & 0xFF);
        b[68] = (byte) (((518 >> 8) << 4) | (324 >> 8));
        text(b, 72, 0xFC, name);
        text(b, 90, 0xFF, serial);
        b[108 + 3] = (byte) 0xFD;
        b[108 + 5] = 56;
        b[108 + 6] = 76;
        b[108 + 7] = 30;
        b[108 + 8] = 83;
        b[108 + 9] = 17;
        int sum = 0;
        for (int i = 0; i < 127; i++) {
            sum += b[i] & 0xFF;
        }
        b[127] = (byte) (256 - sum % 256);
        return b;
    }
}
