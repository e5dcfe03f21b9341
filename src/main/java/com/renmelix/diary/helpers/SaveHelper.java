/*
 * Writes bitmaps as JPEG files into a folder named after the app's label under external storage,
 * then has the media scanner index the last one. Each save first checks WRITE_EXTERNAL_STORAGE;
 * when it is missing, the request goes out with REQUEST_EXTERNAL_STORAGE_CODE and the write waits
 * until the host activity passes its result to onRequestPermissionsResult, which reuses the
 * bitmaps stored by that save. The write runs in InitTask off the main thread through saveImage
 * and AndroidFileIO, and an optional ISaveHelperInterface listener hears saveStart, saveFinish or
 * saveFailed. saveInCache is separate and writes one image synchronously into the app's cache
 * folder.
 */
package com.renmelix.diary.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rose.goldiary.R;

public class SaveHelper {
    Activity mActivity;
    /**
     * The list given to the latest save call; a permission grant that arrives later saves this
     * list, and each InitTask takes the reference when it is created.
     */
    ArrayList<Bitmap> bitmaps;
    /**
     * Optional listener; while it is null, saves still run but report nothing.
     */
    ISaveHelperInterface mISaveHelperInterface;
    /**
     * Read by saveImage on the worker thread each time it names a file, so like name it takes
     * effect only when set before save is called.
     */
    public String prefix;
    private static final String TAG = "PROBA";


    /**
     * Variable for saving image as name
     */
    String name;

    /**
     * The activity doubles as the listener only when it implements ISaveHelperInterface; otherwise
     * no callbacks are made until setISaveHelperInterface is called.
     */
    public SaveHelper(Activity activity) {
        this.mActivity = activity;
        if (activity instanceof ISaveHelperInterface)
            setISaveHelperInterface((ISaveHelperInterface) activity);
    }

    public SaveHelper(Activity activity, Bitmap bitmap) {
        this.mActivity = activity;
        if (activity instanceof ISaveHelperInterface)
            setISaveHelperInterface((ISaveHelperInterface) activity);
        // Saving starts inside the constructor, so the listener is assigned first; onPreExecute
        // reads it synchronously to report saveStart.
        save(bitmap);
    }

    public SaveHelper(Activity activity, ArrayList<Bitmap> bitmaps) {
        this.mActivity = activity;
        if (activity instanceof ISaveHelperInterface)
            setISaveHelperInterface((ISaveHelperInterface) activity);
        save(bitmaps);
    }

    /**
     * ISaveHelperInterface instead of -> Activity must implement ISaveHelperInterface
     */
    public SaveHelper(Activity activity, ISaveHelperInterface listener) {
        this.mActivity = activity;
        setISaveHelperInterface(listener);
    }

    public SaveHelper(Activity activity, ISaveHelperInterface listener, Bitmap bitmap) {
        this.mActivity = activity;
        setISaveHelperInterface(listener);
        save(bitmap);
    }

    public SaveHelper(Activity activity, ISaveHelperInterface listener, ArrayList<Bitmap> bitmaps) {
        this.mActivity = activity;
        setISaveHelperInterface(listener);
        save(bitmaps);
    }

    public SaveHelper(Activity activity, String imageNamePrefix, ISaveHelperInterface listener) {
        this.mActivity = activity;
        setImageNamePrefix(imageNamePrefix);
        setISaveHelperInterface(listener);
    }

    public SaveHelper(Activity activity, String imageNamePrefix, ISaveHelperInterface listener, Bitmap bitmap) {
        this.mActivity = activity;
        setImageNamePrefix(imageNamePrefix);
        // Prefix and listener are assigned before save because save may start the task at once,
        // and the task reads both.
        setISaveHelperInterface(listener);
        save(bitmap);
    }

    public SaveHelper(Activity activity, String imageNamePrefix, ISaveHelperInterface listener, ArrayList<Bitmap> bitmaps) {
        this.mActivity = activity;
        setImageNamePrefix(imageNamePrefix);
        setISaveHelperInterface(listener);
        save(bitmaps);
    }

    public void setImageNamePrefix(String imageNamePrefix) {
        prefix = imageNamePrefix;
    }

    /**
     * A null bitmap fails at once through saveFailed without asking for permission. Otherwise the
     * bitmap is wrapped in a fresh one-item list. When permission is missing, this call only
     * requests it, and nothing is written until onRequestPermissionsResult sees the grant.
     */
    public void save(Bitmap bitmap) {
        bitmaps = new ArrayList<>();
        if (bitmap != null) {
            bitmaps.add(bitmap);
            if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE_CODE);
            } else {
                saveAs();
            }
        } else {
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveFailed();
        }
    }

    /**
     * The caller's list is kept as given. Only null is rejected: an empty list still starts the
     * task, and saveImage then writes nothing and returns the folder itself. That folder is not a
     * file, so the listener gets saveFinish with a null path.
     */
    public void save(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        if (this.bitmaps != null) {
            if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE_CODE);
            } else {
                saveAs();
            }
        } else {
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveFailed();
        }
    }

    /**
     * Returns the name of the file written in the cache folder, or "" when writing throws.
     */
    public String saveInCache(Activity activity, Bitmap bitmap) {
        // Works on the calling thread without the storage permission and without the listener,
        // writing JPEG at quality 80 as saveImage does; a null bitmap throws inside the try, so
        // the result is then "".
        String imgName = "";
        FileOutputStream outputStream = null;
        try {
            imgName = System.currentTimeMillis() + ".jpg";
            File imageFile = new File(activity.getCacheDir(), imgName);
            outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            imgName = "";
        } finally {
            if (outputStream != null)
                try { outputStream.close(); } catch (IOException e) { }
        }
        return imgName;
    }

    /**
     * Tags both the storage permission request and the settings screen launched after a permanent
     * denial; onRequestPermissionsResult acts only on results carrying this code.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * The host activity has to forward its own onRequestPermissionsResult here, since the request
     * was made through it. Only the first result is read, and an empty result array, as when the
     * request is interrupted, does nothing and reports nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // Resumes the save that asked for permission, using the bitmaps field that
                    // save stored.
                    saveAs();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // True when the user has denied before without choosing not to be asked again,
                    // so the dialog can simply repeat the request; otherwise the only way back is
                    // the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.permission_denied));
                        builder.setMessage(mActivity.getString(R.string.permission_storage));
                        builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.permission_denied));
                        builder.setMessage(mActivity.getString(R.string.no_storage_permission));
                        builder.setPositiveButton(mActivity.getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                                intent.setData(uri);
                                mActivity.startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                    // saveFailed is sent as soon as the dialog is shown, before the user answers
                    // it; if the repeated request is then granted, the same listener also receives
                    // saveStart and saveFinish.
                    if (mISaveHelperInterface != null)
                        mISaveHelperInterface.saveFailed();
                }
            }
        }
    }

    public interface ISaveHelperInterface {
        void saveStart();

        /**
         * path is the absolute path of the saved file, or null when that file does not exist.
         */
        void saveFinish(String path);

        void saveFailed();
    }

    public void setISaveHelperInterface(ISaveHelperInterface listener) {
        this.mISaveHelperInterface = listener;
    }

    private void saveAs() {
        // From Honeycomb on, plain execute can run tasks one at a time on a shared serial
        // executor, so the thread pool is chosen to let saves run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            new InitTask().execute((Void) null);
        }
    }

    /**
     * Fixed file name for the next write, extension included, for example "card.jpg"; it takes
     * priority over prefix.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Runs on the InitTask worker thread. Names are: "<millis>.share.jpg" when withSize is set;
     * else name if set, with the index before its extension from the second bitmap on (card.jpg,
     * card1.jpg); else prefix plus index; else "<millis>.jpg". For example, prefix "page" with
     * three bitmaps gives page0.jpg, page1.jpg and page2.jpg. The file returned is the last name
     * used, or null when a write fails, and fileName stays "" for an empty list.
     */
    public File saveImage(boolean withSize, ArrayList<Bitmap> bitmaps) {
        Log.d(TAG, "START -> " + System.currentTimeMillis());
        // Creating AndroidFileIO also creates the target folder when it is missing, so every save
        // checks the folder again.
        FileIO fileIO = new AndroidFileIO(mActivity);
        String fileName = "";
        OutputStream outputStream = null;
        try {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                // withSize ignores name and prefix; InitTask always passes false.
                if (withSize) {
                    fileName = System.currentTimeMillis() + ".share.jpg";
                } else {
                    if (name != null && !name.equals(""))
                        fileName = i == 0 ? name : name.replaceFirst("(\\.[^.]*)?$", i + "$1");
                    else {
                        if (prefix != null && !prefix.equals("")) {
                            fileName = prefix + String.valueOf(i) + ".jpg";
                        } else {
                            fileName = System.currentTimeMillis() + ".jpg";
                        }

                    }
                }
                // An IOException stops the loop and fails the save. Files already written stay on
                // disk.
                outputStream = fileIO.writeFile(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
            }
            // Only the last file written reaches the media scanner; earlier files of the same list
            // are not announced to it.
            new SingleMediaScanner(mActivity, fileIO.returnFile(fileName));
            Log.d(TAG, "END -> " + System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null)
                try { outputStream.close(); } catch (IOException e) { }
        }
        return fileIO.returnFile(fileName);
    }

    /**
     * Connecting and scanning are asynchronous, so the constructor returns before the file is
     * indexed, and the connection is closed once the scan completes.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mediaScanner;
        private File file;

        public SingleMediaScanner(Context context, File f) {
            file = f;
            mediaScanner = new MediaScannerConnection(context, this);
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner work out the type from the file itself.
            mediaScanner.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }
    }

    public class AndroidFileIO implements FileIO {
        AssetManager assets;
        public String externalStoragePath;

        /**
         * The base path ends with a separator, so file names are appended directly: a label
         * "Diary" gives a path ending in Diary/page0.jpg.
         */
        public AndroidFileIO(Context context) {
            assets = context.getAssets();
            File myDir;
            externalStoragePath = Environment.getExternalStorageDirectory()
                    .toString() + File.separator + getApplicationName(context) + File.separator;
            myDir = new File(Environment.getExternalStorageDirectory(), getApplicationName(context));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
        }

        /**
         * Reads the label through its string resource ID, so the folder name follows the label as
         * resolved for the current locale.
         */
        public String getApplicationName(Context context) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            return context.getString(stringId);
        }

        @Override
        public boolean fileExsist(String files) {
            File file = new File(externalStoragePath + files);
            return file.exists();
        }

        @Override
        public File returnFile(String file) {
            return new File(externalStoragePath + file);
        }

        @Override
        public InputStream readAsset(String fileName) throws IOException {
            // Reads from the packaged assets, not from the external folder the other methods use.
            return assets.open(fileName);
        }

        @Override
        public InputStream readFile(String fileName) throws IOException {
            return new FileInputStream(externalStoragePath + fileName);
        }

        @Override
        public OutputStream writeFile(String fileName) throws IOException {
            return new FileOutputStream(externalStoragePath + fileName);
        }

    }

    /**
     * File access keyed by names relative to one base location; AndroidFileIO resolves them
     * against its external folder.
     */
    public interface FileIO {
        boolean fileExsist(String files);

        InputStream readAsset(String fileName) throws IOException;

        InputStream readFile(String fileName) throws IOException;

        OutputStream writeFile(String fileName) throws IOException;

        File returnFile(String file);
    }

    /**
     * onPreExecute runs on the calling thread, doInBackground on a worker, and onPostExecute on
     * the main thread. path stays null unless a file stands at the saved name afterwards; a failed
     * write reports saveFailed.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set only in doInBackground and read in onPostExecute, which the task framework runs
         * afterwards.
         */
        String path;
        // The list of the save that started this task, so a later save does not replace it.
        ArrayList<Bitmap> bitmaps = SaveHelper.this.bitmaps;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Success needs only a non-null result; the returned path may be a folder, in which
            // case path stays null but the save still counts as finished.
            File f = saveImage(false, bitmaps);
            if (f != null && f.isFile())
                path = f.getAbsolutePath();
            return f != null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveStart();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (mISaveHelperInterface != null) {
                if (aBoolean)
                    mISaveHelperInterface.saveFinish(path);
                else
                    mISaveHelperInterface.saveFailed();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task reports saveFailed here, because onPostExecute does not run after
            // cancellation.
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveFailed();
        }
    }
}
