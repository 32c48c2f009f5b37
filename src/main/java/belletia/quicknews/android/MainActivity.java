package belletia.quicknews.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import fragment.AbpAsmitaNewsTab;
import fragment.DivyaBhaskarNewsTab;
import fragment.GujaratSamacharNewsTab;
import fragment.NewsCrabNewsTab;
import fragment.TOInewsTab;

/**
 * The start: a toolbar as support action bar over a container that holds one source's tabs,
 * picked from the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            showSource(new TOInewsTab());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_times_of_india:
                showSource(new TOInewsTab());
                return true;
            case R.id.menu_abp_asmita:
                showSource(new AbpAsmitaNewsTab());
                return true;
            case R.id.menu_divya_bhaskar:
                showSource(new DivyaBhaskarNewsTab());
                return true;
            case R.id.menu_gujarat_samachar:
                showSource(new GujaratSamacharNewsTab());
                return true;
            case R.id.menu_news_crab:
                showSource(new NewsCrabNewsTab());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSource(Fragment sourceTabs) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, sourceTabs).commit();
    }
}
