/*
 * Checks the host that menu_news_crab shows: fifteen tabs, the rows of NCIndia and
 * NCInternational, the detail screen a row opens, the failure and offline panels, and a reload
 * through a new view. Before every test, pickNewsCrab serves stubs/feeds and opens the host. Tests
 * that need failure or offline behaviour replace the server or the network state and build their
 * own host through FeedScreens.pick. stopServer stops whichever server the field holds last.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.alphaOf;
import static belletia.quicknews.android.FeedScreens.countAfterNewView;
import static belletia.quicknews.android.FeedScreens.failedWithLoaderHidden;
import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.pick;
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
import fragment.NewsCrabNewsTab;
import fragment.NewsFragment.NCIndia;
import fragment.NewsFragment.NCInternational;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsCrabTest {
    /**
     * Served empty in the failure test so every feed request fails.
     */
    @Rule
    public TemporaryFolder emptySite = new TemporaryFolder();

    private FeedServer server;
    private MainActivity activity;
    /**
     * Host from the stub server; tests that replace the server use their own host from pick.
     */
    private Fragment host;

    /**
     * Runs before every test, so the server is already running when the menu is clicked.
     */
    @Before
    public void pickNewsCrab() throws Exception {
        server = FeedServer.startAsProxy(new File("stubs/feeds"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_news_crab);
        host = shownSource(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void menuShowsTheFifteenTabsWithTheIndiaRows() throws Exception {
        assertTrue(host instanceof NewsCrabNewsTab);
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment india = page(host, NCIndia.class);
        // The rows and the tab strip fill separately, so both are polled.
        waitUntil(() -> listed(india) && tabs.getTabCount() > 0);

        assertEquals(15, tabs.getTabCount());
        assertEquals(Arrays.asList("Monsoon session ends with six bills passed", "Railways add winter special trains"), rowTitles(india));
        View row = list(india).getChildAt(1);
        // The row shows the date with a trailing space, exactly as asserted.
        assertEquals("Mon, 14 Dec 2026 ", text(row, R.id.date));
        // In this row, txtGrabNews holds the item's author name.
        assertEquals("Vikram Joshi", text(row, R.id.txtGrabNews));
        assertEquals(255, alphaOf(row, R.id.title));
    }

    @Test
    public void anotherTabLoadsItsOwnFeedWhenSelected() throws Exception {
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment international = page(host, NCInternational.class);
        waitUntil(() -> tabs.getTabCount() == 15);

        // Index 1 is the tab for NCInternational.
        tabs.getTabAt(1).select();
        waitUntil(() -> listed(international));

        assertEquals(Arrays.asList("Climate talks agree on a loss fund", "Space station crew returns"), rowTitles(international));
    }

    @Test
    public void tappingARowOpensTheNewsCrabDetail() throws Exception {
        Fragment india = page(host, NCIndia.class);
        waitUntil(() -> listed(india));

        // Row 0 is the first stub item, whose title, content and image are checked on the detail
        // screen.
        list(india).getChildAt(0).findViewById(R.id.lyt_parent).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsDetailsNewsCrab.class.getName(), opened.getComponent().getClassName());
        ActivityNewsDetailsNewsCrab detail = Robolectric.buildActivity(ActivityNewsDetailsNewsCrab.class, opened).setup().get();
        View screen = detail.findViewById(android.R.id.content);

        assertEquals("Monsoon session ends with six bills passed", text(screen, R.id.title));
        assertTrue(text(screen, R.id.content).contains("Both houses passed six bills before the session ended."));
        assertEquals("Mon, 14 Dec 2026 ", text(screen, R.id.date));
        // On this detail screen the channel view shows the author, as the row does.
        assertEquals("Anita Rao", text(screen, R.id.channel));
        assertEquals(255, alphaOf(screen, R.id.title));
        // urlServer holds the image address taken from the item.
        assertEquals("http://www.newscrab.com/wp-content/uploads/parliament.jpg", detail.urlServer);
    }

    @Test
    public void failedFeedsHideTheLoaderBesideTheNoDataPanel() throws Exception {
        server.stop();
        // Stopped before the restart, and the field reassigned, so stopServer stops the server on
        // the empty folder.
        server = FeedServer.startAsProxy(emptySite.getRoot());
        Fragment failed = pick(R.id.menu_news_crab);
        // Index 1 is enough: NCIndia is at 0 and NCInternational at 1.
        selectTab(failed, 1);

        assertTrue(failedWithLoaderHidden(page(failed, NCIndia.class)));
        assertTrue(failedWithLoaderHidden(page(failed, NCInternational.class)));
    }

    @Test
    public void aTabFirstShownOfflineOffersItsRetryPanel() throws Exception {
        // Offline before the activity is built, so the first load sees no network.
        setOnline(false);
        Fragment offline = pick(R.id.menu_news_crab);
        selectTab(offline, 1);

        // Read at once: the retry panel must be up as soon as the tab is selected.
        assertEquals(View.VISIBLE, shown(page(offline, NCInternational.class), R.id.relativeNodataFound));
    }

    @Test
    public void aFirstTabLoadedThroughANewViewShowsItsFeedOnce() throws Exception {
        Fragment first = page(host, NCIndia.class);
        waitUntil(() -> listed(first));
        // Count from the first load; the reload must give the same number.
        int count = list(first).getAdapter().getItemCount();

        assertEquals(count, countAfterNewView(host, first));
    }
}
