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

    public ImageTextGridAdapter(Context context2, String[] names2, int[] images2)
    {

        this.context = context2;
        this.images = images2;
        this.names = names2;
    }

    public int getCount() {
        return this.names.length;
    }

    public Object getItem(int getPosition) {
        return null;
    }

    public long getItemId(int getPosition) {
        return 0;
    }

    public View getView(int getPosition, View view, ViewGroup parent) {
        LayoutInflater grid = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = grid.inflate(R.layout.gridview_layout2, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.android_gridview_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.android_gridview_image);
        textView.setText(this.names[getPosition]);
        imageView.setImageResource(this.images[getPosition]);
        return view;
    }

}
