/*
 * Shows one news item whose title, date, channel, short text and full text arrive as string extras
 * put there by navigate, which also starts a shared-element transition onto this screen's root
 * view. onCreate reads those extras and applies the reader's stored text size, color and font from
 * the UserLogInPref preferences. It then fills the views and loads a fixed header image through
 * the application's ImageLoader. A banner ad is loaded in onCreate and paused, resumed and
 * destroyed along with the activity's lifecycle callbacks.
 */
package belletia.quicknews.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActivityNewsDetailsGujaratiDivyaBhsakar extends AppCompatActivity {

	// extra intent keys
	public static final String EXTRA_OBJC = "com.app.sample.news.EXTRA_OBJC";

	// activity transition
	public static void navigate(AppCompatActivity activity, View transitionImage, String title, String pubDate,
			String Shoartdescription, String Description, String DCcretore) {
		// The extra keys written here must match the keys onCreate reads; Shoartdescription goes
		// to the upper HTML view and Description to contentFull.
		Intent intent = new Intent(activity, ActivityNewsDetailsGujaratiDivyaBhsakar.class);
		intent.putExtra("title", title);
		intent.putExtra("pubDate", pubDate);
		intent.putExtra("shortDesc", Shoartdescription);
		intent.putExtra("description", Description);
		intent.putExtra("DCcretore", DCcretore);
		// The caller's transitionImage is paired by the name EXTRA_OBJC with this activity's root
		// content view, which onCreate tags with the same name.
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
	HtmlTextView ThisHtmlTextView;
	ImageView ThisImageView;
	TextView txtTitle;
	HtmlTextView contentFull;
	private AdView mAdView;
	String Strtitle;
	String StrpubDate, StrDCcretore, Strdescription, StrShortDec;
	private beutopianmemebers application;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	int txtSize = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details_divya_bhaskar);

		// Initialize View
		prefUserLoginData = getApplicationContext().getSharedPreferences("UserLogInPref", MODE_PRIVATE);
		editorUserLoginData = prefUserLoginData.edit();

		parent_view = findViewById(android.R.id.content);
		// Must carry the same transition name the caller passed, or the shared-element animation
		// has no matching target.
		ViewCompat.setTransitionName(parent_view, EXTRA_OBJC);
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		mAdView = (AdView) findViewById(R.id.adView);

		// Build the ad request
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("BF96AFC394D56B288A0051A053C52F86")
				.addTestDevice("E1D29C2E3EC20F3410D54A9EED37E669").addTestDevice("48A7E19CE28CDBDC1A6459D9F6A2AC97")
				.build();
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
		Intent in = getIntent();
		if (in != null) {
			Strtitle = in.getStringExtra("title");
			StrpubDate = in.getStringExtra("pubDate");
			Strdescription = in.getStringExtra("description");
			StrShortDec = in.getStringExtra("shortDesc");
			StrDCcretore = in.getStringExtra("DCcretore");
		}

		collapsingToolbarLayout.setTitle("Divya Bhaskar");
		initToolbar();

		// The cast holds only if the manifest's application class is beutopianmemebers; otherwise
		// it throws ClassCastException.
		application = (beutopianmemebers) getApplicationContext();
		options = getImageOptions();
		imageLoader = application.getImageLoader();
		ThisHtmlTextView = (HtmlTextView) findViewById(R.id.content);
		contentFull = (HtmlTextView) findViewById(R.id.contentFull);
		ThisImageView = (ImageView) findViewById(R.id.image);
		txtTitle = (TextView) findViewById(R.id.title);

		// Zero, the read default, means no size was stored. A stored 16 gives an 18 sp title and
		// 16 sp short text; contentFull keeps its layout size.
		if (prefUserLoginData.getInt("TextSize", 0) != 0) {
			txtSize = prefUserLoginData.getInt("TextSize", 0);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
			ThisHtmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

		}
		// Color.BLACK, also read when nothing is stored, leaves the layout colors in place. Any
		// other value is applied.
		if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
			// The 0 default is never used here, since this branch runs only when a non-black color
			// is stored. contentFull is not recolored.
			txtTitle.setTextColor(prefUserLoginData.getInt("TextColor", 0));
			ThisHtmlTextView.setTextColor(prefUserLoginData.getInt("TextColor", 0));

		}
		Typeface tf_1;
		// TextStyle holds a font file name without extension, so a stored Sample loads
		// fonts/Sample.ttf; an empty or missing value falls back to MavenPro. createFromAsset
		// throws a RuntimeException when the named asset does not exist.
		if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
			String s = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
			tf_1 = Typeface.createFromAsset(getAssets(), s);

		} else {
			tf_1 = Typeface.createFromAsset(getAssets(), "fonts/MavenPro-Regular.ttf");
		}

		// Unlike size and color, the chosen font reaches all three text views.
		txtTitle.setTypeface(tf_1);
		ThisHtmlTextView.setTypeface(tf_1);
		contentFull.setTypeface(tf_1);

		txtTitle.setText(Strtitle);
		ThisHtmlTextView.setHtml(StrShortDec);
		contentFull.setHtml(Strdescription);
		TextView date = (TextView) findViewById(R.id.date);

		date.setText(StrpubDate);
		TextView channel = (TextView) findViewById(R.id.channel);

		channel.setText(StrDCcretore);
		// The header image is the same fixed URL for every item; nothing from the intent selects
		// it.
		String STrImageURL = "http://www.newsimages.example/uploads/social_news/new1.png";
		// Loading is asynchronous; the gray placeholder from getImageOptions shows while loading
		// and when the load fails.
		imageLoader.displayImage(STrImageURL, ThisImageView, options);
	}

	/**
	 * Turns the layout's toolbar into the action bar with an up arrow, whose press
	 * onOptionsItemSelected turns into a back press.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("");
	}

	public DisplayImageOptions getImageOptions() {
		// Caches in memory and on disk, rotates by EXIF orientation, and decodes as RGB_565 at 2
		// bytes per pixel instead of ARGB_8888's 4, so a 1000x500 image takes about 1 MB rather
		// than 2 MB.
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
		// opens on top of this one.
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
