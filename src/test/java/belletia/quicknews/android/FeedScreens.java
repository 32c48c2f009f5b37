/*
 * Static helpers shared by the source tests for driving Robolectric screens. waitUntil advances
 * the main looper in small steps and sleeps between them, so background feed loads can finish; the
 * readers (list, rowTitles, text, shown, alphaOf) are meant to run after such a wait. page and
 * shownSource find fragments through the fragment managers, and pick and selectTab bring a source
 * and a tab on screen. setOnline fakes connectivity, and siteWith and item write RSS files for
 * FeedServer to serve.
 */
package belletia.quicknews.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Helpers for the tests: wait for background feeds, and read what a feed screen shows. */
final class FeedScreens {
    /**
     * Never instantiated; the class only holds static methods.
     */
    private FeedScreens() {
    }

    /** Lets background work finish and the main looper run until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms of real time. Each turn idles the looper for 50 ms of its clock
        // and then sleeps 20 ms, so a condition met on the third turn returns after about 40 ms of
        // sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks that are due within the next 50 ms, including delayed posts,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition runs on the test thread after idling; any exception it throws ends the
            // wait and reaches the test.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so a condition that stays false fails the test instead of
        // hanging it.
        fail("condition not met in time");
    }

    /** The tab host that MainActivity shows now. */
    static Fragment shownSource(MainActivity activity) {
        // Runs pending main-looper work, such as the fragment transaction from a menu click;
        // without it the container could still hold the earlier fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The first child fragment of the given class held by a tab host. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(Fragment host, Class<T> type) {
        // Goes through the children in the manager's order and uses isInstance, so a subclass also
        // matches and the first match wins.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Fails the test and names the missing class.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static RecyclerView list(Fragment page) {
        // The page must already have a view, since getView is called at once; every page is read
        // through recycleNewsFeed.
        return (RecyclerView) page.getView().findViewById(R.id.recycleNewsFeed);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The titles of the rows the list has laid out. */
    static List<String> rowTitles(Fragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        // Counts laid-out children rather than adapter items, so rows that are not laid out are
        // left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.title));
        }
        return titles;
    }

    static boolean listed(Fragment page) {
        // Both checks are needed: a visible list may still be empty, and a list with children may
        // be hidden.
        return list(page).getVisibility() == View.VISIBLE && list(page).getChildCount() > 0;
    }

    /** Starts MainActivity and picks a source from its menu; returns that source's tab host. */
    static Fragment pick(int menuId) {
        // Starts no server and keeps no reference to the activity, so the caller must already have
        // a FeedServer running.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(menuId);
        return shownSource(activity);
    }

    static void selectTab(Fragment host, int index) throws Exception {
        TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
        // Tabs are filled asynchronously; waiting until the count passes index keeps getTabAt from
        // being called for a tab that is not there yet.
        waitUntil(() -> tabs.getTabCount() > index);
        tabs.getTabAt(index).select();
    }

    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; online installs a connected WiFi NetworkInfo.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static int shown(Fragment page, int id) {
        // Gives one of View.VISIBLE, INVISIBLE or GONE.
        return page.getView().findViewById(id).getVisibility();
    }

    /** Waits until the page shows its no-data panel; then tells whether its loader is hidden too. */
    static boolean failedWithLoaderHidden(Fragment page) throws Exception {
        waitUntil(() -> shown(page, R.id.relativeNodataFound) == View.VISIBLE);
        // Only GONE counts as hidden; an INVISIBLE loader gives false.
        return shown(page, R.id.relativeLoader) == View.GONE;
    }

    /** Loads a listed page again through a new view, as a detach and attach gives it; returns its item count. */
    static int countAfterNewView(Fragment host, Fragment page) throws Exception {
        // Each commitNow runs at once: detach tears down the page's view and attach creates a new
        // one, which makes the page load again.
        host.getChildFragmentManager().beginTransaction().detach(page).commitNow();
        host.getChildFragmentManager().beginTransaction().attach(page).commitNow();
        // Also waits for the loader to be GONE, so the count is read after the reload ends rather
        // than while rows from the old view remain.
        waitUntil(() -> listed(page) && shown(page, R.id.relativeLoader) == View.GONE);
        return list(page).getAdapter().getItemCount();
    }

    /** The alpha of a text view's colour: 255 when fully opaque, 0 when transparent. */
    static int alphaOf(View parent, int id) {
        // Color.alpha takes the top byte of the ARGB colour.
        return Color.alpha(((TextView) parent.findViewById(id)).getCurrentTextColor());
    }

    /** Puts an RSS feed holding the given items at path under the site's folder; returns the folder. */
    static File siteWith(File site, String path, String items) throws IOException {
        File feed = new File(site, path);
        // The path may contain folders; they are created before the file is written.
        feed.getParentFile().mkdirs();
        // Wraps the items in an RSS 2.0 channel that also declares the content namespace; items
        // are inserted verbatim, not escaped.
        Files.write(feed.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>Feed</title>" + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
        return site;
    }

    static String item(String title, String description) {
        // The link ends in the title's length, so titles of equal length share a link; every item
        // has the same pubDate. The description sits in CDATA, so HTML inside it reaches the
        // parser as text.
        return "<item><title>" + title + "</title><link>http://news.example/" + title.length() + "</link><pubDate>14 Dec 2026</pubDate>"
                + "<description><![CDATA[" + description + "]]></description></item>";
    }
}
