/*
 * Shows a blurred popup listing emoticons in a vertical RecyclerView, with optional native ad rows
 * mixed in. onCreate builds the ad settings from boolean and color resources. It then calls
 * setData, which fills mObjectList with one Integer per row of four emoticons. When ads are
 * enabled, setData also inserts placeholder items at every fifth position and records those
 * indexes in nativePositions. After the adapter is attached, addNativeAds swaps the placeholders
 * for ad items if the ad source reports an ad, then tells the adapter to redraw.
 */
package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.CMSMain;
import com.renmelix.diary.adapters.AdapterWithNative;
import com.renmelix.diary.adapters.EmoticonRecyclerAdapter;
import com.renmelix.diary.helpers.ResourcesHelper;
import com.renmelix.diary.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import rose.goldiary.R;

public class EmoticonPopupDialog extends BlurPopupDialog {

    Activity mActivity;
    EmoticonRecyclerAdapter mRecyclerAdapter;
    /**
     * List handed to the adapter; holds Integer row indexes plus ad placeholder or ad item objects
     * at the reserved positions.
     */
    ArrayList<Object> mObjectList = new ArrayList<>();

    RecyclerView mRecyclerView;

    AdapterWithNative.NativeAdSettings nativeSettings;
    /**
     * Indexes in mObjectList reserved for ads; setData fills it and addNativeAds reads it.
     */
    ArrayList<Integer> nativePositions = new ArrayList<>();


    public EmoticonPopupDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mActivity = context;
    }

    public EmoticonPopupDialog(Activity context, int themeResId, float blurRadius) {
        super(context, themeResId, blurRadius);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_emoticon);

        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView txtSetEmoticon = (TextView) findViewById(R.id.txtSetEmoticon);
        txtSetEmoticon.setTypeface(Constants.getInstance().getFont2Regular());
        txtSetEmoticon.setTextColor(mActivity.getResources().getColor(R.color.calendarColorPurple));

        // Must be built before setData runs, because setData reads isEnabled() to decide whether
        // to reserve ad rows.
        nativeSettings = new AdapterWithNative.NativeAdSettings(
                getContext().getResources().getBoolean(R.bool.emoticonsAD),
                getContext().getResources().getBoolean(R.bool.emoticonsADCtaRadius),
                getContext().getResources().getBoolean(R.bool.emoticonsADCtaStroke),
                getContext().getResources().getColor(R.color.emoticonsADBgdColor),
                getContext().getResources().getColor(R.color.emoticonsADTitleColor),
                getContext().getResources().getColor(R.color.emoticonsADCtaTextColor),
                getContext().getResources().getColor(R.color.emoticonsADCtaBgdColor),
                getContext().getResources().getColor(R.color.emoticonsADCtaStrokeColor));


        setData();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerAdapter = new EmoticonRecyclerAdapter(mActivity, mObjectList, nativeSettings, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Ads are only looked up when enabled; otherwise no placeholders exist to replace.
        if (nativeSettings.isEnabled())
            addNativeAds();
    }

    private void setData() {
        if (mObjectList != null) {
            mObjectList.clear();
        }
        // Each row shows four emoticons, so the count is rounded up: 22 matching drawables give
        // ceil(5.5) = 6 rows.
        int emoticonCount = ResourcesHelper.countDrawableWithDigits("emoticon_");
        int rowCount = (int) Math.ceil(emoticonCount / 4d);
        for (int i = 0; i < rowCount; i++)
            mObjectList.add(i);

        // reserve every fifth row as a placeholder for a native ad
        if (nativeSettings.isEnabled()) {
            // One ad per five content rows, by integer division: 6 rows give 1 ad at index 4, and
            // 12 rows give 2 ads at indexes 4 and 9.
            int nativesCount = mObjectList.size() / 5;
            for (int i = 1; i <= nativesCount; i++) {
                nativePositions.add((5 * i) - 1);
            }
            // Inserting in ascending order keeps earlier indexes fixed, so each recorded position
            // is where its placeholder ends up; with 12 rows the items at 4 and 9 become
            // placeholders and the list grows to 14.
            for (int i = 0; i < nativePositions.size(); i++) {
                mObjectList.add(nativePositions.get(i), new AdapterWithNative.EmptyItem());
            }
        }
    }

    public void addNativeAds() {
        // When no native ad is available for this action ID, the empty placeholders stay in place.
        if (CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native)) == null)
            return;
        for (int i = 0; i < nativePositions.size(); i++) {
            // The bounds check skips any recorded position past the end of the list.
            if (mObjectList.size() > nativePositions.get(i)) {
                mObjectList.set(nativePositions.get(i), new AdapterWithNative.NativeAdItem());
            }
        }
        // The adapter is still null if this runs before onCreate has created it.
        if (mRecyclerAdapter != null)
            mRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Supplies no keyboard shortcuts for this dialog.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {
    }
}
