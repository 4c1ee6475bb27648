package com.dravenix.app;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Receipt printing helpers: the ESC/POS raster image of a bitmap and the separator line.
 */
public class Utils {
    /** A separator line: 32 box-drawing horizontal bars of the printer's code page 437. */
    public static final byte[] UNICODE_TEXT = new byte[32];
    static {
        java.util.Arrays.fill(UNICODE_TEXT, (byte) 0xC4);
    }

    /** GS v 0: one bit per pixel, eight pixels to a byte, set where the pixel is dark. */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D; data[1] = 0x76; data[2] = 0x30; data[3] = 0x00;
        data[4] = (byte) (bytesPerRow % 256); data[5] = (byte) (bytesPerRow / 256);
        data[6] = (byte) (height % 256); data[7] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && gray < 160) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
