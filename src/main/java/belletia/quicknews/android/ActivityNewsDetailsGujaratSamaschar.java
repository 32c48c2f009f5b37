/*
 * Shows one news item from a single source, with the text styled by the reader's saved
 * preferences. navigate packs the title, date, HTML description, link and creator into Intent
 * extras, and onCreate reads them into fields. onCreate then applies the saved text size, colour
 * and font from the "UserLogInPref" preferences and shows only the summary part of the
 * description. It also takes the first img URL from the description for the header. Tapping the
 * image opens a full-screen dialog, and tapping the source label opens the link in another app. A
 * banner ad follows the activity's pause, resume and destroy calls.
 */
package belletia.quicknews.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActivityNewsDetailsGujaratSamaschar extends AppCompatActivity {

    private View parent_view;
    public static final String EXTRA_OBJC = "com.app.sample.news.EXTRA_OBJC";

    private Toolbar toolbar;

    private ActionBar actionBar;
    /**
     * Holds the src of the first img in the description. It stays null when there is none, and the
     * image click listener passes it to the dialog either way.
     */
    String urlServer;
    ImageView ThisImageView;
    HtmlTextView ThisHtmlTextView;
    TextView txtTitle, txtViewSource;
    CollapsingToolbarLayout collapsingToolbarLayout;

    String Strtitle;
    String StrpubDate;
    String Strdescription;
    String Strlink;
    String StrDCcretore;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private beutopianmemebers application;
    private AdView mAdView;
    /**
     * Preferences that supply the reader's text settings. Only the keys "TextSize", "TextColor"
     * and "TextStyle" are read here.
     */
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * The fallback body size in sp. It is replaced only when a non-zero "TextSize" is saved, and
     * it is not applied to the views when none is saved, so the layout's sizes remain in that
     * case.
     */
    int txtSize = 18;

    /**
     * The extra keys written here must match those read in onCreate, and EXTRA_OBJC must equal the
     * transition name given to the content view there for the shared-element transition to pair
     * the views.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, String title, String pubDate, String description, String link, String DCcretore) {
        Intent intent = new Intent(activity, ActivityNewsDetailsGujaratSamaschar.class);
        intent.putExtra("title", title);
        intent.putExtra("pubDate", pubDate);


        intent.putExtra("description", description);
        intent.putExtra("link", link);
        intent.putExtra("DCcretore", DCcretore);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, EXTRA_OBJC);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details_gujarat_samasar);
        prefUserLoginData = getApplicationContext().getSharedPreferences("UserLogInPref", MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BF96AFC394D56B288A0051A053C52F86")
                .addTestDevice("E1D29C2E3EC20F3410D54A9EED37E669")
                .addTestDevice("48A7E19CE28CDBDC1A6459D9F6A2AC97")
                .build();
        mAdView.loadAd(adRequest);
        parent_view = findViewById(android.R.id.content);

        // animation transition
        ViewCompat.setTransitionName(parent_view, EXTRA_OBJC);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Intent in = getIntent();
        if (in != null) {
            Strtitle = in.getStringExtra("title");
            StrpubDate = in.getStringExtra("pubDate");

            Strdescription = in.getStringExtra("description");
            Strlink = in.getStringExtra("link");
            StrDCcretore = in.getStringExtra("DCcretore");


        }
        // The collapsing toolbar shows a fixed source name, while initToolbar clears the action
        // bar title.
        collapsingToolbarLayout.setTitle("Gujarat Samachar");
        Log.e("StrDCcretore", StrDCcretore+"  3");
        initToolbar();

        application = (beutopianmemebers) getApplicationContext();

        options = getImageOptions();
        imageLoader = application.getImageLoader();


        ThisHtmlTextView = (HtmlTextView) findViewById(R.id.content);
        ThisImageView = (ImageView) findViewById(R.id.image);
        txtTitle = (TextView) findViewById(R.id.title);
        txtViewSource = (TextView) findViewById(R.id.txtViewSource);


        // A stored 0 or a missing key both mean unset. A saved 20 gives a 22 sp title and 20 sp
        // body text, so the title always stays 2 sp larger.
        if (prefUserLoginData.getInt("TextSize", 0) != 0) {
            txtSize = prefUserLoginData.getInt("TextSize", 0);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
            ThisHtmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
        }
        // an unset colour counts as black, so the layout's colour stays
        if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
            txtTitle.setTextColor(prefUserLoginData.getInt("TextColor", 0));
            ThisHtmlTextView.setTextColor(prefUserLoginData.getInt("TextColor", 0));
        }
        Typeface typeface;
        // A saved style names a font file under assets/fonts, so "X" loads "fonts/X.ttf". An empty
        // or missing value falls back to MavenPro-Regular.
        if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
            String fontPath = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
            typeface = Typeface.createFromAsset(getAssets(), fontPath);
        } else {
            String fontPath = "fonts/MavenPro-Regular.ttf";
            typeface = Typeface.createFromAsset(getAssets(), fontPath);
        }

        txtTitle.setTypeface(typeface);
        ThisHtmlTextView.setTypeface(typeface);

        txtTitle.setText(Strtitle);
        // Keeps only the piece between the first and second "<br/>". For example, "<img
        // .../><br/>Summary<br/>More" shows "Summary". The limit of -1 keeps trailing empty
        // pieces, so a description ending in a single "<br/>" yields an empty summary.
        if (Strdescription.contains("<br/>")) {
        String StrSummary = Strdescription.split("<br/>", -1)[1];
            ThisHtmlTextView.setHtml(StrSummary);
        } else {
            ThisHtmlTextView.setHtml(Strdescription);
        }


        ((TextView) findViewById(R.id.date)).setText(StrpubDate);
        TextView channel = (TextView) findViewById(R.id.channel);

        channel.setText(StrDCcretore);


        // The image is looked up in the full description, including the part that the "<br/>"
        // split above dropped from the text view.
        String html = Strdescription;
        if (html.equalsIgnoreCase("") || html.equalsIgnoreCase(null)) {
        } else {
            Document doc = Jsoup.parse(html);

            Element image = doc.select("img").first();

            if (image != null) {
                urlServer = image.attr("src");
                imageLoader.displayImage(urlServer, ThisImageView, options);

            }
        }
        // Uses the current urlServer when tapped, so a null URL reaches the loader and the gray
        // placeholder set for an empty URI is shown.
        ThisImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAfterImageSelectedDialog(urlServer);
            }
        });
        // Hands the link to whichever app handles ACTION_VIEW for its URI.
        txtViewSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Strlink;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

    }
    /**
     * Opens a full-screen dialog that loads the same URL and options as the header, so a cached
     * copy can be reused. Its back arrow only dismisses the dialog and leaves the activity open.
     */
    private void ShowAfterImageSelectedDialog(final String urlServer) {

        final Dialog fullimagedialog = new Dialog(ActivityNewsDetailsGujaratSamaschar.this, android.R.style.Theme_Light_NoTitleBar);

        fullimagedialog.setContentView(R.layout.common_dialog_catch_imagewiver);
        LayoutInflater inflater =getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.common_dialog_catch_imagewiver, null);
        fullimagedialog.setContentView(dialogView);


        ImageView imgDisplay = (ImageView) dialogView.findViewById(R.id.imgDisplay);
        ImageView imgPagerBack = (ImageView) dialogView.findViewById(R.id.imgPagerBack);


        imageLoader.displayImage(urlServer, imgDisplay, options);
        imgPagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullimagedialog.dismiss();
            }

        });
        fullimagedialog.show();

    }
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("");
    }
    /**
     * Caches in memory and on disk so the header and the dialog share one download. The gray
     * drawable covers loading, failure and an empty URI, and RGB_565 halves per-pixel memory
     * compared with ARGB_8888.
     */
    public DisplayImageOptions getImageOptions() {
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return imageOptions;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initToolbar arrives as android.R.id.home and is handled like the
        // system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // Sets the animations for the window transition under way when this activity pauses.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy an AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
