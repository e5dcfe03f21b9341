/*
 * Shows the share targets as a row of labelled icons and hands the tapped one to
 * ShareActivity.shareVia. Each item string is an app package name or one of the keys "Gallery" and
 * "system_share", and it chooses both the label and the icon. A string resource picks one of four
 * item layouts, along with the typeface and text color. onCreateViewHolder stores the typeface and
 * color in fields that onBindViewHolder then applies, so binding depends on at least one holder
 * having been created first. The host activity must be a ShareActivity, or the cast in the click
 * handler throws ClassCastException.
 */
package com.renmelix.diary.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelix.diary.activity.ShareActivity;
import com.renmelix.diary.utils.Constants;

import java.util.ArrayList;

import rose.goldiary.R;

public class SocialMediaRecyclerAdapter extends RecyclerView.Adapter<SocialMediaRecyclerAdapter.ViewHolder>
{
    private Activity mActivity;
    private ArrayList<String> mArrayList;
    private LayoutInflater mInflater;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder; every holder gets the value from the
     * most recent create call.
     */
    private Typeface typeface;
    private int color;

    public SocialMediaRecyclerAdapter(Activity activity, ArrayList<String> arrayList)
    {
        this.mActivity = activity;
        this.mArrayList = arrayList;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        // The resource is read on each create call, but it does not change at run time, so every
        // holder uses the same variant.
        switch (mActivity.getString(R.string.shareScreenType))
        {
            case "1":
                view = mInflater.inflate(R.layout.share_list_item1, parent, false);
                RecyclerView.LayoutParams layoutParams_View = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Variant 1 sizes each cell from the list's height, with width at 90% of height: a
                // 500 px tall list gives cells 450 px wide and 500 px tall.
                layoutParams_View.width = (int) ((parent.getHeight() * .90));
                layoutParams_View.height = parent.getHeight();
                view.setLayoutParams(layoutParams_View);
                typeface = Constants.getInstance().getFont1Light();
                color = mActivity.getResources().getColor(R.color.calendarColorWhite);
                break;
            case "2":
                view = mInflater.inflate(R.layout.share_list_item2, parent, false);
                typeface = Constants.getInstance().getFont1Light();
                color = mActivity.getResources().getColor(R.color.calendarColorWhite);
                break;
            case "3":
                view = mInflater.inflate(R.layout.share_list_item3, parent, false);
                typeface = Constants.getInstance().getFont2Regular();
                color = mActivity.getResources().getColor(R.color.calendarColorPink);
                break;
            case "4":
                view = mInflater.inflate(R.layout.share_list_item4, parent, false);
                typeface = Constants.getInstance().getFont2Regular();
                color = mActivity.getResources().getColor(R.color.calendarColorPink);
                break;
            default:
                view = null;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        String packageName = mArrayList.get(position);

        // A string that matches no case leaves the label and icon as the recycled view last showed
        // them, or as the layout's defaults.
        switch (packageName)
        {
            case "com.facebook.katana":
                holder.text.setText(mActivity.getString(R.string.facebook));
                holder.icon.setImageResource(R.drawable.share_facebook);
                break;
            case "com.instagram.android":
                holder.text.setText(mActivity.getString(R.string.instagram));
                holder.icon.setImageResource(R.drawable.share_instagram);
                break;
            case "com.twitter.android":
                holder.text.setText(mActivity.getString(R.string.twitter));
                holder.icon.setImageResource(R.drawable.share_twitter);
                break;
            case "com.whatsapp":
                holder.text.setText(mActivity.getString(R.string.whatsapp));
                holder.icon.setImageResource(R.drawable.share_whatsapp);
                break;
            case "com.facebook.orca":
                holder.text.setText(mActivity.getString(R.string.messenger));
                holder.icon.setImageResource(R.drawable.share_messenger);
                break;
            case "com.viber.voip":
                holder.text.setText(mActivity.getString(R.string.viber));
                holder.icon.setImageResource(R.drawable.share_viber);
                break;
            case "com.skype.raider":
                holder.text.setText(mActivity.getString(R.string.skype));
                holder.icon.setImageResource(R.drawable.share_skype);
                break;
            case "Gallery":
                holder.text.setText(mActivity.getString(R.string.gallery));
                holder.icon.setImageResource(R.drawable.share_gallery);
                break;
            case "system_share":
                holder.text.setText(mActivity.getString(R.string.system_share));
                holder.icon.setImageResource(R.drawable.share_system);
                break;
        }

        holder.text.setTypeface(typeface);
        holder.text.setTextColor(color);
        // The key is stored on the view, so the listener reads it from the tapped view instead of
        // capturing a variable.
        holder.root.setTag(packageName);

        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String packageName = (String) v.getTag();

                ((ShareActivity) mActivity).shareVia(packageName);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mArrayList.size();
    }

    /**
     * Holds the root, icon and label views, looked up once per inflated item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout root;
        ImageView icon;
        TextView text;

        ViewHolder(View itemView)
        {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }
}
