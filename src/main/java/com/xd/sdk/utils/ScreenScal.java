package com.xd.sdk.utils;

import com.xd.sdk.BaseApplication;

/**
 * dip to pixel conversion with the density of BaseApplication.getContext().
 */
public class ScreenScal {

    private static float getDensity() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dip2px(float dip) {
        return (int) (dip * getDensity() + 0.5f);
    }

    public static float dip2pxF(float dip) {
        return dip * getDensity();
    }
}
