/*
 * Drives MainActivity under Robolectric to the host that menu_divya_bhaskar shows, and checks it
 * against feeds that FeedServer serves from a folder. Each test first calls pickDivyaBhaskar,
 * which starts the server, builds the activity, clicks the menu item and returns the host;
 * stopServer then stops that server. Pages are found by class among the host's child fragments.
 * The FeedScreens helpers run the main looper until rows, a panel or a tab count appear, so the
 * assertions run only after loading has settled. Tests serve stubs/feeds for real rows, or an
 * empty temporary folder to make every feed fail.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.alphaOf;
import static belletia.quicknews.android.FeedScreens.countAfterNewView;
import static belletia.quicknews.android.FeedScreens.failedWithLoaderHidden;
import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.rowTitles;
import static belletia.quicknews.android.FeedScreens.selectTab;
import static belletia.quicknews.android.FeedScreens.setOnline;
import static belletia.quicknews.android.FeedScreens.shown;
import static belletia.quicknews.android.FeedScreens.shownSource;
import static belletia.quicknews.android.FeedScreens.text;
import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import feedserver.FeedServer;
import fragment.DivyaBhaskarNewsTab;
import fragment.NewsFragment.DBGujarat;
import fragment.NewsFragment.DBNational;
import fragment.NewsFragment.DBtopStory;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DivyaBhaskarTest {
    /**
     * A fresh empty folder for each test; serving it gives the pages no feed files to load, so
     * every request fails.
     */
    @Rule
    public TemporaryFolder emptySite = new TemporaryFolder();

    /**
     * Set only by pickDivyaBhaskar, and stopServer uses it, so every test must call
     * pickDivyaBhaskar.
     */
    private FeedServer server;
    private MainActivity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the server before the activity is built and the menu clicked, so feeds the host
     * requests as it appears come from site.
     */
    private Fragment pickDivyaBhaskar(File site) throws Exception {
        server = FeedServer.startAsProxy(site);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_divya_bhaskar);
        return shownSource(activity);
    }

    @Test
    public void menuShowsTheFourteenTabsWithTheGujaratRows() throws Exception {
        Fragment host = pickDivyaBhaskar(new File("stubs/feeds"));
        assertTrue(host instanceof DivyaBhaskarNewsTab);
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment gujarat = page(host, DBGujarat.class);
        // The rows and the tab strip fill separately, so both are polled before the count is
        // checked.
        waitUntil(() -> listed(gujarat) && tabs.getTabCount() > 0);

        assertEquals(14, tabs.getTabCount());
        // rowTitles reads laid-out children, so this is the order the rows appear on screen,
        // second row below the first.
        assertEquals(Arrays.asList("Narmada dam level rises after late rains", "Cotton prices steady in Rajkot yard"), rowTitles(gujarat));
        assertTrue(text(list(gujarat).getChildAt(1), R.id.short_content).contains("Traders reported normal arrivals"));
        // 255 means the title colour is fully opaque.
        assertEquals(255, alphaOf(list(gujarat).getChildAt(1), R.id.title));
    }

    @Test
    public void topStoryTabLoadsItsOwnFeedWhenSelected() throws Exception {
        Fragment host = pickDivyaBhaskar(new File("stubs/feeds"));
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment topStory = page(host, DBtopStory.class);
        waitUntil(() -> tabs.getTabCount() == 14);

        // Index 1 is the DBtopStory tab; the test expects selection to start that page's own load.
        tabs.getTabAt(1).select();
        waitUntil(() -> listed(topStory));

        assertEquals(Arrays.asList("Parliament winter session begins", "New flights from Surat to Dubai"), rowTitles(topStory));
    }

    @Test
    public void topStoryShowsItsNoDataTextWhenTheFeedFails() throws Exception {
        // With the empty folder served, the top story feed request fails.
        Fragment host = pickDivyaBhaskar(emptySite.getRoot());
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment topStory = page(host, DBtopStory.class);
        waitUntil(() -> tabs.getTabCount() == 14);

        tabs.getTabAt(1).select();
        View noData = topStory.getView().findViewById(R.id.txtNodataFound);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // A count of 0 shows the failure leaves no rows behind the no-data text.
        assertEquals(0, list(topStory).getAdapter().getItemCount());
    }

    @Test
    public void failedFeedsHideTheLoaderBesideTheNoDataPanel() throws Exception {
        Fragment host = pickDivyaBhaskar(emptySite.getRoot());
        // selectTab waits until index 2 exists, then selects it; after that, both pages checked
        // below are expected among the host's children.
        selectTab(host, 2);

        assertTrue(failedWithLoaderHidden(page(host, DBGujarat.class)));
        assertTrue(failedWithLoaderHidden(page(host, DBNational.class)));
    }

    @Test
    public void aTabFirstShownOfflineOffersItsRetryPanel() throws Exception {
        // Clears the active network before the activity exists, so the pages see no connection on
        // their first load.
        setOnline(false);
        Fragment host = pickDivyaBhaskar(new File("stubs/feeds"));
        selectTab(host, 2);

        // Read without waiting: the retry panel must already be visible once the tab is selected.
        assertEquals(View.VISIBLE, shown(page(host, DBNational.class), R.id.relativeNodataFound));
    }

    @Test
    public void aFirstTabLoadedThroughANewViewShowsItsFeedOnce() throws Exception {
        Fragment host = pickDivyaBhaskar(new File("stubs/feeds"));
        Fragment gujarat = page(host, DBGujarat.class);
        waitUntil(() -> listed(gujarat));

        // The stub feed has two items, so 2 means the reload through a new view did not append the
        // feed a second time.
        assertEquals(2, countAfterNewView(host, gujarat));
    }

    @Test
    public void tappingARowOpensTheDivyaBhaskarDetail() throws Exception {
        Fragment gujarat = page(pickDivyaBhaskar(new File("stubs/feeds")), DBGujarat.class);
        waitUntil(() -> listed(gujarat));

        // Robolectric records the started activity instead of launching it, so the intent is read
        // back and the detail screen is built by hand below.
        list(gujarat).getChildAt(0).findViewById(R.id.lyt_parent).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsDetailsGujaratiDivyaBhsakar.class.getName(), opened.getComponent().getClassName());
        // Building from the recorded intent makes the detail screen read the same extras that the
        // row click put in.
        View detail = Robolectric.buildActivity(ActivityNewsDetailsGujaratiDivyaBhsakar.class, opened).setup().get()
                .findViewById(android.R.id.content);

        assertEquals("Narmada dam level rises after late rains", text(detail, R.id.title));
        assertEquals("The dam is ninety percent full.", text(detail, R.id.content));
        assertTrue(text(detail, R.id.contentFull).contains("Irrigation releases will continue through the winter."));
        // The date is shown as written in the stub feed, with no reformatting.
        assertEquals("14 Dec 2026", text(detail, R.id.date));
        assertEquals("Divya Bhaskar", text(detail, R.id.channel));
        assertEquals(255, alphaOf(detail, R.id.title));
    }
}
