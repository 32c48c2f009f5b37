package fragment;

import android.support.v4.app.Fragment;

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
public class DivyaBhaskarNewsTab extends NewsSourceTab {
    public DivyaBhaskarNewsTab() {
        super("Gujarat", "Top Story", "National", "International", "Saurashtra", "Dakshin Gujarat",
                "Kutch", "Sports", "Entertainment", "Bazaar", "Religion", "Magazine", "NRI",
                "Ajab");
    }

    @Override
    protected Fragment newPage(int position) {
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
}
