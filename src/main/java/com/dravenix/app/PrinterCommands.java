/*
 * Byte sequences written as-is to the receipt printer; the alignment arrays differ only in their
 * final byte.
 */
package com.dravenix.app;

/**
 * ESC/POS commands written to the receipt printer.
 */
public class PrinterCommands {
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1B, 0x61, 0x02};
    public static final byte[] FEED_LINE = new byte[]{10};
}
