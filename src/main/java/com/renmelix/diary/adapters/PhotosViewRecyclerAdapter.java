/*
 * Shows a list of images loaded with Glide from local file paths and reports taps through an
 * optional listener. Each item string is treated as a file path. Each holder listens for clicks on
 * its whole item view and forwards the adapter position to the registered listener, if one is set.
 */
package com.renmelix.diary.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import rose.goldiary.R;

public class PhotosViewRecyclerAdapter extends RecyclerView.Adapter<PhotosViewRecyclerAdapter.ViewHolder>
{
    private Activity mActivity;
    private ArrayList<String> mArrayList;
    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; taps are ignored while it is null.
     */
    private ItemClickListener mClickListener;

    public PhotosViewRecyclerAdapter(Activity activity, ArrayList<String> arrayList)
    {
        this.mActivity = activity;
        this.mArrayList = arrayList;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        view = mInflater.inflate(R.layout.photos_view_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Glide loads and decodes the file off the main thread and replaces whatever a recycled
        // view showed before.
        Glide.with(mActivity).load(new File(mArrayList.get(position))).into(holder.image);
    }

    @Override
    public int getItemCount()
    {
        return mArrayList.size();
    }

    /**
     * Can be called at any time, since each tap reads the field when it happens; passing null
     * turns tap reporting off.
     */
    public void setClickListener(ItemClickListener itemClickListener)
    {
        mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView image;

        ViewHolder(View itemView)
        {
            super(itemView);

            image = itemView.findViewById(R.id.image);

            // The holder itself is the listener, so one listener is created per inflated view, not
            // one per bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener
    {
        void onItemClick(View v, int position);
    }
}
