package com.renmelix.diary.models;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;

/**
 * One diary entry: the entry of one day. Two entries are equal when they are for the same day, so
 * the stored entry of a day is found with contains/indexOf on an entry holding only that date.
 */
public class MyDiary {

    private Date date = new Date();
    private String title = "";
    private String text = "";
    // A drawable name, as the emoticon picker stores it; a new entry shows the first emoticon.
    private String emoticon = "emoticon_1";
    private ArrayList<String> images = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    /**
     * The photo file paths; callers change this list directly.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void putImage(String path) {
        images.add(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MyDiary && new LocalDate(date).equals(new LocalDate(((MyDiary) o).date));
    }

    @Override
    public int hashCode() {
        return new LocalDate(date).hashCode();
    }
}
