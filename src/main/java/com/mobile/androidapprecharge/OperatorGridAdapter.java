/*
 * Renders RechargeOperator entries as grid cells, each showing the operator title parsed as HTML
 * and an image loaded by Picasso. The adapter keeps its own list reference, and updateItems
 * replaces it before refreshing the grid. getCount and getView read that field rather than the
 * list given to ArrayAdapter. Cells are recycled through a holder stored in each row's tag.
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

public class OperatorGridAdapter extends ArrayAdapter<RechargeOperator> {
    private Context context;
    private int layoutResource;
    private ArrayList<RechargeOperator> items = new ArrayList<>();

    public OperatorGridAdapter(Context context, int layoutResource, ArrayList<RechargeOperator> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    public void updateItems(ArrayList<RechargeOperator> items){
        // Replaces only this adapter's own reference; the list handed to the superclass
        // constructor is left as it was.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GridViewHolder holder = null;

        if (row == null) {
            // The context must be an Activity; any other Context makes this cast throw a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);

            holder = new GridViewHolder();
            holder.title = (TextView) row.findViewById(R.id.grid_item_title);
            holder.image = (ImageView) row.findViewById(R.id.grid_item_image);

            row.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are skipped.
            holder = (GridViewHolder) row.getTag();
        }

        RechargeOperator item = items.get(position);
        // The title may carry HTML markup; for example, "<b>Prepaid</b>" is shown as bold text.
        holder.title.setText(Html.fromHtml(item.getTitle()));

        // The value from getImage is passed straight to Picasso, which loads it asynchronously.
        Picasso.get().load(item.getImage()).into(holder.image);

        return row;
    }

    static class GridViewHolder {
        TextView title;
        ImageView image;
    }
}
