/*
 * Runs the app's start screen once and prints it as text. A FeedServer proxy serves stubs/feeds
 * while MainActivity starts under Robolectric. After the first Times of India page has listed its
 * feed, the action bar title, the tabs and the row titles are written to standard output. The
 * server is stopped in a finally block, so a failed wait still releases it.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.list;
import static belletia.quicknews.android.FeedScreens.listed;
import static belletia.quicknews.android.FeedScreens.page;
import static belletia.quicknews.android.FeedScreens.rowTitles;
import static belletia.quicknews.android.FeedScreens.waitUntil;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import feedserver.FeedServer;
import fragment.NewsFragment.TOIahemdabad;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as this host runs it (not part of the plain test run): the feed stand-in as HTTP
 * proxy, MainActivity launched under Robolectric, the first feed loaded, the screen printed as
 * text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        FeedServer server = FeedServer.startAsProxy(new File("stubs/feeds"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The fragment in R.id.container holds the tab strip and the feed pages.
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            TabLayout tabs = (TabLayout) host.getView().findViewById(R.id.sliding_tabs);
            Fragment first = page(host, TOIahemdabad.class);
            // Waits for both the feed rows and the tabs, because each can be ready before the
            // other.
            waitUntil(() -> listed(first) && tabs.getTabCount() > 0);

            StringBuilder screen = new StringBuilder("\n== Quick News ==\n");
            screen.append("Action bar: ").append(activity.getSupportActionBar().getTitle()).append('\n');
            screen.append("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The selected tab is bracketed, and " |" goes between tabs but not after the last
                // one, as in " [A] | B".
                screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "").append(i + 1 < tabs.getTabCount() ? " |" : "");
            }
            // The adapter count is the whole feed; rowTitles may list fewer when not every row is
            // laid out.
            screen.append("\nRows shown (").append(list(first).getAdapter().getItemCount()).append(" in the feed):\n");
            for (String title : rowTitles(first)) {
                screen.append("  - ").append(title).append('\n');
            }
            System.out.println(screen);
        } finally {
            // Stops the proxy even when startup or the wait throws.
            server.stop();
        }
    }
}
