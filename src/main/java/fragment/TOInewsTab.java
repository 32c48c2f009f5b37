/*
 * Hosts fifteen news sections as swipeable pages under a tab strip, with each page a separate
 * section fragment chosen by position. The pager adapter maps positions 0 to 14 to a fragment and
 * a tab title through two parallel switches whose order must agree. Its page count comes from
 * int_items. The tab strip is bound to the pager after the view is created, and it takes its
 * titles from the adapter.
 */
package fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import belletia.quicknews.android.R;

import fragment.NewsFragment.TOIBaroda;
import fragment.NewsFragment.TOIDelhi;
import fragment.NewsFragment.TOIMostRecent;
import fragment.NewsFragment.TOIMumbai;
import fragment.NewsFragment.TOIRajkot;
import fragment.NewsFragment.TOISurat;
import fragment.NewsFragment.TOIahemdabad;
import fragment.NewsFragment.TOIbusiness;
import fragment.NewsFragment.TOIcricket;
import fragment.NewsFragment.TOIeducation;
import fragment.NewsFragment.TOIentertainment;
import fragment.NewsFragment.TOIscientTech;
import fragment.NewsFragment.TOIsunday;
import fragment.NewsFragment.TOItopStorey;
import fragment.NewsFragment.TOIworld;

public class TOInewsTab extends Fragment {
    public TabLayout  tabLayout;
    public ViewPager  viewPager;
    /**
     * The page count reported to the pager has to stay within the cases of both switches, because
     * any position past 14 gets a null fragment and a null title.
     */
    public int int_items = 15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View            x       = inflater.inflate(R.layout.tab_layout_news, null);
        tabLayout = (TabLayout) x.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // With a limit of 15, every other page of the 15 is kept once created, so the views of
        // pages swiped away are not destroyed.
        viewPager.setOffscreenPageLimit(15);
        // The child fragment manager ties the section fragments to this fragment's lifecycle
        // rather than to the activity's.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Tabs are linked to the pager once the tab layout has been laid out
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        return x;
    }

    /**
     * Creates new options on each call, with memory and disk caching, EXIF-aware decoding, RGB_565
     * bitmaps, and one gray drawable for loading, empty URI and failure.
     */
    public DisplayImageOptions getImageOptions()
    {
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return mDisplayImageOptions;
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment the fragment manager
     * does not already hold, so each case builds a new section only when none exists for that
     * position.
     */
    class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position){
                case 0 : return new TOIahemdabad();
                case 1 : return new TOIBaroda();
                case 2 : return new TOISurat();
                case 3 : return new TOIRajkot();
                case 4 : return new TOIMumbai();
                case 5 : return new TOIDelhi();
                case 6 : return new TOItopStorey();
                case 7 : return new TOIMostRecent();
                case 8 : return new TOIcricket();
                case 9 : return new TOIbusiness();
                case 10: return new TOIentertainment();
                case 11: return new TOIscientTech();
                case 12: return new TOIeducation();
                case 13: return new TOIsunday();
                case 14: return new TOIworld();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; moving a section means moving its case in
            // both switches.
            switch (position){
                case 0 : return "Ahmedabad";
                case 1 : return "Baroda";
                case 2 : return "Surat";
                case 3 : return "Rajkot";
                case 4 : return "Mumbai";
                case 5 : return "Delhi";
                case 6 : return "Top Stories";
                case 7 : return  "Most recent";
                case 8 : return  "Cricket";
                case 9 : return "Business";
                case 10: return "Entertainment";
                case 11: return "Science-Technology";
                case 12: return "Education";
                case 13: return "Sunday Toi";
                case 14: return "World";
            }
            return null;
        }
    }
}
