/*
 * Application subclass that, at process start, measures the screen into static fields, starts the
 * CMS with two YES/NO switches read from string resources, and loads fonts. Its static isBack and
 * shouldLock flags are shared with activities, which use them to decide when the lock screen
 * appears.
 */
package com.renmelix.diary;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cms.CMSMain;
import com.renmelix.diary.utils.Constants;

import rose.goldiary.R;

public class UIApplication extends MultiDexApplication {

    public static double screenInches;
    public static double inches;
    public static float scale;
    public static float WIDTH, HEIGHT;
    public static boolean isBack = false;
    public static boolean shouldLock = false;


    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(getApplicationContext());
        // Each switch is on when its resource equals "YES", ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
        Constants.getInstance().loadFonts(getApplicationContext());


    }



    public static double getScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width=dm.widthPixels;
        int height=dm.heightPixels;
        double x = Math.pow(width/(double)dm.densityDpi,2);
        double y = Math.pow(height/(double)dm.densityDpi,2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Diagonal in inches from resource metrics. For example, 1080×1920 at 480 dpi gives
        // sqrt(1166400 + 3686400) / 480 ≈ 4.59, so scale stays at density.
        inches = Math.sqrt(metrics.widthPixels*metrics.widthPixels + metrics.heightPixels*metrics.heightPixels)/metrics.densityDpi;
        scale = metrics.density;

        // Diagonals above 9 inches double the scale, and those above 6 up to 9 multiply it by 1.5.
        if(inches > 9.0){
            scale*=2;

        }else if(inches > 6.0){
            scale*=1.5;

        }
        Display display = wm.getDefaultDisplay();
        WIDTH = (float) display.getWidth();
        HEIGHT = (float) display.getHeight();


        // The returned diagonal comes from the default display's metrics, separate from the inches
        // field.
        return Math.sqrt(x+y);
    }


}
