package belletia.quicknews.android;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import fragment.SettingFragments.FragTextColor;
import fragment.SettingFragments.FragTextSize;
import fragment.SettingFragments.FragTextStyle;

/**
 * Text size, colour and font in three tabs; save writes the choices that the fragments keep in
 * their static fields to UserLogInPref and returns.
 */
public class SettingsActivity extends AppCompatActivity {
    private SharedPreferences prefUserLoginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefUserLoginData = getSharedPreferences("UserLogInPref", MODE_PRIVATE);
        // The fragments change these only when the reader picks something: start from what is
        // stored, so that saving keeps what was left unchanged.
        FragTextSize.textSizeValue = prefUserLoginData.getInt("TextSize", 0);
        FragTextColor.textColorValue = prefUserLoginData.getInt("TextColor", Color.BLACK);
        FragTextStyle.textStyleValue = prefUserLoginData.getString("TextStyle", "");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SettingsAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                prefUserLoginData.edit()
                        .putInt("TextSize", FragTextSize.textSizeValue)
                        .putInt("TextColor", FragTextColor.textColorValue)
                        .putString("TextStyle", FragTextStyle.textStyleValue)
                        .commit();
                setResult(RESULT_OK);
                finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class SettingsAdapter extends FragmentPagerAdapter {
        SettingsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0 : return new FragTextSize();
                case 1 : return new FragTextColor();
                default: return new FragTextStyle();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0 : return getString(R.string.text_size);
                case 1 : return getString(R.string.text_color);
                default: return getString(R.string.text_style);
            }
        }
    }
}
