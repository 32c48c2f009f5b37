package fragment;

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

import belletia.quicknews.android.R;

import fragment.NewsFragment.NCAstrology;
import fragment.NewsFragment.NCAuto;
import fragment.NewsFragment.NCBizzare;
import fragment.NewsFragment.NCBusiness;
import fragment.NewsFragment.NCCareer;
import fragment.NewsFragment.NCEntertainment;
import fragment.NewsFragment.NCFood;
import fragment.NewsFragment.NCHealth;
import fragment.NewsFragment.NCHindi;
import fragment.NewsFragment.NCIndia;
import fragment.NewsFragment.NCInternational;
import fragment.NewsFragment.NCLifestyle;
import fragment.NewsFragment.NCNetwork;
import fragment.NewsFragment.NCSports;
import fragment.NewsFragment.NCTechnology;

/**
 * Hosts the News Crab tabs, written like TOInewsTab: the India page loads as it is created, the
 * others when first shown.
 */
public class NewsCrabNewsTab extends Fragment {
    public TabLayout  tabLayout;
    public ViewPager  viewPager;
    public int int_items = 15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View            x       = inflater.inflate(R.layout.tab_layout_news, null);
        tabLayout = (TabLayout) x.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(int_items);
        // The child fragment manager is used because the pages are nested inside this fragment.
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

    class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment each call. FragmentPagerAdapter only calls this when the manager
         * does not already hold the page for that position.
         */
        @Override
        public Fragment getItem(int position)
        {
            switch (position){
                case 0 : return new NCIndia();
                case 1 : return new NCInternational();
                case 2 : return new NCHindi();
                case 3 : return new NCBusiness();
                case 4 : return new NCSports();
                case 5 : return new NCEntertainment();
                case 6 : return new NCTechnology();
                case 7 : return new NCHealth();
                case 8 : return new NCLifestyle();
                case 9 : return new NCFood();
                case 10: return new NCCareer();
                case 11: return new NCAuto();
                case 12: return new NCAstrology();
                case 13: return new NCBizzare();
                case 14: return new NCNetwork();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        /**
         * Titles must stay in the same order as the fragments in getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0 : return "India";
                case 1 : return "International";
                case 2 : return "Hindi";
                case 3 : return "Business";
                case 4 : return "Sports";
                case 5 : return "Entertainment";
                case 6 : return "Technology";
                case 7 : return "Health";
                case 8 : return "Lifestyle";
                case 9 : return "Food";
                case 10: return "Career";
                case 11: return "Auto";
                case 12: return "Astrology";
                case 13: return "Bizarre";
                case 14: return "Network";
            }
            return null;
        }
    }
}
