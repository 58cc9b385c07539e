/*
 * Shows the Hash Market screen from activity_hash_market with the slide-in animation, and lets the
 * action bar Up button close it.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

public class HashMarket extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_hash_market);
            overridePendingTransition(R.anim.right_move, R.anim.move_left);
            setTitle("Hash Market");
            this.getSharedPreferences("MyPrefs", MODE_PRIVATE);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                // Up finishes the activity; any other item goes to the default handling.
                case android.R.id.home:
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
