/*
 * Receives Firebase data messages and turns each one into a system notification whose tap action
 * depends on the payload's type key. onMessageReceived builds an Intent for the type and hands it
 * to one of three builders: a download link, a store page, an in-app class, a YouTube video, a
 * website or a share text. The text-only builder always posts under a fixed id, so each new one
 * replaces the last. The image and share builders post under the shared count field, so each stays
 * separate. Image notifications fetch their picture synchronously through getBitmapFromURL.
 */
package util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import belletia.quicknews.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyfireDemoMessageService extends FirebaseMessagingService {
    /**
     * Fixed id for text-only notifications; reusing it makes each new one replace the previous one
     * still on screen.
     */
    int UNIQUE_NOTIFICATION_ID = 822;

    NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Log.wtf("getnot","ok");

        Map<String, String> data = remoteMessage.getData();
        // A payload without type becomes the empty string, which matches no branch below, so
        // nothing is shown; types are compared ignoring case.
        String NotificationType = data.containsKey("type") ? data.get("type") : "";
        if (NotificationType.equalsIgnoreCase("app_download")) {
            // ID holds the link to open. An empty image value picks the text-only builder, and the
            // image key must be present or equalsIgnoreCase throws.
            String url=data.get("ID");
            Intent DownloadIntent=new Intent(Intent.ACTION_VIEW);
            DownloadIntent.setData(Uri.parse(url));
            if(!data.get("image").equalsIgnoreCase(""))
            {
                ShowCommonNotificationWithImage(data.get("image"), DownloadIntent, data.get("title"), data.get("desc"));
            }
            else
            {
                SendNotificationWithouIMG(data.get("title"), data.get("desc"), DownloadIntent);
            }
        }
        else if(NotificationType.equalsIgnoreCase("app_marketing")) {
            Intent MarketAppIntent;
            try {
                // ID is appended to a market details link for the store app; if building it
                // throws, the catch falls back to the web store page with the same ID.
                Uri uri = Uri.parse("market://details?id=" + Uri.parse(data.get("ID")));
                MarketAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            } catch (Exception e) {
                MarketAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + data.get("ID")));
            }

            if(!data.get("image").equalsIgnoreCase(""))
            {
                ShowCommonNotificationWithImage(data.get("image"), MarketAppIntent, data.get("title"), data.get("desc"));
            }
            else
            {
                SendNotificationWithouIMG(data.get("title"), data.get("desc"), MarketAppIntent);
            }

        }
        else if (NotificationType.equalsIgnoreCase("open_class")) {

            Intent gotoIntent = new Intent();
            // ID is taken as a class name within this application's context, so tapping opens that
            // component directly.
            gotoIntent.setClassName(getApplicationContext(), data.get("ID"));
            if(!data.get("image").equalsIgnoreCase(""))
            {
                ShowCommonNotificationWithImage(data.get("image"), gotoIntent, data.get("title"), data.get("desc"));
            }
            else
            {
                SendNotificationWithouIMG(data.get("title"), data.get("desc"), gotoIntent);
            }

        }
        else if (NotificationType.equalsIgnoreCase("youtube")) {
            try {
                // The video id is everything after the last slash of ID. For example, a link
                // ending in /abc123 gives abc123, which feeds both the thumbnail URL and the watch
                // URL.
                String StrVideoId = data.get("ID").substring(data.get("ID").lastIndexOf("/") + 1);
                String SrtImageUrl = "http://img.youtube.com/vi/" + StrVideoId +"/0.jpg";
                String video_path = "http://www.youtube.com/watch?v="+StrVideoId;


                Uri uri = Uri.parse(video_path);
                // Reads v back out of the watch URL to form vnd.youtube:abc123, a link that only
                // an installed handler can open.
                uri = Uri.parse("vnd.youtube:" + uri.getQueryParameter("v"));

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // When some activity resolves that link, the thumbnail notification opens it;
                // otherwise a text-only notification opens the web watch page. Any failure here,
                // such as a missing ID, is caught and printed, and no notification appears.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    ShowCommonNotificationWithImage(SrtImageUrl, intent, data.get("title"), data.get("desc"));
                } else {
                    Intent webIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + StrVideoId));
                    SendNotificationWithouIMG(data.get("title"), data.get("desc"), webIntent);
                }
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
            }
        }
        else if (NotificationType.equalsIgnoreCase("website")) {
            // Same flow as app_download: ID is the page to open, and the image value chooses
            // between the picture and text-only builders.
            String url=data.get("ID");

            Intent websiteIntent=new Intent(Intent.ACTION_VIEW);
            websiteIntent.setData(Uri.parse(url));

            if(!data.get("image").equalsIgnoreCase(""))
            {
                ShowCommonNotificationWithImage(data.get("image"), websiteIntent, data.get("title"), data.get("desc"));
            }
            else
            {
                SendNotificationWithouIMG(data.get("title"), data.get("desc"), websiteIntent);
            }
        }
        else if (NotificationType.equalsIgnoreCase("share_app")) {
            // Here the image value acts as a flag rather than a picture URL; see
            // ShowNotificationWithShareAppWhatsApp.
            ShowNotificationWithShareAppWhatsApp(data.get("title"), data.get("desc"),data.get("ID"),data.get("image"));
        }

    }




    /**
     * Id source for image and share notifications. It is incremented before use, so the first one
     * posted gets 1, and it starts again from 0 in each new service instance.
     */
    private int count = 0;

    /**
     * Posts a plain notification with the default sound that opens gotoIntent and clears itself
     * when tapped. Any exception is swallowed, so a failure shows nothing and reports nothing.
     */
    private void SendNotificationWithouIMG(String sTrServerName, String sTrServerMsg, Intent gotoIntent) {
        try {

            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setSummaryText(sTrServerMsg);
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // The request code is a random int from 0 to 99. With FLAG_UPDATE_CURRENT, an intent
            // matching an existing PendingIntent on both code and filter updates that one's extras
            // instead of creating a new one.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
            notificationBuilder.setSmallIcon(R.drawable.img_notif_icon);
            notificationBuilder.setContentTitle(sTrServerName);
            notificationBuilder.setContentText(sTrServerMsg);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setGroupSummary(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id, so this replaces any earlier text-only notification still showing.
            notificationManager.notify(UNIQUE_NOTIFICATION_ID, notificationBuilder.build());

        } catch (Exception e) {

        }
    }


    /**
     * Downloads the picture, stretches it to the screen width and posts it as a big-picture
     * notification under a new count id. The whole body, including the download, sits inside one
     * catch that discards any error.
     */
    private void ShowCommonNotificationWithImage(String imageUrl, Intent gotoIntent, String StrTitle, String StrDescip) {
        try {
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setSummaryText(StrDescip);


            Bitmap remote_picture = getBitmapFromURL(imageUrl);

            // When the download fails and the bitmap is null, getWidth throws and the catch below
            // drops the notification without posting anything.
            assert remote_picture != null;
            int imageWidth = remote_picture.getWidth();
            int imageHeight = remote_picture.getHeight();

            // Get current display metrics (screen dimensions)
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Example: a 1080-pixel-wide screen and a 540 by 300 image give a scale factor of 2.0
            // and a 1080 by 600 bitmap, so the aspect ratio is kept.
            int newWidth = metrics.widthPixels;

            // Calculate ratio
            float scaleFactor = (float) newWidth / (float) imageWidth;

            // Calculate new height keeping the aspect ratio
            int newHeight = (int) (imageHeight * scaleFactor);

            // Scale original bitmap to the screen width
            remote_picture = Bitmap.createScaledBitmap(remote_picture, newWidth, newHeight, true);
            notiStyle.bigPicture(remote_picture);

            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // setStyle is called twice; the later call with notiStyle replaces the BigTextStyle,
            // so the expanded view shows the picture with the description as its summary.
            Notification notification = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.img_notif_icon).setWhen(0)
                    .setColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setAutoCancel(true)
                    .setContentTitle(StrTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(StrDescip))
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{100, 250})
                    .setSound(defaultSoundUri)
                    .setContentText(StrDescip)
                    .setStyle(notiStyle).build();

            // A new id for every image notification, so they stack rather than replace one
            // another.
            count++;
            notificationManager.notify(count, notification);
        } catch (Exception ee) {

        }
    }


    /**
     * Opens a blocking HTTP connection on the calling thread and decodes the response body into a
     * Bitmap. Returns null when the URL is malformed, the connection fails or the body cannot be
     * decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Posts a notification that, when tapped, opens a plain-text share of desc followed by a store
     * link built from offer_id. The image argument is only compared to Yes: on a match the share
     * is restricted to the com.whatsapp package, otherwise any app handling text sharing can
     * receive it. A null image throws, and the catch drops the notification.
     */
    private void ShowNotificationWithShareAppWhatsApp(String title, String desc, String offer_id, String image) {
        try {

            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setSummaryText(desc);

            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Example: desc Hello and offer_id com.app give Hello, a blank line, the store link
            // ending in id=com.app, then another blank line.
            String shareBody = desc + "\n\nhttp://play.google.com/store/apps/details?id=" + offer_id + "\n\n";

            Intent intent = new Intent(Intent.ACTION_SEND);
            if (image.equalsIgnoreCase("Yes")) {
                intent.setPackage("com.whatsapp");
            }

            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Daily Updated News");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // Same random 0 to 99 request code as the other builders.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) (Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            android.support.v7.app.NotificationCompat.Builder notificationBuilder =
                    new android.support.v7.app.NotificationCompat.Builder(this);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
            notificationBuilder.setSmallIcon(R.drawable.img_notif_icon);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(desc);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            count++;
            // Shares the counter with the image builder, so each share notification gets its own
            // id.
            notificationManager.notify(count, notificationBuilder.build());
        } catch (Exception e) {
        }
    }


}
