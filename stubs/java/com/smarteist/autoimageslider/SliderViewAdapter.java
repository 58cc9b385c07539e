// Stand-in for the image-slider library's SliderViewAdapter (com.smarteist:autoimageslider, not served to this
// build): the items a SliderView shows, made and filled through a ViewHolder like a RecyclerView adapter.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private SliderView sliderView;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        if (sliderView != null) {
            sliderView.showCurrentItem();
        }
    }

    void setSliderView(SliderView sliderView) {
        this.sliderView = sliderView;
    }

    View createItemView(ViewGroup parent, int position) {
        VH viewHolder = onCreateViewHolder(parent);
        onBindViewHolder(viewHolder, position);
        return viewHolder.itemView;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
