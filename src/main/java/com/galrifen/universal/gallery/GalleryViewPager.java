/*
 * Hosts a two-tab pager. TabLayout takes its tabs and their titles from the ViewPager's adapter,
 * which builds OwnGallary for tab 0 and SavedImageAll for tab 1.
 */
package com.galrifen.universal.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rennelia.videodownloader.R;

public class GalleryViewPager extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        viewPager = findViewById(R.id.pager);
        // The page count of 2 must not exceed the length of titles, because getPageTitle indexes
        // titles by position.
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(mPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        int pageCount = 0;
        String[] titles = { "Video", "Image" };
        ViewPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position. Any
            // position other than 0 or 1 yields null.
            if (position == 0) {
                return new OwnGallary();
            } else if (position == 1) {
                return new SavedImageAll();
            }
            return null;
        }
        @Override
        public int getCount() {
            return pageCount;
        }
        @Override
        public CharSequence getPageTitle(int position) {

            return titles[position];
        }
    }
}
