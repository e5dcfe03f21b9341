package com.renmelix.diary.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renmelix.diary.UIApplication;

import java.io.File;
import java.io.FileOutputStream;

import rose.goldiary.R;

/**
 * Shares one bitmap as an image file through the app's FileProvider, either to one app by package
 * name or through the system chooser. The result goes to the activity given in initShareManager,
 * which must implement IShareTaskStatus; a started share ends when the activity calls onResume.
 */
public class ShareManager {

    private static final String IMAGE_NAME = "share_image.png";
    private static ShareManager instance;

    Activity mActivity;
    Bitmap bitmap;
    String subject, text, link;
    IShareTaskStatus mIShareTaskStatus;
    boolean sharing;

    public static ShareManager getInstance() {
        if (instance == null)
            instance = new ShareManager();
        return instance;
    }

    /**
     * subject, text and link are sent as they are given, next to the image.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String subject, String text, String link) {
        this.mActivity = activity;
        this.bitmap = bitmap;
        this.subject = subject;
        this.text = text;
        this.link = link;
        this.sharing = false;
        mIShareTaskStatus = activity instanceof IShareTaskStatus ? (IShareTaskStatus) activity : null;
    }

    /**
     * Sends the image to the app with this package name; an app that is not installed is reported
     * as a failure that names it.
     */
    public void shareViaSocialNetworks(String packageName) {
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            finish(false, "The app " + packageName + " is not installed.");
            return;
        }
        Intent intent = createShareIntent();
        if (intent != null) {
            intent.setPackage(packageName);
            start(intent);
        }
    }

    /**
     * Sends the image through the system's chooser.
     */
    public void shareViaSocialNetworks() {
        Intent intent = createShareIntent();
        if (intent != null)
            start(Intent.createChooser(intent, mActivity.getString(R.string.share_title_text)));
    }

    /**
     * Called when the sharing activity is shown again; a share started before counts as done.
     */
    public void onResume() {
        if (sharing)
            finish(true, "");
    }

    /**
     * Writes the bitmap into the cache folder and returns an ACTION_SEND intent with its content
     * uri, or null after reporting a failure.
     */
    private Intent createShareIntent() {
        Uri uri;
        try {
            File imageFile = new File(mActivity.getCacheDir(), IMAGE_NAME);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            finish(false, "The image could not be created.");
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, (text + " " + link).trim());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The return from the other app is in-app navigation, so isBack keeps the lock screen away and
     * makes the activity call onResume.
     */
    private void start(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            finish(false, "No app can share the image.");
            return;
        }
        sharing = true;
        UIApplication.isBack = true;
    }

    private void finish(boolean isSuccessful, String error) {
        sharing = false;
        IShareTaskStatus listener = mIShareTaskStatus;
        mActivity = null;
        bitmap = null;
        mIShareTaskStatus = null;
        if (listener != null)
            listener.onShareTaskFinished(isSuccessful, error);
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isSuccessful, String error);
    }
}
