/*
 * A small stand-in for the ad service's helper (com.cms), written from the app's calls.
 */
package com.cms.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class CMSHelperFunctions {

    /**
     * For example, 5 dp at 320 dpi gives 10 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
