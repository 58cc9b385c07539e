/*
 * Hosts two pages, a PaymentFragment and a RechargeHistoryFragment, in a ViewPager with matching
 * tabs. onCreate fills the pager through TabPagerAdapter, links the TabLayout to it, and only then
 * replaces each tab's label with a custom icon-and-text view. That order matters.
 * setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1) exist only
 * after the pager holds its two fragments.
 */
package com.mobile.androidapprecharge;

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

public class Paymentreq extends AppCompatActivity  {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Inflates the same custom_tab layout once per tab, and only the icon and text differ. If
     * fewer than two pages were added, getTabAt would return null here and the call on it would
     * throw.
     */
    private void setupTabs() {
        View tab1View = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tab1Label = tab1View.findViewById(R.id.tab);
        ImageView tab1Icon = tab1View.findViewById(R.id.tab1);
        tab1Icon.setImageResource(R.drawable.ic_payment_req);
        tab1Label.setText("Payment Request");
        tabLayout.getTabAt(0).setCustomView(tab1View);

        View tab2View = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tab2Label = tab2View.findViewById(R.id.tab);
        ImageView tab2Icon = tab2View.findViewById(R.id.tab1);
        tab2Icon.setImageResource(R.drawable.ic_all_payment_req);
        tab2Label.setText("All Payment Requests");
        tabLayout.getTabAt(1).setCustomView(tab2View);
    }

    /**
     * The order of addFragment calls sets the tab order: index 0 is PaymentFragment, index 1 is
     * RechargeHistoryFragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PaymentFragment(), "Payment Request");
        adapter.addFragment(new RechargeHistoryFragment(), "All Payment Requests");
        viewPager.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentreq);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Payment Request");
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so one index
     * always names the same page in each.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // These titles become the default tab labels, which setupTabs then covers with custom
            // views.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Returns true without inflating anything, so no menu items appear; the up arrow is still
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

}
