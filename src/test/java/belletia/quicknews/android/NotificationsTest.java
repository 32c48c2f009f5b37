/*
 * Checks the messaging services that the manifest declares, by resolving each service from its
 * action and running it through a Robolectric service lifecycle. deliver hands a message's extras
 * to the service for FirebaseMessagingService.MESSAGING_EVENT, then finds the notification with
 * the given title in the shadow NotificationManager. opens reads the intent behind a
 * notification's content PendingIntent. The tests check what each message type opens, that an
 * untyped message posts nothing, that an image gives a big picture, and that a token refresh
 * subscribes to a topic.
 */
package belletia.quicknews.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import feedserver.FeedServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The Robolectric application, used both to resolve services and to read posted notifications.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the service that the manifest registers for the action, as the platform does. */
    private void start(String action, Intent extras) throws Exception {
        // setPackage keeps the query to this app; exactly one service must answer the action, or
        // the assertion fails.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // new Intent(extras) copies the given extras; the action and an explicit class are then
        // set on the copy.
        Intent intent = new Intent(extras).setAction(action).setClass(app, service);
        // One full lifecycle: create, one start with flags 0 and start id 1, then destroy.
        Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
    }

    /** Delivers a message and returns the notification posted with its title. */
    private Notification deliver(String type, String id, String image, String title) throws Exception {
        // desc is set to "About " plus the title, which the loop below checks as the notification
        // text.
        start(FirebaseMessagingService.MESSAGING_EVENT, new Intent().putExtra("type", type).putExtra("ID", id)
                .putExtra("image", image).putExtra("title", title).putExtra("desc", "About " + title));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications posted earlier in the same test are still listed, so the match is made by
        // EXTRA_TITLE.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals("About " + title, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static Intent opens(Notification notification) {
        // The intent the content PendingIntent was built from, read back without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachMessageTypePostsANotificationThatOpensWhatItNames() throws Exception {
        // A website message opens its ID as ACTION_VIEW data.
        Intent website = opens(deliver("website", "http://www.newscrab.com/news/india/", "", "Website"));
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.newscrab.com/news/india/", website.getDataString());

        // An app_marketing message turns its ID into a market details link for that package.
        assertEquals("market://details?id=com.example.reader", opens(deliver("app_marketing", "com.example.reader", "", "Marketing")).getDataString());

        // open_class treats ID as the name of the activity class to open.
        Intent openClass = opens(deliver("open_class", "belletia.quicknews.android.SettingsActivity", "", "Open class"));
        assertEquals(SettingsActivity.class.getName(), openClass.getComponent().getClassName());

        // share_app builds an ACTION_SEND text from desc, two newlines, the store link for the
        // package named by ID, and two more newlines.
        Intent share = opens(deliver("share_app", "belletia.quicknews.android", "No", "Share"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("About Share\n\nhttp://play.google.com/store/apps/details?id=belletia.quicknews.android\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

        // The short video link in ID is rewritten as a watch address that keeps the same video id.
        Intent youtube = opens(deliver("youtube", "https://youtu.be/aBc123", "", "Video"));
        assertEquals("http://www.youtube.com/watch?v=aBc123", youtube.getDataString());
    }

    @Test
    public void aMessageWithoutATypePostsNothing() throws Exception {
        // No type extra is given, only a title and desc.
        start(FirebaseMessagingService.MESSAGING_EVENT, new Intent().putExtra("title", "Plain").putExtra("desc", "No type"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void appDownloadWithAnImagePostsABigPicture() throws Exception {
        // The image address is fetched through FeedServer; try/finally stops the server even when
        // an assertion fails.
        FeedServer server = FeedServer.startAsProxy(new File("stubs/feeds"));
        try {
            Notification notification = deliver("app_download", "http://www.newscrab.com/app", "http://images.quicknews.example/banner.png", "Download");
            // EXTRA_PICTURE is present only when the notification was built in big-picture style
            // with the downloaded image.
            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
            assertEquals("http://www.newscrab.com/app", opens(notification).getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void tokenRefreshSubscribesToTheDailyNewsTopic() throws Exception {
        // Runs the service registered for INSTANCE_ID_EVENT with an empty intent.
        start(FirebaseInstanceIdService.INSTANCE_ID_EVENT, new Intent());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("dailynews"));
    }
}
