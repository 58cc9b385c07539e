/*
 * Shows the logo with an animation and, after splashDelay, routes the user to MainActivity2 when a
 * user name is stored and Remember is "On", otherwise to Login. The routing runs from a Runnable
 * posted to handler, and onDestroy clears it.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * 2500 ms, how long the logo stays before routing.
     */
    private static int splashDelay = 2500; //delay in milliseconds

    private ImageView logoView;
    SharedPreferences prefs;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle splashScreenData) {
        super.onCreate(splashScreenData);
        setContentView(R.layout.activity_splash);
        logoView = (ImageView) findViewById(R.id.logo);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        handler.postDelayed(new Runnable() {
            // delay the activity for logo animation purpose
            @Override
            public void run() {
                // Both conditions must hold: a stored user name with Remember missing or not "On"
                // still goes to Login.
                if (prefs.contains("Username") && prefs.getString("Remember", "").equals("On")) {
                    // finish is called before the next screen starts, so the splash is not left on
                    // the back stack.
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity2.class));
                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                }
            }
        }, splashDelay);

        // logo animation
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.mysplashanimation);
        logoView.startAnimation(startAnimation);
    }

    @Override
    protected void onDestroy() {
        // a user who leaves during the delay is not sent on to the next screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
