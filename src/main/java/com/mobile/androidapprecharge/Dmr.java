/*
 * Shows the saved sender's name, mobile number and money-transfer limits, with three swipeable
 * pages below them: beneficiaries, transactions and an add form. All header values come from the
 * "MyPrefs" preferences, and a missing key shows as the text "null" because Java string
 * concatenation renders a null that way. onCreate must fill the pager adapter before linking the
 * TabLayout, and only then can addCustomTabs restyle the tabs.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;
import java.util.List;

public class Dmr extends AppCompatActivity {
    SharedPreferences prefs;
    TextView detailsView, totalLimitView, consumedLimitView, remainingLimitView;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Replaces the default label of each of the first three tabs with a custom_tab view holding an
     * icon and a title. These tabs exist only after setupWithViewPager has run against a
     * three-page adapter; otherwise getTabAt returns null and setCustomView throws.
     */
    private void addCustomTabs() {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView t = view.findViewById(R.id.tab);
        ImageView im = view.findViewById(R.id.tab1);
        im.setImageResource(R.drawable.ic_payment_req);
        t.setText("Beneficiaries");
        (tabLayout.getTabAt(0)).setCustomView(view);

        View view1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView t1 = view1.findViewById(R.id.tab);
        ImageView im1 = view1.findViewById(R.id.tab1);
        im1.setImageResource(R.drawable.ic_all_payment_req);
        t1.setText("Transactions");
        (tabLayout.getTabAt(1)).setCustomView(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView t2 = view2.findViewById(R.id.tab);
        ImageView im2 = view2.findViewById(R.id.tab1);
        im2.setImageResource(R.drawable.ic_beneficiaties);
        t2.setText("Add");
        (tabLayout.getTabAt(2)).setCustomView(view2);
    }

    /**
     * The order of addFragment calls sets both the page order and the tab order, and addCustomTabs
     * assumes this order when it assigns icons.
     */
    private void setupViewPager(ViewPager viewPager) {
        Dmr.ViewPagerAdapter adapter = new Dmr.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Beneficiaries(), "Beneficiaries");
        adapter.addFragment(new Dmrlist(), "Transactions");
        adapter.addFragment(new AddBene(), "Add");
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        detailsView = findViewById(R.id.tvDetails);
        // The mobile number is shown after a fixed "+91" prefix, so a stored "9876543210" appears
        // as "(+91 9876543210)".
        detailsView.setText(prefs.getString("sendername", null) + " (+91 " + prefs.getString("sendermobile", null) + ")");

        totalLimitView = findViewById(R.id.tvTotalLimit);
        consumedLimitView = findViewById(R.id.tvConsumedLimit);
        remainingLimitView = findViewById(R.id.tvRemainingLimit);
        totalLimitView.setText("Total limit:\n₹ " + prefs.getString("totallimit", null));
        consumedLimitView.setText("Consumed limit:\n₹ " + prefs.getString("consumedlimit", null));
        remainingLimitView.setText("Remaining limit:\n₹ " + prefs.getString("remaininglimit", null));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Send Money");
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // The TabLayout creates one tab per page and takes its titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager); // connect tab layout with viewpager
        addCustomTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives this screen an empty options menu.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps pages and titles in two parallel lists. addFragment is the only method that adds to
     * them and appends one entry to each, so index i in both lists always refers to the same page.
     */
    class ViewPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position comes from the pager and is below getCount, so it is always within both
            // lists.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
