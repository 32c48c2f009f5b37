/*
 * Checks the single-page mode, in which a source's feed is shown in a ViewPager with one page per
 * item and the list is hidden. The tests walk each news source, the full-screen toggle and
 * switching back to the list. showSingle picks the source from the menu and then switches mode,
 * then waits until the pager has page views. Pages are found by their title text among the pager's
 * attached children. The same FeedServer proxy and preference names as the other tests are used.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.alphaOf;
import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.shownSource;
import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedserver.FeedServer;
import fragment.NewsFragment.AbpAsmitaAhemdabad;
import fragment.NewsFragment.DBGujarat;
import fragment.NewsFragment.GStopStory;
import fragment.NewsFragment.NCIndia;
import fragment.NewsFragment.TOIahemdabad;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinglePageTest {
    private FeedServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = FeedServer.startAsProxy(new File("stubs/feeds"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ViewPager pager(Fragment page) {
        return (ViewPager) page.getView().findViewById(R.id.pager);
    }

    /**
     * True only when the pager is shown and at least one page view is attached.
     */
    private static boolean paged(Fragment page) {
        return pager(page).getVisibility() == View.VISIBLE && pager(page).getChildCount() > 0;
    }

    /** The pager's page view whose title is the given one. */
    private static View pageTitled(Fragment page, String title) {
        ViewGroup pager = pager(page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.title);
            if (title.equals(shown.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page titled " + title);
    }

    /**
     * The source is chosen before the mode switch, and the fragment is looked up after both, so
     * the returned page belongs to the chosen source.
     */
    private Fragment showSingle(int sourceMenuId, Class<? extends Fragment> firstPage) throws Exception {
        shadowOf(activity).clickMenuItem(sourceMenuId);
        shadowOf(activity).clickMenuItem(R.id.menu_page_single);
        Fragment page = page(shownSource(activity), firstPage);
        waitUntil(() -> paged(page));
        return page;
    }

    @Test
    public void everySourceShowsItsFeedAsPagesThatOpenTheirDetail() throws Exception {
        // Each row holds the source menu id, the first page's fragment class, the expected page
        // count, the title of the page at index 1, and the detail activity that page must open.
        Object[][] sources = {
                {R.id.menu_times_of_india, TOIahemdabad.class, 3, "Metro phase two trial run completed", ActivityNewsDetails.class},
                {R.id.menu_abp_asmita, AbpAsmitaAhemdabad.class, 3, "Flower show opens at the riverfront", ActivityNewsDetails.class},
                {R.id.menu_divya_bhaskar, DBGujarat.class, 2, "Cotton prices steady in Rajkot yard", ActivityNewsDetailsGujaratiDivyaBhsakar.class},
                {R.id.menu_gujarat_samachar, GStopStory.class, 2, "Cold wave grips north Gujarat", ActivityNewsDetailsGujaratSamaschar.class},
                {R.id.menu_news_crab, NCIndia.class, 2, "Railways add winter special trains", ActivityNewsDetailsNewsCrab.class},
        };
        for (Object[] source : sources) {
            @SuppressWarnings("unchecked")
            Fragment page = showSingle((Integer) source[0], (Class<? extends Fragment>) source[1]);

            // The class name in the message shows which source failed.
            assertEquals(source[1].toString(), source[2], pager(page).getAdapter().getCount());
            assertEquals(View.GONE, list(page).getVisibility());
            pager(page).setCurrentItem(1);
            // An alpha of 255 means the title of the current page is fully opaque.
            assertEquals(source[1].toString(), 255, alphaOf(pageTitled(page, (String) source[3]), R.id.title));
            pageTitled(page, (String) source[3]).performClick();
            // getNextStartedActivity consumes the Intent, so each loop pass sees only the activity
            // its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) source[4]).getName(), opened.getComponent().getClassName());
            assertEquals(source[3], opened.getStringExtra("title"));
        }
    }

    @Test
    public void fullScreenIconHidesTheActionBarAndShowsItAgain() throws Exception {
        Fragment page = showSingle(R.id.menu_times_of_india, TOIahemdabad.class);
        View fullScreen = pageTitled(page, "Sabarmati riverfront gets a new walkway").findViewById(R.id.fullscreenIMG);

        // The icon toggles: the first click hides the action bar and stores "full" under
        // ScreenType, and the second shows it again and stores "short".
        fullScreen.performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("full", activity.getSharedPreferences("FullScreenData", Context.MODE_PRIVATE).getString("ScreenType", ""));

        fullScreen.performClick();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("short", activity.getSharedPreferences("FullScreenData", Context.MODE_PRIVATE).getString("ScreenType", ""));
    }

    @Test
    public void switchingBackShowsTheList() throws Exception {
        showSingle(R.id.menu_news_crab, NCIndia.class);

        // Switching back hides the pager, shows the list again and stores "list" as pagetype.
        shadowOf(activity).clickMenuItem(R.id.menu_page_list);
        Fragment page = page(shownSource(activity), NCIndia.class);
        waitUntil(() -> listed(page));

        assertEquals(View.GONE, pager(page).getVisibility());
        assertEquals("list", activity.getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE).getString("pagetype", ""));
    }
}
