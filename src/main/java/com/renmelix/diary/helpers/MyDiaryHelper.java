/*
 * Keeps an in-memory list of diary entries, the entry now being viewed, and a changed flag for
 * that entry. load fills the list from a JSON array in the app's private files dir. add and delete
 * change the list and then write the whole list back to the same file. The instance is lazily
 * created and shared, so every screen sees the same list and current entry.
 */
package com.renmelix.diary.helpers;

import android.content.Context;

import com.renmelix.diary.models.MyDiary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the diary entries and the entry being viewed. The entries are kept as JSON in the app's
 * private files, one object per day.
 */
public class MyDiaryHelper {

    private static final String FILE_NAME = "diaries.json";
    private static MyDiaryHelper instance;

    /**
     * The list getMyDiaries hands out. load clears and refills this same list object rather than
     * replacing it.
     */
    private ArrayList<MyDiary> myDiaries = new ArrayList<>();
    private MyDiary currentDiary;
    private boolean changed;

    public static MyDiaryHelper getInstance() {
        if (instance == null) {
            instance = new MyDiaryHelper();
        }
        return instance;
    }

    /**
     * Replaces the in-memory list with every stored entry. A missing or unreadable file gives an
     * empty list.
     */
    public void load(Context context) {
        myDiaries.clear();
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) return;
        try {
            // Reads the whole file in one go. Its length is cast to int, so the file must fit in
            // an int-sized array.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MyDiary diary = new MyDiary();
                // date is the only required key. An element without it throws JSONException, and
                // the catch then empties the whole list, not only that element.
                diary.setDate(new Date(o.getLong("date")));
                diary.setTitle(o.optString("title"));
                diary.setText(o.optString("text"));
                // Missing title or text become empty strings. A missing emoticon keeps the value a
                // new MyDiary starts with.
                diary.setEmoticon(o.optString("emoticon", diary.getEmoticon()));
                JSONArray images = o.optJSONArray("images");
                for (int j = 0; images != null && j < images.length(); j++) {
                    diary.putImage(images.getString(j));
                }
                myDiaries.add(diary);
            }
        } catch (IOException | JSONException e) {
            // Discards the entries read before the error, so a partly read file yields an empty
            // list.
            myDiaries.clear();
        }
    }

    public ArrayList<MyDiary> getMyDiaries() {
        return myDiaries;
    }

    /**
     * Stores the entry, replacing the stored entry of the same day.
     */
    public void add(MyDiary diary, Context context) {
        // Whether an entry replaces a stored one depends on MyDiary's equals, which indexOf uses.
        int index = myDiaries.indexOf(diary);
        if (index >= 0) {
            myDiaries.set(index, diary);
        } else {
            myDiaries.add(diary);
        }
        // The changed flag is reset before saving, and a failed save then throws
        // IllegalStateException from save.
        changed = false;
        save(context);
    }

    public void delete(MyDiary diary, Context context) {
        myDiaries.remove(diary);
        save(context);
    }

    private void save(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (MyDiary diary : myDiaries) {
                JSONObject o = new JSONObject();
                o.put("date", diary.getDate().getTime());
                o.put("title", diary.getTitle());
                o.put("text", diary.getText());
                o.put("emoticon", diary.getEmoticon());
                o.put("images", new JSONArray(diary.getImages()));
                array.put(o);
            }
        } catch (JSONException e) {
            // A put failure stops the save before the file is opened, so the file on disk is left
            // as it was.
            throw new IllegalStateException(e);
        }
        try {
            // Overwrites the file with the full list each time. A write that fails part-way can
            // leave the file truncated, which load then reads as an empty list.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public MyDiary getCurrentDiary() {
        return currentDiary;
    }

    /**
     * A newly chosen entry starts unchanged.
     */
    public void setCurrentDiary(MyDiary currentDiary) {
        this.currentDiary = currentDiary;
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Drops from the current entry the photos whose files are gone; true when any was dropped.
     */
    public boolean checkPhotos() {
        boolean dropped = false;
        // Walks the photo list from the end, so removing one index does not shift the indices
        // still to be checked.
        for (int i = currentDiary.getImages().size() - 1; i >= 0; i--) {
            if (!new File(currentDiary.getImages().get(i)).exists()) {
                currentDiary.getImages().remove(i);
                dropped = true;
            }
        }
        return dropped;
    }
}
