/*
 * Supplies images to an auto image slider. setItems swaps in a list of SliderImage entries and
 * refreshes the slider. Each view holder is built from a layout with an ImageView, and binding
 * loads that entry's URL with Picasso. The constructor's context is not stored, so inflation uses
 * the parent's context.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.hadisamultirecharge.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.ImageSliderViewHolder> {
/**
 * Starts empty, so getCount returns 0 until setItems is called.
 */
private List<SliderImage> items = new ArrayList<>();

public ImageSliderAdapter(Context context) {
        }

@Override
public ImageSliderViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.image_slider_layout_item, null);
        return new ImageSliderViewHolder(inflate);
        }

@Override
public int getCount() {
        return items.size();
        }

public void setItems(List<SliderImage> items) {
        // Keeps the caller's list itself, not a copy. Edits the caller makes to that list later
        // change what the slider reads once it is refreshed again.
        this.items = items;
        notifyDataSetChanged();
        }

@Override
public void onBindViewHolder(ImageSliderViewHolder holder, int position) {
        final SliderImage sliderImage = items.get(position);

        // The URL comes from the entry at this position. A null URL leaves the load to Picasso's
        // own handling.
        Picasso.get().load(sliderImage.getUrl()).into(holder.imageView);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        }
        });
        }

class ImageSliderViewHolder extends SliderViewAdapter.ViewHolder {


    ImageView imageView;
    View rootView;

    public ImageSliderViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_auto_image_slider);
        ImageView playImageView = itemView.findViewById(R.id.iv_gif_container);
        // The whole item view is kept so binding can attach a click listener to it.
        rootView = itemView;
    }
}
}
