package fragment;

import android.support.v4.app.Fragment;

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
public class GujaratSamacharNewsTab extends NewsSourceTab {
    public GujaratSamacharNewsTab() {
        super("Top Stories", "Ahmedabad", "Baroda", "Surat", "Mumbai", "International", "Business",
                "Sports", "Entertainment", "Health", "Lifestyle Fashion", "Science Tech",
                "Network");
    }

    @Override
    protected Fragment newPage(int position) {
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
}
