/*
 * Feeds a ViewPager with one inflated page per Item. Each page gets a title, trimmed date, first
 * description image and HTML excerpt, styled with the font, size and color stored in
 * "UserLogInPref". A second preferences file, "FullScreenData", holds a "ScreenType" value that
 * picks the corner icon when a page is built. Tapping that icon flips the value and hides or shows
 * the host activity's action bar. instantiateItem adds each page to the container and returns it
 * as its own key, and destroyItem removes it again.
 */
package adapter.NewsAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import belletia.quicknews.android.ActivityNewsDetails;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;
import belletia.quicknews.android.beutopianmemebers;

import java.util.List;

import model.pojoTOI.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * One full page per Item. Tapping the page opens ActivityNewsDetails, and the corner icon
 * toggles the action bar.
 */
public class NewsTOISinglePageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Item> list;

    /**
     * Default size in sp, replaced by the stored "TextSize" whenever a page is built while that
     * preference is non-zero.
     */
    int txtSize = 18;

    private DisplayImageOptions options;
    /**
     * Replaced by the application's loader in the constructor.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    SharedPreferences prefUserLoginData, prefFullScreenData;
    SharedPreferences.Editor editorUserLoginData, editorFullScreenData;
    beutopianmemebers application;

    private Typeface tf_1;

    /**
     * Both preference files are opened through the application context, which must be a
     * beutopianmemebers for the cast below. The full-screen listener further needs the context
     * itself to be a MainActivity.
     */
    public NewsTOISinglePageAdapter(Context context, List<Item> list) {

        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        prefFullScreenData = context.getApplicationContext().getSharedPreferences("FullScreenData", Context.MODE_PRIVATE);
        editorFullScreenData = prefFullScreenData.edit();

        this.context = context;
        this.list = list;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        application = (beutopianmemebers) context.getApplicationContext();
        options = getImageOptions();
        imageLoader = application.getImageLoader();

        /* Font Family */
        if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
            String fontName = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
            tf_1 = Typeface.createFromAsset(context.getAssets(), fontName);
        } else {
            tf_1 = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }

    /**
     * Same cache, EXIF, RGB_565 and gray placeholder settings for every page image.
     */
    public DisplayImageOptions getImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is returned from instantiateItem as its own key, so an identity check
        // suffices.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Preferences are read on every page build, so style changes show on pages created
        // afterwards.
        final Item item = list.get(position);
        View view = layoutInflater.inflate(R.layout.toi_pager_adapter, container, false);

        ImageView displayImage = (ImageView) view.findViewById(R.id.largeIV);
        TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView fullscreenIMG = (ImageView) view.findViewById(R.id.fullscreenIMG);
        HtmlTextView short_content = (HtmlTextView) view.findViewById(R.id.short_content);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView txtGrabNews = (TextView) view.findViewById(R.id.txtGrabNews);

        // The title is 2 sp larger than the excerpt, e.g. a stored 20 gives 22 sp and 20 sp.
        if (prefUserLoginData.getInt("TextSize", 0) != 0) {
            txtSize = prefUserLoginData.getInt("TextSize", 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
            short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
        }
        // Black is the default, so stored black and an absent value both keep the layout's color.
        if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
            title.setTextColor(prefUserLoginData.getInt("TextColor", 0));
            short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
        }

        /* Font Style */
        title.setTypeface(tf_1);
        short_content.setTypeface(tf_1);

        /* Full Screen Button */
        if (prefFullScreenData.getString("ScreenType", "").equalsIgnoreCase("short")) {
            fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
        } else {
            fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
        }

        title.setText(item.getTitle());
        txtGrabNews.setText("TOI");

        /*Date*/
        if (item.getPubDate().contains(":")) {
            String StrONlyDate = item.getPubDate().split(":")[0];
            String str = StrONlyDate.substring(0, StrONlyDate.length() - 2);
            date.setText(str);
        } else {
            date.setText(item.getPubDate());
        }

        /*Image*/

        if (item.getDescription() != null) {

            String html = item.getDescription();
            // An empty description skips the picture request entirely.
            if (!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {
                Document doc = Jsoup.parse(html);
                Element image = doc.select("img").first();

                if (image != null) {
                    String url = image.attr("src");
                    imageLoader.displayImage(url, displayImage, options);
                } else {
                    final String image_url = "http://www.newsmedia.example/uploads/social_news/new4.png";
                    imageLoader.displayImage(image_url, displayImage, options);
                } // end if
            } // end if

            // Removes from the first "<a" up to, but not including, the first "</a>". The opening
            // tag must precede the closing one; otherwise the whole description is shown.
            if (item.getDescription().indexOf("<a") > -1 && item.getDescription().indexOf("<a") < item.getDescription().indexOf("</a>")) {
                String s = item.getDescription();

                int StartPOS = s.indexOf("<a");
                int EndPOS = s.indexOf("</a>");

                s = s.replace(s.substring(StartPOS, EndPOS), "");

                short_content.setHtml(s);
            } else {
                short_content.setHtml(item.getDescription());
            }
        } else {
            // A null description shows this fixed text and the placeholder picture.
            short_content.setHtml("No Description.");
            final String image_url = "http://www.newsmedia.example/uploads/social_news/new4.png";
            imageLoader.displayImage(image_url, displayImage, options);
        }
        // The view must be in the container before it is returned as the page key.
        container.addView(view);

        /*Toggle full screen: hide or show the Support ActionBar*/
        fullscreenIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In "short" mode a tap stores "full" and hides the action bar; any other value,
                // unset included, stores "short" and shows it. commit writes at once, so pages
                // built afterwards read the new mode.
                if (prefFullScreenData.getString("ScreenType", "").equalsIgnoreCase("short")) {
                    editorFullScreenData.putString("ScreenType", "full");
                    editorFullScreenData.commit();

                    fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
                    // The adapter's context must be a MainActivity; any other context fails this
                    // cast when the icon is tapped.
                    final MainActivity mas = (MainActivity) context;
                    mas.getSupportActionBar().hide();
                } else {
                    fullscreenIMG.setImageResource(R.drawable.img_fullscreen);

                    editorFullScreenData.putString("ScreenType", "short");
                    editorFullScreenData.commit();

                    final MainActivity mas = (MainActivity) context;
                    mas.getSupportActionBar().show();
                }
            }
        });

        // A tap anywhere else on the page opens the details screen with the item's fields, and
        // "DCcretore" carries the fixed source label.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityNewsDetails.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("pubDate", item.getPubDate());
                intent.putExtra("description", item.getDescription());
                intent.putExtra("link", item.getLink());
                intent.putExtra("DCcretore", "TOI");
                context.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page that instantiateItem added, using the view it returned as the key.
        container.removeView((View) object);
    }
}
