/*
 * Feeds a grid with cells that pair the label in names with the image resource in images at the
 * same index, reusing a recycled cell view when the grid passes one in. The item count comes from
 * names alone, so images must hold at least as many entries as names.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

public class ImageTextGridAdapter extends BaseAdapter
{
    private Context context;

    private final String[] names;

    private final int[] images;

    public ImageTextGridAdapter(Context context, String[] names, int[] images)
    {

        this.context = context;
        this.images = images;
        this.names = names;
    }

    public int getCount() {
        return this.names.length;
    }

    /**
     * getItem and getItemId return fixed values, so callers cannot look up an item or id by
     * position through this adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.gridview_layout2, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.android_gridview_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.android_gridview_image);
        // Both views are set on every call, new or recycled, so a reused cell never keeps the
        // previous position's text or image.
        textView.setText(this.names[position]);
        imageView.setImageResource(this.images[position]);
        return view;
    }

}
