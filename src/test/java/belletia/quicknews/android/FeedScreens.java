package belletia.quicknews.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers for the tests: wait for background feeds, and read what a feed screen shows. */
final class FeedScreens {
    private FeedScreens() {
    }

    /** Lets background work finish and the main looper run until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The tab host that MainActivity shows now. */
    static Fragment shownSource(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The first child fragment of the given class held by a tab host. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycleNewsFeed);
    }

    /** The titles of the rows the list has laid out. */
    static List<String> rowTitles(Fragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    static boolean listed(Fragment page) {
        return list(page).getVisibility() == View.VISIBLE && list(page).getChildCount() > 0;
    }
}
