package com.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;

import rose.goldiary.R;

/**
 * Small replacement for the photo-picker library's grid adapter, written from the app's calls.
 * Custom elements (drawable ids) come first, then the photos. Each tile is inflated from the
 * layout handed in, which holds the ImageViews galleryThumb and gallerySelection.
 */
public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private int itemLayout;
    private int maxPick;
    private int selectionRes;
    private IItemsListener itemsListener;
    private ICustomComponentListener customListener;
    private ArrayList<Object> customs = new ArrayList<>();
    private ArrayList<Photo> photos = new ArrayList<>();
    // Paths of the selected photos, in selection order; kept when the photos are reloaded.
    private ArrayList<String> selected = new ArrayList<>();

    /**
     * The listeners are the hosting activity, when it implements them. A selectionRes of -1
     * shows no mark on selected tiles.
     */
    public ThumbPhotoAdapter(Context context, int itemLayout, int maxPick, int selectionRes) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
        this.maxPick = maxPick;
        this.selectionRes = selectionRes;
        if (context instanceof IItemsListener)
            itemsListener = (IItemsListener) context;
        if (context instanceof ICustomComponentListener)
            customListener = (ICustomComponentListener) context;
    }

    public void setCustomElements(ArrayList<Object> customs) {
        this.customs = customs;
        notifyDataSetChanged();
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void select(String path) {
        if (!selected.contains(path))
            selected.add(path);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < customs.size()) {
            holder.thumb.setImageResource((Integer) customs.get(position));
            holder.selection.setVisibility(View.GONE);
        } else {
            String path = photos.get(position - customs.size()).getPath();
            Glide.with(holder.thumb).load(new File(path)).into(holder.thumb);
            boolean marked = selectionRes != -1 && selected.contains(path);
            if (marked)
                holder.selection.setImageResource(selectionRes);
            holder.selection.setVisibility(marked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return customs.size() + photos.size();
    }

    /**
     * A custom tile reports its index. With a maximum of 0 a photo tap is a plain click; otherwise
     * it toggles the photo's selection, refusing one past the maximum.
     */
    private void onTileClick(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        if (position < customs.size()) {
            if (customListener != null)
                customListener.onCustomComponentClicked(position);
            return;
        }
        Photo photo = photos.get(position - customs.size());
        if (maxPick == 0) {
            itemsListener.itemClick(photo);
        } else if (selected.remove(photo.getPath())) {
            itemsListener.itemDeselected(photo);
        } else if (selected.size() >= maxPick) {
            itemsListener.itemNumOverflow(photo);
        } else {
            selected.add(photo.getPath());
            itemsListener.itemSelected(photo);
            if (selected.size() == maxPick)
                itemsListener.itemMaxReached(photo);
        }
        notifyItemChanged(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumb;
        ImageView selection;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.galleryThumb);
            selection = itemView.findViewById(R.id.gallerySelection);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onTileClick(getAdapterPosition());
        }
    }

    public interface IItemsListener {
        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemClick(Object item);

        void itemSingleClicked(Object item);

        void itemMaxReached(Object item);

        void itemNumOverflow(Object item);

        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();
    }

    public interface ICustomComponentListener {
        void onCustomComponentClicked(int index);
    }
}
