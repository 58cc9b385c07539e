/*
 * Shows RechargeItem names in a single-choice list where only the row at selectedPosition shows
 * its icon. A row click marks that row, rebinds the previously selected row so its icon hides, and
 * forwards the click to the ItemClickListener; getSelectedItem reads the same shared
 * selectedPosition.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>{

    private ArrayList<RechargeItem> items;
    private Context context;
    private ItemClickListener listener;
    /**
     * Starts at 0, so the first row counts as selected before any click; -1 means no selection to
     * both bind and getSelectedItem.
     */
    private int selectedPosition = 0;

    public ItemListAdapter(Context context, ArrayList<RechargeItem> items, ItemClickListener listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The selection is not reset here, so selectedPosition must still be a valid index in the new
     * list when getSelectedItem is called.
     */
    public void setItems(ArrayList<RechargeItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RechargeItem getSelectedItem() {
        RechargeItem item = null;
        if (selectedPosition != -1) {
            item = items.get(selectedPosition);
        }
        return item;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        RechargeItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_items, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view,listener);
        return viewHolder;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView titleText;
        private ImageView iconImage;
        private ItemClickListener itemListener;

        ItemViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            this.itemListener = itemClickListener;
            itemView.setOnClickListener(this);
            titleText = (TextView) itemView.findViewById(R.id.textView);
            iconImage = (ImageView) itemView.findViewById(R.id.imageView);

        }

        void bind(RechargeItem item) {
            // The holder's current adapter position is compared on each bind, so a recycled holder
            // shows the icon only while it sits at the selected row.
            iconImage.setVisibility((selectedPosition == -1 || selectedPosition != getAdapterPosition()) ? View.GONE : View.VISIBLE);
            titleText.setText(item.getName());
        }

        @Override
        public void onClick(View view) {
            // add to current viewholder
            iconImage.setVisibility(View.VISIBLE);
            // Clicking the already selected row refreshes nothing; otherwise the old row must be
            // notified before selectedPosition moves, or the new row would be refreshed and the
            // old icon would stay visible.
            if(selectedPosition != getAdapterPosition())
            {
                // deselect previous selection
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
            }
            // The listener gets the layout position, which can differ from the adapter position
            // while list changes are still pending.
            itemListener.onItemClick(view,getLayoutPosition());
        }
    }
}
