// Stand-in for the image-slider library's SliderView (com.smarteist:autoimageslider, not served to this build):
// a FrameLayout that shows one item of its SliderViewAdapter at a time and, once startAutoCycle() is called,
// moves to the next item every scrollTimeInSec seconds. No page indicator or transition animation is drawn.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    private int position;
    private int autoCycleDirection;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (autoCycle && count > 0) {
                // right goes to the next item, any other direction goes back
                position = (position + (autoCycleDirection == AUTO_CYCLE_DIRECTION_RIGHT ? 1 : count - 1)) % count;
                showCurrentItem();
            }
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setSliderView(this);
        position = 0;
        showCurrentItem();
    }

    void showCurrentItem() {
        removeAllViews();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        if (position >= count) {
            position = 0;
        }
        addView(adapter.createItemView(this, position));
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setIndicatorSelectedColor(int color) {
    }

    public void setIndicatorUnselectedColor(int color) {
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(cycle);
    }
}
