/*
 * Checks the Times of India source, which MainActivity shows first, against feed files served by a
 * FeedServer proxy. The files come from stubs/feeds or from a per-test temporary site.
 * startOnTimesOfIndia starts the proxy on a chosen site, then launches MainActivity and returns
 * the tab host fragment. Tests then find a city page, wait until its feed is listed, and check
 * rows, tab loading, the detail screen, offline handling and the retry after a failed feed. A test
 * that relaunches must stop the running server first, since each launch starts a new one.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.alphaOf;
import static belletia.quicknews.android.FeedScreens.item;
import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.rowTitles;
import static belletia.quicknews.android.FeedScreens.siteWith;
import static belletia.quicknews.android.FeedScreens.text;
import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import feedserver.FeedServer;
import fragment.TOInewsTab;
import fragment.NewsFragment.TOIBaroda;
import fragment.NewsFragment.TOIahemdabad;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimesOfIndiaTest {
    /**
     * Directory of stored feed files; a feed's file lives at its host and path relative to this
     * directory.
     */
    static final File FEEDS = new File("stubs/feeds");
    /**
     * Relative path of the Ahmedabad feed file inside a site directory.
     */
    static final String AHMEDABAD = "timesofindia.indiatimes.com/rssfeeds/-2128821153.cms";

    @Rule
    public TemporaryFolder emptySite = new TemporaryFolder();

    private FeedServer server;

    @After
    public void stopServer() {
        // server stays null when a test fails before startOnTimesOfIndia has started it.
        if (server != null) {
            server.stop();
        }
    }

    private Fragment startOnTimesOfIndia(File site) throws Exception {
        server = FeedServer.startAsProxy(site);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The app must open on the Times of India tab host for the page lookups in these tests to
        // work.
        assertTrue(host instanceof TOInewsTab);
        return host;
    }

    @Test
    public void startListsTheAhmedabadFeed() throws Exception {
        Fragment ahmedabad = page(startOnTimesOfIndia(FEEDS), TOIahemdabad.class);
        waitUntil(() -> listed(ahmedabad));

        // The stored Ahmedabad feed has three items.
        assertEquals(3, list(ahmedabad).getAdapter().getItemCount());
        assertEquals("Sabarmati riverfront gets a new walkway", rowTitles(ahmedabad).get(0));
        TextView source = (TextView) list(ahmedabad).getChildAt(1).findViewById(R.id.txtGrabNews);
        assertEquals("TOI", source.getText().toString());
        // Alpha 255 means the row title is fully opaque.
        assertEquals(255, alphaOf(list(ahmedabad).getChildAt(1), R.id.title));
    }

    @Test
    public void aDescriptionWithoutALowercaseAnchorBeforeItsEndTagIsShownWhole() throws Exception {
        // The link uses an uppercase opening tag and a lowercase end tag, so the expected text
        // keeps the whole description with the tags removed, ending in "More".
        String description = "Trains resume on Monday. <A HREF=\"http://news.example/more\">More</a>";
        File site = siteWith(emptySite.getRoot(), AHMEDABAD, item("Buses resume", "Buses too.") + item("Trains resume", description));
        Fragment ahmedabad = page(startOnTimesOfIndia(site), TOIahemdabad.class);
        waitUntil(() -> listed(ahmedabad));
        assertEquals("Trains resume on Monday. More", text(list(ahmedabad).getChildAt(1), R.id.short_content));

        // The running proxy is stopped first, because startOnTimesOfIndia starts a new one.
        // pagetype "single" makes the next launch use the pager, where both items must appear as
        // pages.
        server.stop();
        RuntimeEnvironment.getApplication().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE).edit().putString("pagetype", "single").commit();
        Fragment paged = page(startOnTimesOfIndia(site), TOIahemdabad.class);
        ViewPager pager = (ViewPager) paged.getView().findViewById(R.id.pager);
        waitUntil(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() == 2);
    }

    @Test
    public void selectingAnotherTabLoadsItsOwnFeed() throws Exception {
        Fragment host = startOnTimesOfIndia(FEEDS);
        Fragment baroda = page(host, TOIBaroda.class);
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        // Fifteen tabs exist, but Baroda's list is still empty, so a feed only loads once its tab
        // is selected.
        waitUntil(() -> tabs.getTabCount() == 15);
        assertEquals(0, list(baroda).getAdapter().getItemCount());

        tabs.getTabAt(1).select();
        waitUntil(() -> listed(baroda));

        assertEquals("Baroda", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Laxmi Vilas Palace opens its gardens at night", "Vishwamitri cleanup drive begins"), rowTitles(baroda));
    }

    @Test
    public void aFirstTabLoadedThroughANewViewShowsItsFeedOnce() throws Exception {
        Fragment host = startOnTimesOfIndia(FEEDS);
        Fragment ahmedabad = page(host, TOIahemdabad.class);
        waitUntil(() -> listed(ahmedabad));

        // Three, the feed's item count, means a page loaded again through a new view does not add
        // its rows a second time.
        assertEquals(3, FeedScreens.countAfterNewView(host, ahmedabad));
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        Fragment host = startOnTimesOfIndia(FEEDS);
        Fragment ahmedabad = page(host, TOIahemdabad.class);
        waitUntil(() -> listed(ahmedabad));

        // The click goes to the row's lyt_parent view, and the detail Intent is read from the
        // activity that hosts the pages.
        list(ahmedabad).getChildAt(1).findViewById(R.id.lyt_parent).performClick();
        Intent opened = shadowOf(host.getActivity()).getNextStartedActivity();
        assertEquals(ActivityNewsDetails.class.getName(), opened.getComponent().getClassName());

        ActivityNewsDetails detail = Robolectric.buildActivity(ActivityNewsDetails.class, opened).setup().get();
        assertEquals("Metro phase two trial run completed", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // A trailing space is part of the expected date text.
        assertEquals("Mon, 14 Dec 2026 ", ((TextView) detail.findViewById(R.id.date)).getText().toString());
        assertEquals("TOI", ((TextView) detail.findViewById(R.id.channel)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().contains("Trains ran between Motera"));
        // urlServer holds the image address taken from the feed item.
        assertEquals("http://timesofindia.indiatimes.com/photo/102.cms", detail.urlServer);

        // Tapping the image must open a dialog containing the imgDisplay view.
        detail.findViewById(R.id.image).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertNotNull(viewer.findViewById(R.id.imgDisplay));

        // The source link opens an ACTION_VIEW Intent carrying the article link.
        detail.findViewById(R.id.txtViewSource).performClick();
        Intent source = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        assertEquals("http://timesofindia.indiatimes.com/city/ahmedabad/metro-trial/articleshow/102.cms", source.getDataString());
    }

    @Test
    public void offlineShowsTheRetryDialogAndToastAndLoadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before launch, so the first load shows the retry dialog instead
        // of fetching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Fragment host = startOnTimesOfIndia(FEEDS);
        Fragment ahmedabad = page(host, TOIahemdabad.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        waitUntil(() -> tabs.getTabCount() == 15);
        // Selecting a tab while offline shows the toast and that tab's no-data panel.
        tabs.getTabAt(1).select();
        assertEquals("No InternetConnection !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page(host, TOIBaroda.class).getView().findViewById(R.id.relativeNodataFound).getVisibility());

        // A connected Wi-Fi network is set before Retry is pressed, so the retry finds a
        // connection and loads the Ahmedabad feed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.findViewById(R.id.txtDialogRetryOk).performClick();
        waitUntil(() -> listed(ahmedabad));

        assertTrue(!dialog.isShowing());
        assertEquals(3, list(ahmedabad).getAdapter().getItemCount());
    }

    @Test
    public void failedFeedShowsTheNoDataPanelWhoseRetryLoadsAgain() throws Exception {
        // The site starts empty, so the first request fails, the no-data panel appears and the
        // loader is hidden.
        File site = emptySite.getRoot();
        Fragment ahmedabad = page(startOnTimesOfIndia(site), TOIahemdabad.class);
        View noData = ahmedabad.getView().findViewById(R.id.relativeNodataFound);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ahmedabad.getView().findViewById(R.id.relativeLoader).getVisibility());

        File feed = new File(site, AHMEDABAD);
        // The feed path has nested folders, so they are created before the copy; the retry then
        // finds the feed and replaces the panel with the list.
        feed.getParentFile().mkdirs();
        Files.copy(new File(FEEDS, AHMEDABAD).toPath(), feed.toPath());
        ahmedabad.getView().findViewById(R.id.imgRetry).performClick();
        waitUntil(() -> listed(ahmedabad));

        assertEquals(View.GONE, noData.getVisibility());
        assertEquals("Sabarmati riverfront gets a new walkway", rowTitles(ahmedabad).get(0));
    }
}
