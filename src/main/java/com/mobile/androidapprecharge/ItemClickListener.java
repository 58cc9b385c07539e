/*
 * Callback contract that reports which view was clicked and its list position.
 */
package com.mobile.androidapprecharge;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
