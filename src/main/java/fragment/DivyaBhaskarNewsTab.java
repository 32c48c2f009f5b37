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

import fragment.NewsFragment.DBAjab;
import fragment.NewsFragment.DBBazaar;
import fragment.NewsFragment.DBDaxinG;
import fragment.NewsFragment.DBEntertainment;
import fragment.NewsFragment.DBGujarat;
import fragment.NewsFragment.DBInternational;
import fragment.NewsFragment.DBKuttch;
import fragment.NewsFragment.DBMagazine;
import fragment.NewsFragment.DBNRI;
import fragment.NewsFragment.DBNational;
import fragment.NewsFragment.DBReligion;
import fragment.NewsFragment.DBSaurastra;
import fragment.NewsFragment.DBSports;
import fragment.NewsFragment.DBtopStory;

/**
 * Hosts the Divya Bhaskar tabs, written like TOInewsTab: the Gujarat page loads as it is created,
 * the others when first shown.
 */
public class DivyaBhaskarNewsTab extends Fragment {
    public TabLayout  tabLayout;
    public ViewPager  viewPager;
    public int int_items = 14;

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
                case 0 : return new DBGujarat();
                case 1 : return new DBtopStory();
                case 2 : return new DBNational();
                case 3 : return new DBInternational();
                case 4 : return new DBSaurastra();
                case 5 : return new DBDaxinG();
                case 6 : return new DBKuttch();
                case 7 : return new DBSports();
                case 8 : return new DBEntertainment();
                case 9 : return new DBBazaar();
                case 10: return new DBReligion();
                case 11: return new DBMagazine();
                case 12: return new DBNRI();
                case 13: return new DBAjab();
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
                case 0 : return "Gujarat";
                case 1 : return "Top Story";
                case 2 : return "National";
                case 3 : return "International";
                case 4 : return "Saurashtra";
                case 5 : return "Dakshin Gujarat";
                case 6 : return "Kutch";
                case 7 : return "Sports";
                case 8 : return "Entertainment";
                case 9 : return "Bazaar";
                case 10: return "Religion";
                case 11: return "Magazine";
                case 12: return "NRI";
                case 13: return "Ajab";
            }
            return null;
        }
    }
}
