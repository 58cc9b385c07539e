/*
 * Binds a list of RechargeOperator entries to rows inflated from a layout the caller supplies.
 * Each row shows the operator's title and opcode as HTML-rendered text, and Picasso loads its
 * image. Rows are recycled through a holder kept in the view's tag, so the three child lookups run
 * only when a row is first inflated.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OperatorListAdapter extends ArrayAdapter<RechargeOperator>{
    private int layoutId;
    private Context context;
    /**
     * This is the list that getCount and getView read. The constructor and setItems replace it, so
     * it can differ from the list handed to the ArrayAdapter superclass.
     */
    private ArrayList<RechargeOperator> items = new ArrayList<RechargeOperator>();

    /**
     * Keeps the caller's list reference rather than a copy, then redraws the list, so later edits
     * to newItems appear after the next notify.
     */
    public void setItems(ArrayList<RechargeOperator> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public OperatorListAdapter(Context context,
                               int layoutId,
                               ArrayList<RechargeOperator> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        OperatorViewHolder holder;
        if (row == null) {
            // Casting the context to Activity means the adapter must be built with an Activity
            // context; any other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new OperatorViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.grid_item_title);
            holder.numberView = (TextView) row.findViewById(R.id.grid_item_number);
            holder.logoView = (ImageView) row.findViewById(R.id.imgLogo);

            row.setTag(holder);
        } else {
            holder = (OperatorViewHolder) row.getTag();
        }

        // Binding runs for both fresh and recycled rows, so a reused row always shows the item at
        // its current position.
        RechargeOperator category = items.get(position);
        holder.titleView.setText(Html.fromHtml(category.getTitle()));
        holder.numberView.setText(Html.fromHtml(category.getOpcode()));
        Picasso.get().load(category.getImage()).into(holder.logoView);

        return row;
    }

    static class OperatorViewHolder {
        TextView titleView;
        TextView numberView;
        ImageView logoView;
    }
}
