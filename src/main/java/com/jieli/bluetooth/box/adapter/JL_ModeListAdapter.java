/*
 * Turns the mode pages into list rows and keeps the current page's index. getView inflates a row
 * or reuses one, then shows the page's name and either its selected or its plain image, chosen by
 * mCurrentIndex. setCurrentIndex stores that index and calls notifyDataSetChanged, which redraws
 * the rows so the highlight moves. getCurrentMode reads the page's name at the same index.
 */
package com.jieli.bluetooth.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.bluetooth.box.R;
import com.jieli.bluetooth.box.fragment.JL_BTBoxModeFragment;

import java.util.List;

/**
 * The mode pages as rows of image and name. The current page's row shows its selected image.
 */
public class JL_ModeListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<JL_BTBoxModeFragment> mModes;
    /**
     * Starts at 0, the first page. setCurrentIndex does not range-check it, so callers keep it
     * within 0 to getCount() - 1. MainActivity checks the range before it calls showMode.
     */
    private int mCurrentIndex;

    public JL_ModeListAdapter(Context context, List<JL_BTBoxModeFragment> modes) {
        mLayoutInflater = LayoutInflater.from(context);
        mModes = modes;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        notifyDataSetChanged();
    }

    /**
     * The internal name of the current page, such as "radio.app"; empty while there is no page.
     */
    public String getCurrentMode() {
        // The empty check keeps get(0) from being called on an empty list. Any other out-of-range
        // index still reaches List.get.
        if (mModes.isEmpty()) {
            return "";
        }
        return mModes.get(mCurrentIndex).getInternalName();
    }

    @Override
    public int getCount() {
        return mModes.size();
    }

    @Override
    public JL_BTBoxModeFragment getItem(int position) {
        return mModes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, which is also the speaker's index of that page's mode.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps the image and text of the page it showed before, so both are set
        // again on every call.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_mode_item, parent, false);
        }
        JL_BTBoxModeFragment mode = mModes.get(position);
        ImageView image = convertView.findViewById(R.id.mode_image);
        // With mCurrentIndex 1, row 1 gets its selected image and row 0 its plain image.
        image.setImageResource(position == mCurrentIndex ? mode.getModeImageSelectedId() : mode.getModeImageId());
        TextView name = convertView.findViewById(R.id.mode_name);
        name.setText(mode.getModeNameId());
        return convertView;
    }
}
