// Stand-in for com.hdos.usbdevice.publicSecurityIDCardLib, the vendor library of the HDOS USB
// ID-card reader (not served). It reports a ready reader with no card on it: the SAM status is
// 0x90 (ready), searching for a card answers 0x80 (no card) and a read fails. The photo conversion
// (a 24-bit BMP to ARGB pixels) is real.
package com.hdos.usbdevice;

import android.content.Context;

public class publicSecurityIDCardLib {

    private static final int SAM_OK = 0x90;
    private static final int NO_CARD = 0x80;

    public publicSecurityIDCardLib(Context context) {
    }

    public int getSAMStatus() {
        return SAM_OK;
    }

    public int getStartFindIDCard() {
        return NO_CARD;
    }

    /** Reads the card into info (text fields) and bmp (photo); returns 0 on success. */
    public int PICC_Reader_ForeignerIDCard(String[] info, byte[] bmp, String packageName) {
        return NO_CARD;
    }

    /** Converts a bottom-up 24-bit BMP file to ARGB pixels, top row first. */
    public int[] convertByteToColor(byte[] bmp) {
        int offset = le32(bmp, 10);
        int width = le32(bmp, 18);
        int height = Math.abs(le32(bmp, 22));
        int stride = (width * 3 + 3) & ~3;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = offset + (height - 1 - y) * stride;
            for (int x = 0; x < width; x++) {
                int p = row + x * 3;
                int b = bmp[p] & 0xff;
                int g = bmp[p + 1] & 0xff;
                int r = bmp[p + 2] & 0xff;
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return pixels;
    }

    public void closeDevice() {
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
