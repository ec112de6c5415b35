package com.telmevia.adas.utils;

import com.telmevia.adas.Constants;

/**
 * The card the recordings go to (AppUtils.ExtSDPATH) and its free space.
 */
public class SDCardUtils {

    /** The card's root, or null when there is no card. */
    public static String getInsSDCardPath() {
        return AppUtils.ExtSDPATH;
    }

    /** Free space of the card in MB; 0 without a card. */
    public static int getSDAvailableSize() {
        return (int) (MemorySpaceUtils.getSDAvailableSize() / (1024 * 1024));
    }

    /** True when the free space is at or below the reserve Constants.SURPLUS_SIZE (MB). */
    public static boolean isOverSpace() {
        return getSDAvailableSize() - Constants.SURPLUS_SIZE <= 0;
    }
}
