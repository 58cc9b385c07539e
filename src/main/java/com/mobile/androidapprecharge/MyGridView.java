package com.mobile.androidapprecharge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //  Our GridView layout parameters
        ViewGroup.LayoutParams params = getLayoutParams();

        //  If the height is wrap_content
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {

            //  Create a new height measure spec with AT_MOST mode
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
