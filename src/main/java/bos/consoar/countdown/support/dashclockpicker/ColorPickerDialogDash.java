/*
 * Configuration arrives through configure, usually via createWithColors, and is split in two:
 * title and column count go into the fragment arguments, while the color list and selection stay
 * in fields and are carried across recreation by the saved instance state. refreshAdapter builds
 * the grid adapter lazily and is called from onAttach, after state restore and after the grid is
 * inflated; it binds only once both adapter and grid exist. A click hands the tapped color to the
 * listener and dismisses the dialog.
 */
package bos.consoar.countdown.support.dashclockpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import bos.consoar.countdown.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that shows a grid of colors and reports the one the user picks.
 */
public class ColorPickerDialogDash extends DialogFragment {

    /**
     * Not saved in instance state; after recreation it is null until setListener is called again,
     * and a click then only dismisses.
     */
    protected ColorSelectionListener listener;
    /**
     * Default title; configure replaces it only with a positive id.
     */
    protected int titleId = R.string.app_name;
    protected int selectedColor;
    private ColorAdapter adapter;
    private GridView gridView;

    /**
     * Empty until configured; while it is empty, onAttach skips building the adapter.
     */
    private int[] colors = {};

    private int itemSpacing = 0;
    private int itemLayoutId = R.layout.dash_grid_item_color;

    /**
     * Overwritten from the arguments in onCreateDialog whenever arguments exist.
     */
    private int columns = 5;

    public static ColorPickerDialogDash newInstance() {
        return new ColorPickerDialogDash();
    }

    public static ColorPickerDialogDash createWithColors(int titleId, int[] colors, int selectedColor, int columns) {
        ColorPickerDialogDash f = newInstance();
        f.configure(titleId, colors, selectedColor, columns);
        return f;
    }

    /**
     * An ImageView gets its existing GradientDrawable recolored, or a new oval one when it has
     * none; a TextView gets its text color; other view types are left as they are.
     */
    private static void applyColorToView(View item, int color) {
        if (item instanceof ImageView) {
            ImageView itemIcon = (ImageView) item;
            Resources res = itemIcon.getContext().getResources();

            GradientDrawable shape;
            Drawable icon = itemIcon.getDrawable();
            if (icon != null && icon instanceof GradientDrawable) {
                shape = (GradientDrawable) icon;
            } else {
                shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
            }
            int strokeColor = Color.rgb(Color.red(color) * 192 / 256,
                    Color.green(color) * 192 / 256,
                    Color.blue(color) * 192 / 256);
            shape.setColor(color);
            itemIcon.setImageDrawable(shape);
        } else if (item instanceof TextView) {
            TextView itemIcon = (TextView) item;
            itemIcon.setTextColor(color);
        }
    }

    /**
     * The adapter is created at most once and copies colors as they are at that moment, so the
     * fragment must be attached first; binding waits until onCreateDialog has set gridView.
     */
    private void refreshAdapter() {
        if (isAdded() && adapter == null) {
            adapter = new ColorAdapter();
        }
        if (adapter != null && gridView != null) {
            adapter.setSelectedColor(selectedColor);
            gridView.setAdapter(adapter);
        }
    }

    public void configure(int titleId, int[] colors, int selectedColor,
                          int columns) {
        this.colors = colors;
        this.columns = columns;
        this.selectedColor = selectedColor;
        if (titleId > 0)
            this.titleId = titleId;
        // Stores this.titleId, so a non-positive titleId saves the current title instead of 0.
        storeArguments(this.titleId, this.columns);
    }

    public void storeArguments(int titleId, int columns) {
        Bundle arguments = new Bundle();
        arguments.putInt("title_id", titleId);
        arguments.putInt("columns", columns);
        setArguments(arguments);
    }

    public void setListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (colors.length > 0)
            refreshAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View contentView = layoutInflater.inflate(R.layout.dash_dialog_colors, null, false);

        // Without arguments, as after newInstance alone, the field defaults stay.
        if (getArguments() != null) {
            titleId = getArguments().getInt("title_id");
            columns = getArguments().getInt("columns");
        }

        // A recreated fragment was attached with empty colors and so has no adapter yet; once
        // colors are restored, this call creates it.
        if (savedInstanceState != null) {
            colors = savedInstanceState.getIntArray("colors");
            selectedColor = (Integer) savedInstanceState.getSerializable("selected_color");
            refreshAdapter();
        }

        gridView = (GridView) contentView.findViewById(R.id.color_grid);
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (listener != null) {
                    // The adapter is set whenever the grid shows items, so getItem here returns
                    // the tapped color.
                    listener.onColorSelected(adapter.getItem(position));
                }
                dismiss();
            }
        });

        // Binds the adapter to this dialog's new grid and passes it the current selection.
        refreshAdapter();

        return new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(contentView)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Colors and selection live only in fields, not in the arguments, so they are written here
        // to survive recreation.
        outState.putIntArray("colors", colors);
        outState.putSerializable("selected_color", selectedColor);
    }

    public interface ColorSelectionListener {
        public void onColorSelected(int color);
    }

    private class ColorAdapter extends BaseAdapter {

        private List<Integer> items = new ArrayList<>();
        /**
         * Starts at 0, so setSelectedColor(0) on a fresh adapter changes nothing and skips the
         * refresh.
         */
        private int selectedColor;

        private ColorAdapter() {
            for (int initialColor : colors) {
                items.add(initialColor);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Integer getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The color itself serves as the id, so duplicate colors share one id.
            return getItem(position);
        }

        public void setSelectedColor(int selectedColor) {
            if (this.selectedColor != selectedColor) {
                this.selectedColor = selectedColor;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(itemLayoutId, parent, false);
            }

            int item = getItem(position);
            View itemIcon = convertView.findViewById(R.id.color_view);
            applyColorToView(itemIcon, item);

            // Only items equal to the selected color get the highlight with alpha 0x66 out of
            // 0xFF, about 40%; other views, including recycled ones, are reset to transparent.
            convertView.setBackgroundColor(item == selectedColor ? 0x6633B5E5 : Color.TRANSPARENT);

            return convertView;
        }
    }
}
