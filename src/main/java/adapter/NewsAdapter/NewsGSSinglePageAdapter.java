/*
 * Shows a list of news items as swipeable pages, one full article preview per page. The
 * constructor reads the saved font, text size and colour preferences once, and each page built in
 * instantiateItem applies them to its title and body. A full-screen toggle on each page writes the
 * "ScreenType" preference and shows or hides the host activity's action bar. Tapping the page
 * opens a detail activity with the item's fields as extras. destroyItem removes the page view that
 * instantiateItem added.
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

import belletia.quicknews.android.ActivityNewsDetailsGujaratSamaschar;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;
import belletia.quicknews.android.beutopianmemebers;

import java.util.List;

import model.pojoGujaratiNews.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsGSSinglePageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Item> list;
    /**
     * Two preference files: "UserLogInPref" holds the reading style (font, size, colour) and
     * "FullScreenData" holds the current screen mode that the toggle flips.
     */
    SharedPreferences prefUserLoginData, prefFullScreenData;
    SharedPreferences.Editor editorUserLoginData, editorFullScreenData;
    /**
     * Default body size in sp; replaced by the saved "TextSize" when a page is built and a
     * non-zero size is stored.
     */
    int txtSize = 18;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    beutopianmemebers application;
    private Typeface typeface;

    public NewsGSSinglePageAdapter(Context context, List<Item> list) {

        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        prefFullScreenData = context.getApplicationContext().getSharedPreferences("FullScreenData", Context.MODE_PRIVATE);
        editorFullScreenData = prefFullScreenData.edit();

        this.context = context;
        this.list = list;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        application = (beutopianmemebers) context.getApplicationContext();
        options = getImageOptions();
        // Replaces the field's default singleton loader with the application's loader, so pages
        // share its configuration and caches.
        imageLoader = application.getImageLoader();

        // A stored style name maps to an asset path, e.g. "Roboto" becomes "fonts/Roboto.ttf"; an
        // empty or missing name falls back to the bundled default font.
        if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
            String fontPath = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }

    /**
     * Every placeholder case (loading, empty URI, failure) shows the same gray image, and RGB_565
     * halves memory per pixel compared with ARGB_8888 by dropping alpha.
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
    public int getCount() {
        return this.list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final Item item = list.get(position);
        View view = layoutInflater.inflate(R.layout.pager_gujarat_samasar, container, false);
        final ImageView displayImage = (ImageView) view.findViewById(R.id.largeIV);
        TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView fullscreenIMG = (ImageView) view.findViewById(R.id.fullscreenIMG);
        final HtmlTextView short_content = (HtmlTextView) view.findViewById(R.id.short_content);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView txtGrabNews = (TextView) view.findViewById(R.id.txtGrabNews);

        // A stored size of 0 means none has been chosen, so the layout's sizes stay; otherwise the
        // title is two sp larger, e.g. 16 gives a title of 18 and a body of 16.
        if (prefUserLoginData.getInt("TextSize", 0) != 0) {
            txtSize = prefUserLoginData.getInt("TextSize", 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
            short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
        }

        // Colour is applied only when the stored value differs from black; the default black
        // leaves the layout's own colours in place.
        if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
            title.setTextColor(prefUserLoginData.getInt("TextColor", 0));
            short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
        }

        title.setTypeface(typeface);
        short_content.setTypeface(typeface);

        // The icon shows the action that a tap will perform: in "short" mode it offers full
        // screen, otherwise it offers to shrink back.
        if (prefFullScreenData.getString("ScreenType", "").equalsIgnoreCase("short")) {
            fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
        } else {
            fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
        }

        title.setText(item.getTitle());
        txtGrabNews.setText("Gujarat Samachar");
        date.setText(item.getPubDate());

        // With a line break, only the text after the first "<br/>" is shown, as plain text; the
        // split limit of -1 keeps trailing empty pieces, so index 1 exists even when the break is
        // the last thing in the string.
        if (item.getDescription().contains("<br/>")) {
            String html = item.getDescription();
            String StrSummary = html.split("<br/>", -1)[1];
            short_content.setText(StrSummary);
        } else {
            short_content.setHtml(item.getDescription());
        }

        // The first <img> src in the description becomes the page's large image; a description
        // without one gets a fixed fallback image URL.
        String html = item.getDescription();
        if (!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {
            org.jsoup.nodes.Document doc = Jsoup.parse(html);
            Element image = doc.select("img").first();
            if (image != null) {
                String url = image.attr("src");
                imageLoader.displayImage(url, displayImage, options);
            } else {
                imageLoader.displayImage("http://www.newsapp.example/uploads/social_news/new3.png", displayImage, options);
            }
        }

        // The view is added to the container before it is returned, as PagerAdapter expects of
        // instantiateItem.
        container.addView(view);

        fullscreenIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, saves it at once with commit, and updates the icon. The cast
                // requires the adapter's context to be a MainActivity.
                if (prefFullScreenData.getString("ScreenType", "").equalsIgnoreCase("short")) {
                    editorFullScreenData.putString("ScreenType", "full");
                    editorFullScreenData.commit();
                    fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
                    MainActivity mas = (MainActivity) context;
                    mas.getSupportActionBar().hide();
                } else {
                    fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
                    editorFullScreenData.putString("ScreenType", "short");
                    editorFullScreenData.commit();
                    MainActivity mas = (MainActivity) context;
                    mas.getSupportActionBar().show();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the raw description and link, not the trimmed summary
                // shown on this page.
                Intent intent = new Intent(context, ActivityNewsDetailsGujaratSamaschar.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("pubDate", item.getPubDate());
                intent.putExtra("description", item.getDescription());
                intent.putExtra("link", item.getLink());
                intent.putExtra("DCcretore", "Gujarat Samachar");
                context.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as this page's key.
        container.removeView((View) object);
    }

}
