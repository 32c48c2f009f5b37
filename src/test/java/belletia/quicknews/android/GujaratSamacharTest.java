/*
 * Checks the host that menu_gujarat_samachar shows: its tab count, the rows of GStopStory and
 * GSAhmedabad, the detail screen a row opens, the failure and offline panels, and a reload through
 * a new view. Before every test, pickGujaratSamachar starts FeedServer on stubs/feeds and opens
 * the host. Tests that need other data stop that server, start a new one on another folder and get
 * a fresh host through FeedScreens.pick, so they ignore the field host. stopServer stops whichever
 * server the field holds last.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.alphaOf;
import static belletia.quicknews.android.FeedScreens.countAfterNewView;
import static belletia.quicknews.android.FeedScreens.failedWithLoaderHidden;
import static belletia.quicknews.android.FeedScreens.item;
import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.pick;
import static belletia.quicknews.android.FeedScreens.rowTitles;
import static belletia.quicknews.android.FeedScreens.selectTab;
import static belletia.quicknews.android.FeedScreens.setOnline;
import static belletia.quicknews.android.FeedScreens.shown;
import static belletia.quicknews.android.FeedScreens.shownSource;
import static belletia.quicknews.android.FeedScreens.siteWith;
import static belletia.quicknews.android.FeedScreens.text;
import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import feedserver.FeedServer;
import fragment.GujaratSamacharNewsTab;
import fragment.NewsFragment.GSAhmedabad;
import fragment.NewsFragment.GSBaroda;
import fragment.NewsFragment.GStopStory;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GujaratSamacharTest {
    /**
     * Either served empty so every feed fails, or filled by siteWith with a single feed.
     */
    @Rule
    public TemporaryFolder emptySite = new TemporaryFolder();

    private FeedServer server;
    private MainActivity activity;
    /**
     * The host from the first server; tests that replace the server build their own host with
     * pick.
     */
    private Fragment host;

    /**
     * Runs before each test, so every test starts with the server up and the tab host shown.
     */
    @Before
    public void pickGujaratSamachar() throws Exception {
        server = FeedServer.startAsProxy(new File("stubs/feeds"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_gujarat_samachar);
        host = shownSource(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void menuShowsTheThirteenTabsWithTheTopStories() throws Exception {
        assertTrue(host instanceof GujaratSamacharNewsTab);
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment topStories = page(host, GStopStory.class);
        // Waits for both the rows and the tab strip, which fill separately.
        waitUntil(() -> listed(topStories) && tabs.getTabCount() > 0);

        assertEquals(13, tabs.getTabCount());
        assertEquals(Arrays.asList("State budget session from February", "Cold wave grips north Gujarat"), rowTitles(topStories));
        // 255 means the title colour is fully opaque.
        assertEquals(255, alphaOf(list(topStories).getChildAt(1), R.id.title));
    }

    @Test
    public void aDescriptionEndingInItsOnlyLineBreakShowsAnEmptySummary() throws Exception {
        // The first server is stopped before a new one starts, and the field is reassigned, so
        // stopServer stops the new one.
        server.stop();
        // Writes the one feed the top stories page requests, and nothing else. The first
        // description holds an image and two line breaks; the second is text followed by its only
        // line break.
        server = FeedServer.startAsProxy(siteWith(emptySite.getRoot(), "gujaratsamachar.com/index.php/rss/topstories",
                item("Fog delays trains", "<img src=\"http://gujaratsamachar.com/images/fog.jpg\"/><br/>Fog in the north.<br/>More later.")
                        + item("Rain in Saurashtra", "Light rain is expected.<br/>")));
        // pick builds a new activity, so this page loads from the new server rather than the stub
        // feed.
        Fragment topStories = page(pick(R.id.menu_gujarat_samachar), GStopStory.class);
        waitUntil(() -> listed(topStories));
        View row = list(topStories).getChildAt(1);
        // The second row's summary is empty: a description whose only line break ends it gives an
        // empty short content, not the text before the break.
        assertEquals("", text(row, R.id.short_content));

        row.findViewById(R.id.lyt_parent).performClick();
        Intent opened = shadowOf(topStories.getActivity()).getNextStartedActivity();
        ActivityNewsDetailsGujaratSamaschar detail = Robolectric.buildActivity(ActivityNewsDetailsGujaratSamaschar.class, opened).setup().get();
        // The detail screen shows the same empty text for that item.
        assertEquals("", text(detail.findViewById(android.R.id.content), R.id.content));

        // Storing pagetype single under UserLogInPref before the next pick makes the new page show
        // a ViewPager; commit writes synchronously, so the value is there before the page reads
        // it.
        topStories.getActivity().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE).edit().putString("pagetype", "single").commit();
        Fragment paged = page(pick(R.id.menu_gujarat_samachar), GStopStory.class);
        ViewPager pager = (ViewPager) paged.getView().findViewById(R.id.pager);
        // Two pager children, one for each of the two items in the feed.
        waitUntil(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() == 2);
    }

    @Test
    public void anotherTabLoadsItsOwnFeedWhenSelected() throws Exception {
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment ahmedabad = page(host, GSAhmedabad.class);
        waitUntil(() -> tabs.getTabCount() == 13);

        // Index 1 is the tab for GSAhmedabad.
        tabs.getTabAt(1).select();
        waitUntil(() -> listed(ahmedabad));

        assertEquals(Arrays.asList("BRTS adds twenty electric buses", "Book fair opens at the riverfront"), rowTitles(ahmedabad));
    }

    @Test
    public void tappingARowOpensTheGujaratSamacharDetail() throws Exception {
        Fragment topStories = page(host, GStopStory.class);
        waitUntil(() -> listed(topStories));

        // Row 1 is the second stub item, whose title, content and image are checked below.
        list(topStories).getChildAt(1).findViewById(R.id.lyt_parent).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsDetailsGujaratSamaschar.class.getName(), opened.getComponent().getClassName());
        ActivityNewsDetailsGujaratSamaschar detail = Robolectric.buildActivity(ActivityNewsDetailsGujaratSamaschar.class, opened).setup().get();

        assertEquals("Cold wave grips north Gujarat", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Night temperatures fell to seven degrees in Banaskantha.", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals("Gujarat Samachar", ((TextView) detail.findViewById(R.id.channel)).getText().toString());
        // urlServer holds the item's image address, taken from the feed.
        assertEquals("http://gujaratsamachar.com/images/cold.jpg", detail.urlServer);

        detail.findViewById(R.id.image).performClick();
        // getLatestDialog gives the most recently shown dialog, which the image click is expected
        // to open.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());

        // The view-source control opens the item's link with ACTION_VIEW, which is recorded and
        // not launched.
        detail.findViewById(R.id.txtViewSource).performClick();
        Intent source = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        assertEquals("http://gujaratsamachar.com/news/gujarat/cold-wave-502", source.getDataString());
    }

    @Test
    public void failedFeedsHideTheLoaderBesideTheNoDataPanel() throws Exception {
        // Same restart as above, with the empty folder, so every feed fails.
        server.stop();
        server = FeedServer.startAsProxy(emptySite.getRoot());
        Fragment failed = pick(R.id.menu_gujarat_samachar);
        // Selecting index 2 is expected to create the GSBaroda page next to GStopStory.
        selectTab(failed, 2);

        assertTrue(failedWithLoaderHidden(page(failed, GStopStory.class)));
        assertTrue(failedWithLoaderHidden(page(failed, GSBaroda.class)));
    }

    @Test
    public void aTabFirstShownOfflineOffersItsRetryPanel() throws Exception {
        // Goes offline before the activity is built, so the first load already sees no network.
        setOnline(false);
        Fragment offline = pick(R.id.menu_gujarat_samachar);
        selectTab(offline, 2);

        // Read at once, without waiting for a load.
        assertEquals(View.VISIBLE, shown(page(offline, GSBaroda.class), R.id.relativeNodataFound));
    }

    @Test
    public void aFirstTabLoadedThroughANewViewShowsItsFeedOnce() throws Exception {
        Fragment first = page(host, GStopStory.class);
        waitUntil(() -> listed(first));
        // The count from the first load is compared after the reload, so the reload must neither
        // add nor drop items.
        int count = list(first).getAdapter().getItemCount();

        assertEquals(count, countAfterNewView(host, first));
    }
}
