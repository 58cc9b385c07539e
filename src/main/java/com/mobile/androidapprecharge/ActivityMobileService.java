/*
 * Offers three recharge categories as cards. Each card opens SelectOperator with a rechargetype
 * extra of Mobile, DTH or DTH Connection, and all three use request code 2000. The screen keeps no
 * state of its own, and the action bar's up arrow finishes it.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.mobile.hadisamultirecharge.R;

public class ActivityMobileService extends AppCompatActivity {
    CardView prepaidCard, dthCard, dthConnectionCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_service);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Recharge Service");
        getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        prepaidCard = findViewById(R.id.cv_prepaid);
        dthCard = findViewById(R.id.cv_dth);
        dthConnectionCard = findViewById(R.id.cv_dthconn);

        // The three listeners differ only in the rechargetype string, which is how SelectOperator
        // is told which category was chosen.
        prepaidCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMobileService.this, SelectOperator.class);
                intent.putExtra("rechargetype","Mobile");
                startActivityForResult(intent,2000);
            }
        });

        dthCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMobileService.this, SelectOperator.class);
                intent.putExtra("rechargetype","DTH");
                startActivityForResult(intent,2000);
            }
        });

        dthConnectionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMobileService.this, SelectOperator.class);
                intent.putExtra("rechargetype","DTH Connection");
                startActivityForResult(intent,2000);
            }
        });
    }

    /**
     * Returning true with no items inflated gives this screen an options menu with no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
