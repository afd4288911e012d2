/*
 * Holds a fixed table of integer attribute identifiers in one public static array, filled once by
 * the static initializer.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

public final class StickerStyleable {
    public static final int[] attributeIds;

    static {
        attributeIds = new int[]{2130969108, 2130969111, 2130969109, 2130969110, 2130969353, 2130969356, 2130969354,
                2130969355, 2130969468, 2130968658, 2130969524, 2130969523, 2130969521, 2130969522};
    }
}
