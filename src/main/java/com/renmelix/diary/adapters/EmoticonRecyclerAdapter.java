/*
 * Shows a grid of emoticon drawables, four per row, and sets the tapped one as the emoticon of the
 * diary being edited. The constructor resolves the drawables "emoticon_1" up to the count from
 * ResourcesHelper into a list of resource ids. The superclass's mData holds row numbers, and bind
 * maps each row to four list indices. A tap writes the emoticon name to the current diary in
 * MyDiaryHelper, marks it changed, and dismisses the popup owned by the host activity, so that
 * activity must be a DiaryViewActivity.
 */
package com.renmelix.diary.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmelix.diary.activity.DiaryViewActivity;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.helpers.ResourcesHelper;

import java.util.ArrayList;

import rose.goldiary.R;

public class EmoticonRecyclerAdapter extends AdapterWithNative
{
    /**
     * Used both to build the drawable names in the constructor and to build the name saved on a
     * tap, so the two must stay the same.
     */
    private static final String EMOTICON_PREFIX = "emoticon_";
    private Activity context;
    /**
     * List index i holds the id of "emoticon_" + (i + 1), so index 0 is emoticon_1.
     */
    private ArrayList<Integer> emoticonsList;

    public EmoticonRecyclerAdapter(Activity myContext, ArrayList<Object> allData, NativeAdSettings adSettings, boolean isTagsAvailable)
    {
        super(myContext, allData, adSettings, false);

        context = myContext;
        int emoticonCount = ResourcesHelper.countDrawableWithDigits(EMOTICON_PREFIX);
        emoticonsList = new ArrayList<Integer>();
        // Assumes the names run without gaps from 1 to the count; a missing number resolves to id
        // 0 and shows as an empty cell.
        for (int i = 1; i <= emoticonCount; i++)
            emoticonsList.add(context.getResources().getIdentifier(EMOTICON_PREFIX + i, "drawable", context.getPackageName()));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType)
    {
        return new EmoticonsItemHolder(inflater.inflate(R.layout.photo_x_4_list_item, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position)
    {
        super.bind(holder, position);
        EmoticonsItemHolder itemHolder = (EmoticonsItemHolder) holder;
        // mData items are boxed row numbers, not emoticon ids; the id lookup happens below through
        // emoticonsList.
        final int pos = (int) mData.get(position);
        final View.OnClickListener photoClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // emoticon drawables are numbered from 1
                int index = Integer.parseInt(v.getTag().toString()) + 1;
                // The tag holds a 0-based list index, so tag 5 saves "emoticon_6", the drawable
                // that index 5 shows.
                MyDiaryHelper.getInstance().getCurrentDiary().setEmoticon(EMOTICON_PREFIX + index);
                // Flags the current diary as edited, since only its emoticon changes here and
                // nothing else records that.
                MyDiaryHelper.getInstance().setChanged(true);
                ((DiaryViewActivity) context).emoticonPopupDialog.dismiss();
            }
        };

        // Row pos covers list indices pos*4 to pos*4+3, so row 2 shows 8 to 11. Cells past the end
        // of a partial last row get resource 0, which clears their image, and no click listener.
        itemHolder.photo1.setOnClickListener(null);
        itemHolder.photo2.setOnClickListener(null);
        itemHolder.photo3.setOnClickListener(null);
        itemHolder.photo4.setOnClickListener(null);
        // Indices past the list size skip the listener, and the listeners were cleared above, so a
        // recycled view keeps no stale click target.
        int index = pos * 4;
        if (index < emoticonsList.size())
        {
            itemHolder.photo1.setImageResource(emoticonsList.get(index));
            // The tag is a boxed Integer; the click listener reads it back through toString and
            // parseInt.
            itemHolder.photo1.setTag(index);
            itemHolder.photo1.setOnClickListener(photoClickListener);
        }
        else
            itemHolder.photo1.setImageResource(0);

        ++index;
        if (index < emoticonsList.size())
        {
            itemHolder.photo2.setImageResource(emoticonsList.get(index));
            itemHolder.photo2.setTag(index);
            itemHolder.photo2.setOnClickListener(photoClickListener);
        }
        else
            itemHolder.photo2.setImageResource(0);

        ++index;
        if (index < emoticonsList.size())
        {
            itemHolder.photo3.setImageResource(emoticonsList.get(index));
            itemHolder.photo3.setTag(index);
            itemHolder.photo3.setOnClickListener(photoClickListener);
        }
        else
            itemHolder.photo3.setImageResource(0);

        ++index;
        if (index < emoticonsList.size())
        {
            itemHolder.photo4.setImageResource(emoticonsList.get(index));
            itemHolder.photo4.setTag(index);
            itemHolder.photo4.setOnClickListener(photoClickListener);
        }
        else
            itemHolder.photo4.setImageResource(0);
    }

    /**
     * Holds the four image cells of one grid row.
     */
    public class EmoticonsItemHolder extends RecyclerView.ViewHolder
    {
        ImageView photo1, photo2, photo3, photo4;

        public EmoticonsItemHolder(View itemView)
        {
            super(itemView);
            photo1 = itemView.findViewById(R.id.photo1);
            photo2 = itemView.findViewById(R.id.photo2);
            photo3 = itemView.findViewById(R.id.photo3);
            photo4 = itemView.findViewById(R.id.photo4);
        }
    }
}
