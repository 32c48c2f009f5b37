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

import fragment.NewsFragment.GSAhmedabad;
import fragment.NewsFragment.GSBaroda;
import fragment.NewsFragment.GSBusiness;
import fragment.NewsFragment.GSEntertainment;
import fragment.NewsFragment.GSHealth;
import fragment.NewsFragment.GSInternational;
import fragment.NewsFragment.GSLifestyleFashion;
import fragment.NewsFragment.GSMumbai;
import fragment.NewsFragment.GSNetwork;
import fragment.NewsFragment.GSScienceThec;
import fragment.NewsFragment.GSSports;
import fragment.NewsFragment.GSSurat;
import fragment.NewsFragment.GStopStory;

/**
 * Hosts the Gujarat Samachar tabs, written like TOInewsTab: the top stories page loads as it is
 * created, the others when first shown.
 */
public class GujaratSamacharNewsTab extends Fragment {
    public TabLayout  tabLayout;
    public ViewPager  viewPager;
    public int int_items = 13;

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
                case 0 : return new GStopStory();
                case 1 : return new GSAhmedabad();
                case 2 : return new GSBaroda();
                case 3 : return new GSSurat();
                case 4 : return new GSMumbai();
                case 5 : return new GSInternational();
                case 6 : return new GSBusiness();
                case 7 : return new GSSports();
                case 8 : return new GSEntertainment();
                case 9 : return new GSHealth();
                case 10: return new GSLifestyleFashion();
                case 11: return new GSScienceThec();
                case 12: return new GSNetwork();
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
                case 0 : return "Top Stories";
                case 1 : return "Ahmedabad";
                case 2 : return "Baroda";
                case 3 : return "Surat";
                case 4 : return "Mumbai";
                case 5 : return "International";
                case 6 : return "Business";
                case 7 : return "Sports";
                case 8 : return "Entertainment";
                case 9 : return "Health";
                case 10: return "Lifestyle Fashion";
                case 11: return "Science Tech";
                case 12: return "Network";
            }
            return null;
        }
    }
}
