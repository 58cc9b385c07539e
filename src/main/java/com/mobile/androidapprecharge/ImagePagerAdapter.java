/*
 * Feeds a ViewPager one page per URL in the array. Each page inflates a layout holding an
 * ImageView, and Picasso loads that position's URL into it asynchronously. The page view itself is
 * the key the pager uses to match the page and later remove it.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

public class ImagePagerAdapter extends PagerAdapter {
    private String[] urls;
    private LayoutInflater inflater;
    private Context context;

    public ImagePagerAdapter(Context context, String[] urls){
        this.context = context;
        this.urls = urls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    @Override
    public int getCount() {
        // The page count follows the array length, so a null array throws here.
        return urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_layout , null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // Loading is asynchronous, so the image appears only once Picasso finishes. The page is
        // inserted at index 0 of the container.
        Picasso.get().load(urls[position]).into(imageView);
        ((ViewPager) container).addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the view itself as the page key.
        return view == object;
    }

}
