/*
 * Shows help as two swipeable pages with matching tabs: tips at position 0 and privacy at position
 * 1. HelpPagerAdapter creates each page's fragment, and a TabLayoutMediator links the tab strip to
 * the ViewPager2 and labels each tab by position. The page count, the fragment switch and the
 * tab-label switch must agree. Any position outside 0 and 1 reaches an Assertions failure.
 */
package com.cyronia.quickstocks;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.exchange.PrivacyFragment;
import app.exchange.TipsFragment;
import app.util2.Assertions;

public class HelpActivity extends AppCompatActivity {

    private ViewPager2 viewPager;

    private HelpPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(toolbar);
        // The up arrow appears in the toolbar. Its behaviour depends on the menu and manifest, not
        // on code in this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new HelpPagerAdapter(this);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Labels must follow the order of the fragments created in
                        // HelpPagerAdapter.createFragment.
                        switch (position) {
                            case 0:
                                tab.setText(R.string.help_tab_tips);
                                break;
                            case 1:
                                tab.setText(R.string.help_tab_privacy);
                                break;
                            default:
                                Assertions.failWithMessage("Unknown help tab position " +
                                        position);
                        }
                    }
                }
        );
        // Tabs are created and kept in sync with the pager only after attach is called. This call
        // needs the adapter already set on viewPager.
        tabLayoutMediator.attach();
    }

    /**
     * A static class holds no reference to the activity, and FragmentStateAdapter recreates pages
     * through createFragment when it needs them.
     */
    public static class HelpPagerAdapter extends FragmentStateAdapter {

        public HelpPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Sets how many positions the pager and the mediator ask for. It must match the cases
            // in both switches.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new TipsFragment();
                case 1:
                    return new PrivacyFragment();
            }
            // Reached only for positions outside 0 and 1. The null after it is returned only if
            // failWithMessage does not throw.
            Assertions.failWithMessage("HelpPagerAdapter unknown position " + position);
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }
}
