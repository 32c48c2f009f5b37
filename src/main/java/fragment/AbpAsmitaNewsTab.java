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

import fragment.NewsFragment.AbpAsmitaAhemdabad;
import fragment.NewsFragment.AbpAsmitaAsmitaSpecial;
import fragment.NewsFragment.AbpAsmitaBaroda;
import fragment.NewsFragment.AbpAsmitaBollyWood;
import fragment.NewsFragment.AbpAsmitaBusiness;
import fragment.NewsFragment.AbpAsmitaCrime;
import fragment.NewsFragment.AbpAsmitaGadets;
import fragment.NewsFragment.AbpAsmitaGandhiNagar;
import fragment.NewsFragment.AbpAsmitaGujarat;
import fragment.NewsFragment.AbpAsmitaIndia;
import fragment.NewsFragment.AbpAsmitaJyotish;
import fragment.NewsFragment.AbpAsmitaLifeStyle;
import fragment.NewsFragment.AbpAsmitaRajkot;
import fragment.NewsFragment.AbpAsmitaSports;
import fragment.NewsFragment.AbpAsmitaSurat;
import fragment.NewsFragment.AbpAsmitaWorld;

/**
 * Hosts the ABP Asmita tabs, written like TOInewsTab: the Ahmedabad page loads as it is created,
 * the others when first shown.
 */
public class AbpAsmitaNewsTab extends Fragment {
    public TabLayout  tabLayout;
    public ViewPager  viewPager;
    public int int_items = 16;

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
                case 0 : return new AbpAsmitaAhemdabad();
                case 1 : return new AbpAsmitaGujarat();
                case 2 : return new AbpAsmitaGandhiNagar();
                case 3 : return new AbpAsmitaBaroda();
                case 4 : return new AbpAsmitaSurat();
                case 5 : return new AbpAsmitaRajkot();
                case 6 : return new AbpAsmitaIndia();
                case 7 : return new AbpAsmitaWorld();
                case 8 : return new AbpAsmitaBusiness();
                case 9 : return new AbpAsmitaSports();
                case 10: return new AbpAsmitaBollyWood();
                case 11: return new AbpAsmitaCrime();
                case 12: return new AbpAsmitaGadets();
                case 13: return new AbpAsmitaLifeStyle();
                case 14: return new AbpAsmitaJyotish();
                case 15: return new AbpAsmitaAsmitaSpecial();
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
                case 0 : return "Ahmedabad";
                case 1 : return "Gujarat";
                case 2 : return "Gandhinagar";
                case 3 : return "Baroda";
                case 4 : return "Surat";
                case 5 : return "Rajkot";
                case 6 : return "India";
                case 7 : return "World";
                case 8 : return "Business";
                case 9 : return "Sports";
                case 10: return "Bollywood";
                case 11: return "Crime";
                case 12: return "Gadgets";
                case 13: return "Lifestyle";
                case 14: return "Jyotish";
                case 15: return "Asmita Special";
            }
            return null;
        }
    }
}
