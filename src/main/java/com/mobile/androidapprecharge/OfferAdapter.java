/*
 * RecyclerView adapter listing offers: each row shows a RechargeOperator's description in green
 * and its price in blue through HTML font tags. One ItemClickListener is handed to every view
 * holder, which reports a tap as the row's adapter position so the caller can index back into its
 * own offer list.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    private ArrayList<RechargeOperator> offers;
    private ItemClickListener clickListener;

    public OfferAdapter(Context ctx, ArrayList<RechargeOperator> offerList, ItemClickListener clickListener) {
        this.offers = offerList;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public void onBindViewHolder(OfferViewHolder viewHolder, int index) {
        viewHolder.offerText.setText(Html.fromHtml("<font color='#72A333'>" + offers.get(index).getDescription() + "</font>"));
        viewHolder.amountText.setText(Html.fromHtml("<font color='#00abea'>" + offers.get(index).getPrice() + "</font>"));
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout2, parent, false);
        return new OfferViewHolder(view, clickListener);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView amountText;
        private TextView offerText;
        private ItemClickListener listener;

        public OfferViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.listener = clickListener;
            // The whole row is the click target, with the holder itself as the listener.
            itemView.setOnClickListener(this);
            amountText = (TextView) itemView.findViewById(R.id.tvAmount);
            offerText = (TextView) itemView.findViewById(R.id.tvOffer);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no bound
            // position at tap time, and the listener then receives that -1.
            listener.onItemClick(v, this.getAdapterPosition());
        }
    }
}
