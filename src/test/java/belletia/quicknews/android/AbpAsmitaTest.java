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
import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import feedserver.FeedServer;
import fragment.AbpAsmitaNewsTab;
import fragment.NewsFragment.AbpAsmitaAhemdabad;
import fragment.NewsFragment.AbpAsmitaGujarat;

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
public class AbpAsmitaTest {
    @Rule
    public TemporaryFolder emptySite = new TemporaryFolder();

    private FeedServer server;
    private MainActivity activity;
    private Fragment host;

    @Before
    public void pickAbpAsmita() throws Exception {
        server = FeedServer.startAsProxy(new File("stubs/feeds"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_abp_asmita);
        host = shownSource(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void menuShowsTheSixteenTabsWithTheAhmedabadRows() throws Exception {
        assertTrue(host instanceof AbpAsmitaNewsTab);
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment ahmedabad = page(host, AbpAsmitaAhemdabad.class);
        waitUntil(() -> listed(ahmedabad) && tabs.getTabCount() > 0);

        assertEquals(16, tabs.getTabCount());
        assertEquals("Ahmedabad", tabs.getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("Heritage walk to run every weekend in the old city", "Flower show opens at the riverfront"),
                rowTitles(ahmedabad).subList(0, 2));
        View row = list(ahmedabad).getChildAt(1);
        assertEquals("Sun, 13 Dec 2026 ", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("Ravi Patel", ((TextView) row.findViewById(R.id.txtGrabNews)).getText().toString());
        assertEquals(255, alphaOf(row, R.id.title));
    }

    @Test
    public void aFirstItemWithoutEncodedContentStillHeadsTheList() throws Exception {
        server.stop();
        server = FeedServer.startAsProxy(siteWith(emptySite.getRoot(), "www.abpasmita.abplive.in/ahmedabad/feed",
                item("Kite festival dates set", "The festival opens in January.") + item("Lake walk reopens", "The lake walk is open again.")));
        Fragment ahmedabad = page(pick(R.id.menu_abp_asmita), AbpAsmitaAhemdabad.class);
        waitUntil(() -> listed(ahmedabad));

        assertEquals(Arrays.asList("Kite festival dates set", "Lake walk reopens"), rowTitles(ahmedabad));
    }

    @Test
    public void anotherTabLoadsItsOwnFeedWhenSelected() throws Exception {
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        Fragment gujarat = page(host, AbpAsmitaGujarat.class);
        waitUntil(() -> tabs.getTabCount() == 16);
        assertEquals(0, list(gujarat).getAdapter().getItemCount());

        tabs.getTabAt(1).select();
        waitUntil(() -> listed(gujarat));

        assertEquals(Arrays.asList("Rann Utsav tent city fully booked", "Gir safari opens new route"), rowTitles(gujarat));
    }

    @Test
    public void tappingARowOpensTheDetailBuiltFromItsParagraphs() throws Exception {
        Fragment ahmedabad = page(host, AbpAsmitaAhemdabad.class);
        waitUntil(() -> listed(ahmedabad));

        list(ahmedabad).getChildAt(0).findViewById(R.id.lyt_parent).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ActivityNewsDetails detail = Robolectric.buildActivity(ActivityNewsDetails.class, opened).setup().get();

        assertEquals("Heritage walk to run every weekend in the old city", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Asmita Web Team", ((TextView) detail.findViewById(R.id.channel)).getText().toString());
        String body = ((TextView) detail.findViewById(R.id.content)).getText().toString();
        assertTrue(body.contains("The municipal heritage cell said the walk will now run on Saturdays and Sundays."));
        assertTrue(body.contains("It starts at Swaminarayan temple at eight in the morning."));
        assertFalse(body.contains("<"));
        assertEquals("http://www.abpasmita.abplive.in/wp-content/uploads/heritage.jpg", detail.urlServer);
    }

    @Test
    public void failedFeedsHideTheLoaderBesideTheNoDataPanel() throws Exception {
        server.stop();
        server = FeedServer.startAsProxy(emptySite.getRoot());
        Fragment failed = pick(R.id.menu_abp_asmita);
        selectTab(failed, 1);

        assertTrue(failedWithLoaderHidden(page(failed, AbpAsmitaAhemdabad.class)));
        assertTrue(failedWithLoaderHidden(page(failed, AbpAsmitaGujarat.class)));
    }

    @Test
    public void aTabFirstShownOfflineOffersItsRetryPanel() throws Exception {
        setOnline(false);
        Fragment offline = pick(R.id.menu_abp_asmita);
        selectTab(offline, 1);

        assertEquals(View.VISIBLE, shown(page(offline, AbpAsmitaGujarat.class), R.id.relativeNodataFound));
    }

    @Test
    public void aFirstTabLoadedThroughANewViewShowsItsFeedOnce() throws Exception {
        Fragment first = page(host, AbpAsmitaAhemdabad.class);
        waitUntil(() -> listed(first));
        int count = list(first).getAdapter().getItemCount();

        assertEquals(count, countAfterNewView(host, first));
    }
}
