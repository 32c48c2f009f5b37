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

/**
 * The body shared by the tab hosts written like TOInewsTab: a TabLayout over a ViewPager that keeps
 * every page alive. Each source names its page titles and builds its pages in the same order.
 */
public abstract class NewsSourceTab extends Fragment {
    public TabLayout  tabLayout;
    public ViewPager  viewPager;
    private final String[] titles;

    protected NewsSourceTab(String... titles) {
        this.titles = titles;
    }

    /**
     * Builds a new fragment for the page at position. FragmentPagerAdapter only calls this when the
     * manager does not already hold the page for that position.
     */
    protected abstract Fragment newPage(int position);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View            x       = inflater.inflate(R.layout.tab_layout_news, null);
        tabLayout = (TabLayout) x.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(titles.length);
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

        @Override
        public Fragment getItem(int position) {
            return newPage(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
