/*
 * Shows one news item from string extras put there by navigate, including a link to the source
 * article. onCreate loads a banner ad, reads the extras and applies the stored text size, color
 * and font from UserLogInPref. It rewrites descriptions that contain paragraphs into plain-text
 * paragraphs, cuts the time off the date, and takes the header image from the first img tag in the
 * description. Tapping that image opens it full screen in a dialog, and tapping the source label
 * opens the link in another app. The ad follows the activity's pause, resume and destroy
 * callbacks.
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
import android.util.TypedValue;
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
import org.jsoup.select.Elements;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActivityNewsDetailsNewsCrab extends AppCompatActivity {

	// extra intent keys
	public static final String EXTRA_OBJC = "com.app.sample.news.EXTRA_OBJC";
	/**
	 * Source article URL from the intent, opened when txtViewSource is tapped.
	 */
	String Strlink;

	// activity transition
	public static void navigate(AppCompatActivity activity, View transitionImage, String title, String pubDate,
			String description, String link, String DCcretore) {
		// These keys must match those read in onCreate; description is both shown as text and
		// searched for the header image.
		Intent intent = new Intent(activity, ActivityNewsDetailsNewsCrab.class);
		intent.putExtra("title", title);
		intent.putExtra("pubDate", pubDate);
		intent.putExtra("description", description);
		intent.putExtra("link", link);
		intent.putExtra("DCcretore", DCcretore);
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage,
				EXTRA_OBJC);
		ActivityCompat.startActivity(activity, intent, options.toBundle());
	}

	// SharedPreference
	SharedPreferences prefUserLoginData;
	SharedPreferences.Editor editorUserLoginData;
	// Screen
	private View parent_view;
	// Toolbar
	private Toolbar toolbar;
	private ActionBar actionBar;
	CollapsingToolbarLayout collapsingToolbarLayout;
	String Strtitle;
	String StrpubDate, StrDCcretore, Strdescription;
	HtmlTextView ThisHtmlTextView;
	ImageView ThisImageView;
	TextView txtTitle;
	TextView txtViewSource;
	private AdView mAdView;
	private beutopianmemebers application;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	int txtSize = 18;
	/**
	 * Source of the first img in the description, set in onCreate; it stays null when there is
	 * none, and the image click passes it on as it stands.
	 */
	String urlServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details_news_crab);
		mAdView = (AdView) findViewById(R.id.adView);

		// Build the ad request
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("BF96AFC394D56B288A0051A053C52F86")
				.addTestDevice("E1D29C2E3EC20F3410D54A9EED37E669").addTestDevice("48A7E19CE28CDBDC1A6459D9F6A2AC97")
				.build();
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);

		prefUserLoginData = getApplicationContext().getSharedPreferences("UserLogInPref", MODE_PRIVATE);
		editorUserLoginData = prefUserLoginData.edit();

		// Initialize View
		parent_view = findViewById(android.R.id.content);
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

		collapsingToolbarLayout.setTitle("News Crab");
		initToolbar();

		application = (beutopianmemebers) getApplicationContext();
		options = getImageOptions();
		imageLoader = application.getImageLoader();
		ThisHtmlTextView = (HtmlTextView) findViewById(R.id.content);
		ThisImageView = (ImageView) findViewById(R.id.image);
		txtTitle = (TextView) findViewById(R.id.title);
		txtViewSource = (TextView) findViewById(R.id.txtViewSource);
		// A stored size s gives the title s+2 sp and the description s sp; nothing changes while
		// the preference is 0 or absent.
		if (prefUserLoginData.getInt("TextSize", 0) != 0) {
			txtSize = prefUserLoginData.getInt("TextSize", 0);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
			ThisHtmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

		}
		// Only the title and description view are recolored; the 0 default on the inner reads
		// never applies, since entering requires a stored non-black color.
		if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
			txtTitle.setTextColor(prefUserLoginData.getInt("TextColor", 0));
			ThisHtmlTextView.setTextColor(prefUserLoginData.getInt("TextColor", 0));

		}
		Typeface tf_1;
		// A stored style name X loads fonts/X.ttf from assets; an empty value uses MavenPro.
		if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
			String s = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
			tf_1 = Typeface.createFromAsset(getAssets(), s);

		} else {
			tf_1 = Typeface.createFromAsset(getAssets(), "fonts/MavenPro-Regular.ttf");
		}

		txtTitle.setTypeface(tf_1);
		ThisHtmlTextView.setTypeface(tf_1);
		txtTitle.setText(Strtitle);

		// Paragraph-structured HTML is rebuilt from each p element's text alone, so inline markup
		// and images inside paragraphs are dropped: <p>Hi <b>all</b></p><p><img src=a.png></p>
		// becomes <p>Hi all</p><p></p>. Content outside p elements is lost too.
		if (Strdescription.contains("</p>")) {
			Document doc = Jsoup.parse(Strdescription);
			Elements p = doc.getElementsByTag("p");

			String pConcatenated = "";
			for (Element x : p) {
				pConcatenated = pConcatenated + ("<p>");
				pConcatenated = pConcatenated + (x.text());
				pConcatenated = pConcatenated + ("</p>");
			}

			// Removes paragraphs whose whole text is a single non-breaking space.
			String out = pConcatenated.replaceAll("<p>\u00a0</p>", "");
			ThisHtmlTextView.setHtml(out.trim());
		} else {
			// Without a closing p tag the description is shown as HTML unchanged.
			ThisHtmlTextView.setHtml(Strdescription);
		}
		// Keeps the text before the first colon minus its last two characters, which drops the
		// hour: Sun 10:30 gives Sun 10, then Sun with a trailing space. A date without a colon is
		// shown whole.
		if (StrpubDate.contains(":")) {
			String StrONlyDate = StrpubDate.split(":")[0];
			StrONlyDate = StrONlyDate.substring(0, StrONlyDate.length() - 2);
			TextView date = (TextView) findViewById(R.id.date);
			date.setText(StrONlyDate);
		} else {
			TextView date = (TextView) findViewById(R.id.date);
			date.setText(StrpubDate);

		}
		TextView channel = (TextView) findViewById(R.id.channel);

		channel.setText(StrDCcretore);
		String html = Strdescription;
		// The original description, not the rewritten text, is searched, so images removed from
		// the shown text can still become the header.
		if (!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {
			Document doc = Jsoup.parse(html);
			Element image = doc.select("img").first();
			// attr returns the src exactly as written, so a relative path stays relative; a
			// missing src gives an empty string, which shows the gray placeholder.
			if (image != null) {

				// Locate the src attribute
				urlServer = image.attr("src");

				// Download image from URL
				imageLoader.displayImage(urlServer, ThisImageView, options);
			}
		}
		// Opens the full-screen dialog even when no image was found, passing urlServer as it
		// stands.
		ThisImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAfterImageSelectedDialog(urlServer);
			}
		});
		txtViewSource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the link to any app handling ACTION_VIEW; startActivity throws
				// ActivityNotFoundException when none can.
				final String url = Strlink;
				final Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}

	/**
	 * Shows the image at full screen in a light-theme dialog with no title bar, loaded with the
	 * same cache options as the header and closed by the back image.
	 */
	private void ShowAfterImageSelectedDialog(String urlServer) {
		final Dialog fullimagedialog;
		fullimagedialog = new Dialog(ActivityNewsDetailsNewsCrab.this, android.R.style.Theme_Light_NoTitleBar);
		fullimagedialog.setContentView(R.layout.common_dialog_catch_imagewiver);
		// This inflated view replaces the layout set just above; the image lookups below read from
		// it, so they find the views the dialog actually shows.
		View dialogView = getLayoutInflater().inflate(R.layout.common_dialog_catch_imagewiver, null);
		fullimagedialog.setContentView(dialogView);

		ImageView imgDisplay;
		ImageView imgPagerBack;

		imgDisplay = (ImageView) dialogView.findViewById(R.id.imgDisplay);
		imgPagerBack = (ImageView) dialogView.findViewById(R.id.imgPagerBack);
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

	public DisplayImageOptions getImageOptions() {
		// Memory and disk caching, EXIF rotation and RGB_565 decoding at 2 bytes per pixel; a
		// loading, empty or failed image shows the gray placeholder.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).showImageOnLoading(R.drawable.default_gray_image)
				.showImageForEmptyUri(R.drawable.default_gray_image).showImageOnFail(R.drawable.default_gray_image)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return imageOptions;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow acts as a back press.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		// Called on every pause, so these animations are also requested when another activity
		// covers this one.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {

		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
}
