/*
 * Displays a DTH lookup result passed in by the Intent that opens this screen: the number, the
 * operator and an HTML-formatted response. Everything is read once in onCreate, no request is
 * sent, and the Up button closes the screen.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

public class Dthinfo extends androidx.appcompat.app.AppCompatActivity {

    String number = "";
    String operator = "";

    TextView numberView,operatorView,responseView;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthinfo);
        overridePendingTransition( R.anim.right_move , R.anim.move_left );

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("DTH Information");

        intent=getIntent();

        // The extras keys are operator1, no1 and response. A missing operator or number extra
        // gives null, which setText shows as empty.
        operator=intent.getStringExtra("operator1");
        number=intent.getStringExtra("no1");

        numberView=(TextView)findViewById(R.id.tvNumber);
        operatorView=(TextView)findViewById(R.id.tvOperator);
        responseView=(TextView)findViewById(R.id.tvResponse);


        numberView.setText(number);
        operatorView.setText(operator);
        // The response is rendered as HTML, so its tags become formatting instead of showing
        // literally.
        responseView.setText(Html.fromHtml(intent.getStringExtra("response")));

        getSharedPreferences("MyPrefs", MODE_PRIVATE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
