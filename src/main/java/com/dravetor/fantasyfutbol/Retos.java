/*
 * Shows the challenges screen as four tabs over a ViewPager, each page a RetosFragment whose mode
 * equals its position. Swiping the pager moves the tab indicator through
 * TabLayoutOnPageChangeListener, and picking a tab moves the pager through the listener set below,
 * so the two stay in step.
 */
package com.dravetor.fantasyfutbol;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class Retos extends MyAppCompatActivity {
    MyPagerAdapter pagerAdapter;
    /**
     * Set each time the pager instantiates a page, so it holds the last page created, which may be
     * a neighbour preloaded off screen rather than the one shown.
     */
    RetosFragment retosFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retos);
        setNavigation();
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.tab_color1), ContextCompat.getColor(getApplicationContext(), R.color.tab_color2));

        // Tab order must match the modes RetosFragment switches on: 0 current challenges, 1
        // invitations, 2 earlier challenges, 3 history.
        tabLayout.addTab(tabLayout.newTab().setText("Aceptados"));
        tabLayout.addTab(tabLayout.newTab().setText("Invitaciones"));
        tabLayout.addTab(tabLayout.newTab().setText("Anteriores"));
        tabLayout.addTab(tabLayout.newTab().setText("Historial"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page position is passed straight through as the fragment's mode.
            return RetosFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns a fragment restored from saved state when one exists and calls getItem
            // only otherwise, so the cast covers both cases.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            retosFragment = (RetosFragment)f;
            return f;
        }

        @Override
        public int getCount() {
            // Must equal the four tabs added in onCreate, or a tab would point to a page that does
            // not exist.
            return 4;
        }
    }
}
