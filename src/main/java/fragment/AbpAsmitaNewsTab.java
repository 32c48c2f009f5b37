package fragment;

import android.support.v4.app.Fragment;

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
public class AbpAsmitaNewsTab extends NewsSourceTab {
    public AbpAsmitaNewsTab() {
        super("Ahmedabad", "Gujarat", "Gandhinagar", "Baroda", "Surat", "Rajkot", "India", "World",
                "Business", "Sports", "Bollywood", "Crime", "Gadgets", "Lifestyle", "Jyotish",
                "Asmita Special");
    }

    @Override
    protected Fragment newPage(int position) {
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
}
