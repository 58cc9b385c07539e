/*
 * Hosts the main screen after sign-in. It reads MyPrefs, and when the stored firsttime flag counts
 * as true it closes itself and opens ChangePwd instead. Otherwise it sets up the toolbar with a
 * custom header showing the app name, user type and name, places HomeFragment in rootLayout, and
 * offers a logout confirmation that wipes MyPrefs and returns to Login.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mobile.hadisamultirecharge.R;

public class MainActivity extends AppCompatActivity {
    /**
     * The same MyPrefs file that Login fills; the logout path clears all of it.
     */
    SharedPreferences prefs;
    View headerView;

    /**
     * Replaces whatever is in rootLayout with the given fragment and ignores null. The transaction
     * is committed without a back-stack entry, so Back does not restore the previous fragment.
     */
    protected void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            if (ft != null) {
                ft.replace(R.id.rootLayout, fragment);
                ft.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer instead of leaving; only when the drawer is shut does it fall
        // through to the default handling.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A missing key defaults to "True", and parseBoolean ignores case, so "True" or "TRUE"
        // sends the user to ChangePwd, while "False", "0" or any other text shows the home screen;
        // after logout clears the file, the default applies again.
        boolean firsttime = Boolean.parseBoolean(prefs.getString("firsttime", "True"));
        if (firsttime == true) {
            // Finishing first keeps this screen out of the way, so leaving ChangePwd does not land
            // back here.
            finish();
            Intent intent = new Intent(MainActivity.this, ChangePwd.class);
            intent.putExtra("firsttime", "True");
            startActivity(intent);
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            showFragment(new HomeFragment());
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowHomeEnabled(false);
                ab.setDisplayShowTitleEnabled(false);
                ab.setDisplayShowCustomEnabled(true);
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.custom_imageview, null);
            ab.setCustomView(headerView);
            TextView headerText = (TextView) headerView.findViewById(R.id.tvBalance);

            // getString defaults to null, and string concatenation prints it as "null", so missing
            // keys show "null - null" after the app name.
            headerText.setText(getString(R.string.app_name) + " \n" + prefs.getString("Usertype", null) + " - " + prefs.getString("Name", null));
            ImageView logout = headerView.findViewById(R.id.imgLogout);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    LayoutInflater inflater = MainActivity.this.getLayoutInflater();
                    final View view = inflater.inflate(R.layout.logout, null);
                    final ImageView imageView = view.findViewById(R.id.imgLogo);
                    final TextView operatorText = view.findViewById(R.id.tvOperator);
                    final TextView amountText = view.findViewById(R.id.tvAmount);
                    final TextView mobileText = view.findViewById(R.id.tvMobile);
                    // Not cancelable, so only the two buttons can close the confirmation.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setView(view);
                    final TextView bttnCancel = view.findViewById(R.id.bttnCancel);
                    final TextView bttnSubmit = view.findViewById(R.id.bttnSubmit);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            SharedPreferences settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // clear removes every key in MyPrefs, including the saved credentials,
                            // balances and the firsttime flag; commit writes this before Login
                            // starts.
                            editor.clear().commit();
                            Toast.makeText(MainActivity.this, "Logout successfully", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(MainActivity.this, Login.class);
                            startActivityForResult(intent, 2000);
                            // Finishing drops the signed-in screen, so Back from Login does not
                            // return to it.
                            finish();
                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }
}
