package fragment;

import android.support.v4.app.Fragment;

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
public class NewsCrabNewsTab extends NewsSourceTab {
    public NewsCrabNewsTab() {
        super("India", "International", "Hindi", "Business", "Sports", "Entertainment",
                "Technology", "Health", "Lifestyle", "Food", "Career", "Auto", "Astrology",
                "Bizarre", "Network");
    }

    @Override
    protected Fragment newPage(int position) {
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
}
