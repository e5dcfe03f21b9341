/*
 * Holds one lazily created shared instance whose typeface getters return null until loadFonts has
 * run, so loadFonts must come before any getter. The privacy link is opened by a static method
 * that needs no instance.
 */
package com.renmelix.diary.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;

import rose.goldiary.R;

/**
 * The two typefaces every screen sets (platform faces, as the app ships no font file) and the
 * privacy policy link.
 */
public class Constants {

    private static Constants instance;
    private Typeface font1Light;
    private Typeface font2Regular;

    /**
     * Synchronized, so two threads asking at the same moment still get the same single instance.
     */
    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public void loadFonts(Context context) {
        font1Light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        font2Regular = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getFont1Light() {
        return font1Light;
    }

    public Typeface getFont2Regular() {
        return font2Regular;
    }

    /**
     * Opens the link from string resources with ACTION_VIEW; when no app can handle it, the
     * exception is swallowed and nothing happens.
     */
    public static void onPrivacyPolicyClicked(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacyPolicyUrl))));
        } catch (ActivityNotFoundException e) {
        }
    }
}
