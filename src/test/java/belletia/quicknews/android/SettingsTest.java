/*
 * Checks the text settings: size from a SeekBar, colour from a swatch dialog and font from a radio
 * button. They are saved to the "UserLogInPref" preferences and applied to the main feed list, to
 * a detail screen and to a reopened settings screen. Each test starts a FeedServer proxy that
 * serves the files under stubs/feeds, then launches MainActivity. Settings are opened the way a
 * user does, from the menu. Other tests cover leaving with Up, which must not keep an unsaved
 * colour, and saving with no changes, which must keep what is stored.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.shownSource;
import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import customclass.ColorChooserDialog;
import feedserver.FeedServer;
import fragment.NewsFragment.TOIahemdabad;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private FeedServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The proxy must be running before MainActivity starts, because the main screen loads a
        // feed during setup.
        server = FeedServer.startAsProxy(new File("stubs/feeds"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens settings from the main menu and builds a new SettingsActivity from the Intent that was
     * started. Each call gives a fresh instance, so whatever it shows comes from stored
     * preferences, not from the earlier instance.
     */
    private SettingsActivity openSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    /**
     * Opens the colour chooser and idles the main looper so its fragment is attached before
     * lookup. The chooser is found in the child fragments of the fragment at index 1. The swatch
     * argument is a child index in the chooser's root view.
     */
    private static void pickSwatch(SettingsActivity settings, int swatch) {
        settings.findViewById(R.id.chooseColor).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment colorTab = settings.getSupportFragmentManager().getFragments().get(1);
        ColorChooserDialog chooser = (ColorChooserDialog) colorTab.getChildFragmentManager().findFragmentByTag("fragment_color_chooser");
        ((ViewGroup) chooser.getView()).getChildAt(swatch).performClick();
    }

    /**
     * Reads the fill colour of the R.id.shape_id layer inside the selectedcolor view's background,
     * which is the preview of the chosen colour.
     */
    private static int previewColor(AppCompatActivity settings) {
        LayerDrawable preview = (LayerDrawable) settings.findViewById(R.id.selectedcolor).getBackground();
        return ((GradientDrawable) preview.findDrawableByLayerId(R.id.shape_id)).getColor().getDefaultColor();
    }

    /**
     * Returns the family name Robolectric recorded for the typeface, which is the asset path, for
     * example "fonts/Raleway-Regular.ttf".
     */
    private static String fontOf(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void savedSizeColourAndFontReachTheListAndComeBackInSettings() throws Exception {
        SettingsActivity settings = openSettings();
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(22);
        pickSwatch(settings, 1);
        settings.findViewById(R.id.secondtype).performClick();
        shadowOf(settings).clickMenuItem(R.id.menu_save);

        // This is the value the assertions expect from swatch index 1.
        int blue = 0xFF0D47A1;
        SharedPreferences stored = settings.getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        assertEquals(22, stored.getInt("TextSize", 0));
        assertEquals(blue, stored.getInt("TextColor", 0));
        assertEquals("Raleway-Regular", stored.getString("TextStyle", ""));
        // Saving finishes the screen, and the preview still shows the picked colour.
        assertTrue(settings.isFinishing());
        assertEquals(blue, previewColor(settings));

        // Hands MainActivity an OK result as if settings had just closed, so the list applies the
        // saved style.
        shadowOf(activity).receiveResult(new Intent(activity, SettingsActivity.class), Activity.RESULT_OK, null);
        Fragment ahmedabad = page(shownSource(activity), TOIahemdabad.class);
        // Child 1 is the row read below, so the wait needs more than one child.
        waitUntil(() -> listed(ahmedabad) && list(ahmedabad).getChildCount() > 1);
        TextView title = (TextView) list(ahmedabad).getChildAt(1).findViewById(R.id.title);
        // The SeekBar was set to 22, but the row title is expected at 24sp.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics()), title.getTextSize(), 0.01f);
        assertEquals(blue, title.getCurrentTextColor());
        assertEquals("fonts/Raleway-Regular.ttf", fontOf(title));

        // The detail screen is built directly from extras, to check that the saved font reaches it
        // as well.
        Intent article = new Intent(activity, ActivityNewsDetailsGujaratSamaschar.class).putExtra("title", "T")
                .putExtra("pubDate", "14 Dec 2026").putExtra("description", "<br/>Body<br/>").putExtra("link", "http://gujaratsamachar.com/a");
        AppCompatActivity detail = Robolectric.buildActivity(ActivityNewsDetailsGujaratSamaschar.class, article).setup().get();
        assertEquals("fonts/Raleway-Regular.ttf", fontOf((TextView) detail.findViewById(R.id.content)));

        // A new settings screen must show the saved size, colour and font choice again.
        SettingsActivity again = openSettings();
        assertEquals(22, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        assertEquals(blue, previewColor(again));
        assertTrue(((RadioButton) again.findViewById(R.id.secondtype)).isChecked());
    }

    @Test
    public void aColourLeftWithUpIsNotSavedByTheNextSave() {
        SettingsActivity settings = openSettings();
        pickSwatch(settings, 4);
        // android.R.id.home is the Up button; it closes settings without writing TextColor.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        SharedPreferences stored = settings.getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        assertTrue(settings.isFinishing());
        assertFalse(stored.contains("TextColor"));

        // The next save must store Color.BLACK, not the swatch picked earlier, so an unsaved
        // colour does not carry over to a new settings instance.
        SettingsActivity again = openSettings();
        ((SeekBar) again.findViewById(R.id.seekBar)).setProgress(22);
        shadowOf(again).clickMenuItem(R.id.menu_save);
        assertEquals(22, stored.getInt("TextSize", 0));
        assertEquals(Color.BLACK, stored.getInt("TextColor", 0));
    }

    @Test
    public void savingWithoutChangesKeepsWhatIsStored() {
        // commit() writes before returning, so the settings screen opened next reads these values.
        activity.getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE).edit().putInt("TextSize", 16).putInt("TextColor", 0xFF004D40)
                .putString("TextStyle", "MPM").commit();
        SettingsActivity settings = openSettings();
        // Saving without touching anything must write back what was read, including a TextStyle
        // string other than the font names the radio buttons set.
        shadowOf(settings).clickMenuItem(R.id.menu_save);

        SharedPreferences stored = settings.getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        assertEquals(16, stored.getInt("TextSize", 0));
        assertEquals(0xFF004D40, stored.getInt("TextColor", 0));
        assertEquals("MPM", stored.getString("TextStyle", ""));
    }
}
