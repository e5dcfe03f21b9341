package com.gallery.views;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Small replacement for the photo-picker library's grid view, written from the app's calls.
 * GALLERY_WITH_IMAGES shows the image files on the device's storage, newest first (scanned off the
 * main thread); CUSTOM_IMAGES shows the paths handed in, each Photo's id being its index there.
 * The ad service stand-in gives no native ads, so the grid holds none.
 */
public class CustomPickPhotoView extends RecyclerView {

    public enum TYPE {GALLERY_WITH_IMAGES, CUSTOM_IMAGES}

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();

        void dataReady();
    }

    private TYPE type;
    private ArrayList<String> paths;
    private ThumbPhotoAdapter adapter;
    private IProgressSetter progressSetter;
    // Raised by every load and by stop, so a scan finishing behind a newer one is dropped.
    private int loads;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * pickMode, flag and the four int options are taken as the callers pass them; no caller shows
     * what they are for, so nothing uses them. The hosting activity is the listener.
     */
    public void setup(TYPE type, ArrayList<String> paths, int itemLayout, int columns, int pickMode, int maxPick,
                      boolean flag, int option1, int selectionRes, int option2, int option3, int option4) {
        this.type = type;
        this.paths = paths;
        adapter = new ThumbPhotoAdapter(getContext(), itemLayout, maxPick, selectionRes);
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        setAdapter(adapter);
        refreshAll();
    }

    /**
     * Drawable ids shown as the first tiles; a tap reports the element's index.
     */
    public void insertCustomElements(ArrayList<Object> elements) {
        adapter.setCustomElements(elements);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        // The ad service stand-in has no native ads to style.
    }

    /**
     * Reloads the photos; does nothing before setup.
     */
    public void refreshAll() {
        if (adapter == null)
            return;
        final int load = ++loads;
        if (progressSetter != null)
            progressSetter.startProgressBar();
        if (type == TYPE.CUSTOM_IMAGES) {
            ArrayList<Photo> photos = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++)
                photos.add(new Photo(i, paths.get(i)));
            showPhotos(photos);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> files = new ArrayList<>();
                findImages(Environment.getExternalStorageDirectory(), files);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                final ArrayList<Photo> photos = new ArrayList<>();
                for (int i = 0; i < files.size(); i++)
                    photos.add(new Photo(i, files.get(i).getAbsolutePath()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loads)
                            showPhotos(photos);
                    }
                });
            }
        }).start();
    }

    private void showPhotos(ArrayList<Photo> photos) {
        adapter.setPhotos(photos);
        if (progressSetter != null) {
            progressSetter.stopProgressBar();
            progressSetter.dataReady();
        }
    }

    /**
     * Image files under dir, skipping hidden files and folders.
     */
    private static void findImages(File dir, ArrayList<File> found) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.startsWith("."))
                continue;
            if (f.isDirectory())
                findImages(f, found);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))
                found.add(f);
        }
    }

    /**
     * Marks the photo with that path as selected.
     */
    public void select(String path) {
        adapter.select(path);
    }

    /**
     * Drops a scan still running; called when the hosting screen finishes.
     */
    public void stop() {
        loads++;
    }

    public void refreshNativeAds(boolean show, String actionID) {
        // The ad service stand-in has no native ads to place in the grid.
    }

    public void onNativeClick(String actionID) {
        // No native ad is shown, so there is nothing to answer.
    }
}
