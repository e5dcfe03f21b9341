/*
 * Shows the diary entries as a list, each row with an emoticon image, a title and a date, and
 * opens the entry viewer when a row is tapped. The data list goes to the AdapterWithNative
 * superclass and is also kept here, and bind runs the superclass's bind first. The row layout is
 * picked once, in the constructor, from a string resource. A tap stores the entry in the shared
 * MyDiaryHelper and sets UIApplication.isBack, in that order, before DiaryViewActivity is started.
 */
package com.renmelix.diary.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelix.diary.UIApplication;
import com.renmelix.diary.activity.DiaryViewActivity;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.models.MyDiary;
import com.renmelix.diary.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import rose.goldiary.R;

public class DiaryRecyclerAdapter extends AdapterWithNative
{
    /**
     * Final and set once in the constructor, so every row this adapter inflates uses the same
     * layout.
     */
    private final int layoutID;
    private Activity context;
    /**
     * Refers to the same list handed to the superclass, not a copy, so positions here match the
     * superclass's positions.
     */
    private ArrayList<Object> objectArrayList;

    public DiaryRecyclerAdapter(Activity activity, ArrayList<Object> allData, NativeAdSettings adSettings, boolean isTagsAvailable)
    {
        super(activity, allData, adSettings, false);

        context = activity;
        objectArrayList = allData;

        // The check ignores case, so "YES", "yes" and "Yes" all choose diary_list_item1; any other
        // value chooses diary_list_item2.
        if (this.context.getString(R.string.isEmoticonOnRightSideOfCell).equalsIgnoreCase("YES"))
            layoutID = R.layout.diary_list_item1;
        else
            layoutID = R.layout.diary_list_item2;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
    {
        return new DiaryItemHolder(inflater.inflate(layoutID, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position)
    {
        super.bind(holder, position);

        DiaryItemHolder itemHolder = (DiaryItemHolder) holder;
        // The cast assumes the item at this position is a MyDiary; an item of any other type
        // throws ClassCastException.
        MyDiary myDiary = (MyDiary) objectArrayList.get(position);

        // The emoticon is stored as a drawable name and resolved at bind time; an unknown name
        // gives id 0, which leaves the image empty.
        itemHolder.imgEmoticon.setImageResource(context.getResources().getIdentifier(myDiary.getEmoticon(), "drawable", context.getPackageName()));
        itemHolder.txtTitle.setText(myDiary.getTitle());
        // A new formatter is built on each bind and shows the date as zero-padded year-month-day.
        itemHolder.txtDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(myDiary.getDate()));

        itemHolder.txtTitle.setTypeface(Constants.getInstance().getFont2Regular());
        itemHolder.txtDate.setTypeface(Constants.getInstance().getFont1Light());
        itemHolder.txtTitle.setTextColor(context.getResources().getColor(R.color.calendarColorPurple));
        itemHolder.txtDate.setTextColor(context.getResources().getColor(R.color.calendarColorYellow));

        // The listener is replaced on every bind, so a recycled row opens the entry it currently
        // shows, not the entry it showed before.
        itemHolder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chosen entry is placed in the shared helper before the activity starts, so
                // it is already set when the new screen opens.
                MyDiaryHelper.getInstance().setCurrentDiary(myDiary);
                UIApplication.isBack = true;
                context.startActivity(new Intent(context, DiaryViewActivity.class));
            }
        });
    }

    /**
     * Holds the row's views, looked up once per inflated row rather than on every bind.
     */
    private class DiaryItemHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout root;
        ImageView imgEmoticon;
        TextView txtTitle, txtDate;

        public DiaryItemHolder(View itemView)
        {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            imgEmoticon = itemView.findViewById(R.id.imgEmoticon);
        }
    }
}
