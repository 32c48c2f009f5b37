package belletia.quicknews.android;

import android.content.Intent;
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
 * picked from the options menu, which also switches between list and single-page reading.
 */
public class MainActivity extends AppCompatActivity {
    private static final String SHOWN_SOURCE = "shownSource";
    private static final int REQUEST_SETTINGS = 1;
    private int shownSourceId = R.id.menu_times_of_india;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar starts shown; the pagers' full-screen icon reads this to know it.
        getSharedPreferences("FullScreenData", MODE_PRIVATE).edit().putString("ScreenType", "short").commit();
        if (savedInstanceState == null) {
            showSource(shownSourceId);
        } else {
            shownSourceId = savedInstanceState.getInt(SHOWN_SOURCE, shownSourceId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SHOWN_SOURCE, shownSourceId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_page_list:
                showPageType("list");
                return true;
            case R.id.menu_page_single:
                showPageType("single");
                return true;
            case R.id.menu_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
                return true;
            default:
                return showSource(item.getItemId()) || super.onOptionsItemSelected(item);
        }
    }

    /** Shows the current source again, so that its lists and pages take the new settings. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            showSource(shownSourceId);
        }
    }

    /** Stores the reading mode and shows the current source again, so its feeds read the mode. */
    private void showPageType(String pageType) {
        getSharedPreferences("UserLogInPref", MODE_PRIVATE).edit().putString("pagetype", pageType).commit();
        showSource(shownSourceId);
    }

    private boolean showSource(int sourceId) {
        Fragment sourceTabs;
        switch (sourceId) {
            case R.id.menu_times_of_india:
                sourceTabs = new TOInewsTab();
                break;
            case R.id.menu_abp_asmita:
                sourceTabs = new AbpAsmitaNewsTab();
                break;
            case R.id.menu_divya_bhaskar:
                sourceTabs = new DivyaBhaskarNewsTab();
                break;
            case R.id.menu_gujarat_samachar:
                sourceTabs = new GujaratSamacharNewsTab();
                break;
            case R.id.menu_news_crab:
                sourceTabs = new NewsCrabNewsTab();
                break;
            default:
                return false;
        }
        shownSourceId = sourceId;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, sourceTabs).commit();
        return true;
    }
}
