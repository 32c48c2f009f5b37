/*
 * Pages through headlines one per screen. instantiateItem builds each page from scratch and
 * destroyItem removes it. Each page is styled from the "UserLogInPref" preferences the same way as
 * the list rows. It also carries a toggle that flips "ScreenType" in the "FullScreenData"
 * preferences between "short" and "full" and hides or shows the hosting activity's action bar.
 * Tapping anywhere else on the page opens a detail activity and passes the headline's fields as
 * intent extras. The context given to the constructor must be a MainActivity, because the toggle
 * casts it to one.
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

import belletia.quicknews.android.ActivityNewsDetailsGujaratiDivyaBhsakar;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;
import belletia.quicknews.android.beutopianmemebers;

import java.util.List;

import model.pojoGujaratiNews.NewsHeadline;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsDBSinglePageAdapter extends PagerAdapter {

    private DisplayImageOptions options;

    private Context context;
    private List<NewsHeadline> list;
    private LayoutInflater layoutInflater;
    beutopianmemebers application;

    /**
     * The library singleton here is only an initial value; the constructor replaces it with the
     * application's loader.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    SharedPreferences prefFullScreenData;
    SharedPreferences.Editor editorFullScreenData;
    private Typeface typeface;
    int txtSize =18;

    public NewsDBSinglePageAdapter(Context context, List<NewsHeadline> lastList) {
        // "UserLogInPref" holds the text styling, and "FullScreenData" holds the shared full-screen
        // flag read by every page.
        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // A second preference file holds the full-screen mode, separate from the text styling.
        prefFullScreenData = context.getApplicationContext().getSharedPreferences("FullScreenData", Context.MODE_PRIVATE);
        editorFullScreenData = prefFullScreenData.edit();

        this.context = context;
        this.list = lastList;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The application object must be a beutopianmemebers, or this cast throws
        // ClassCastException.
        application = (beutopianmemebers) context.getApplicationContext();
        options = getImageOptions();
        imageLoader = application.getImageLoader();

        // An empty or missing "TextStyle" uses the bundled MavenPro font; any other name maps to
        // "fonts/<name>.ttf" in assets.
        if (!prefUserLoginData.getString("TextStyle","").equalsIgnoreCase("") ){
            String s = "fonts/"+prefUserLoginData.getString("TextStyle","") + ".ttf";
            typeface = Typeface.createFromAsset(context.getAssets(), s);
        }else {

            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");
        }

    }


    /**
     * Images are cached in memory and on disk, and EXIF orientation is respected. The same gray
     * drawable is shown while loading, for an empty URI and on failure. RGB_565 stores 2 bytes per
     * pixel instead of ARGB_8888's 4, halving bitmap memory at the cost of transparency.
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
        // An empty list yields no pages.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final NewsHeadline item = list.get(position);
        View view = layoutInflater.inflate(R.layout.pager_divyabhaskar, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView fullscreenIMG = (ImageView) view.findViewById(R.id.fullscreenIMG);
        HtmlTextView short_content = (HtmlTextView) view.findViewById(R.id.short_content);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView txtGrabNews = (TextView) view.findViewById(R.id.txtGrabNews);
        // Every page reads size, color and typeface anew from the preferences as it is built, and
        // a nonzero stored size gives the title 2 sp more than the description.
        if(prefUserLoginData.getInt("TextSize",0)!= 0) {
            txtSize = prefUserLoginData.getInt("TextSize",0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
            short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,  txtSize);
        }
        // Black, also read when the key is absent, is left to the layout. Any other stored value is
        // applied.
        if (prefUserLoginData.getInt("TextColor", Color.BLACK)!= Color.BLACK){

            title.setTextColor(prefUserLoginData.getInt("TextColor",0));
            short_content.setTextColor(prefUserLoginData.getInt("TextColor",0));
        }
        title.setTypeface(typeface);
        short_content.setTypeface(typeface);


        // The icon mirrors the current mode: "short" (in any letter case) shows the full-screen
        // image, and any other value, including a missing key, shows the small-screen image.
        if (prefFullScreenData.getString("ScreenType","").equalsIgnoreCase("short")){
            fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
        }else {
            fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
        }

        title.setText(item.getTitle());
        txtGrabNews.setText("Divya Bhaskar");
        date.setVisibility(View.GONE);
        short_content.setHtml(item.getDescription());

        // PagerAdapter requires the page to be attached to the container before it is returned as
        // the key.
        container.addView(view);
        fullscreenIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode is read when the tap happens, not when the page was built, so all pages
                // share one stored mode. Pages that are already built keep their icons until they
                // are rebuilt.
                if (prefFullScreenData.getString("ScreenType","").equalsIgnoreCase("short")){
                    editorFullScreenData.putString("ScreenType","full");
                    // commit writes synchronously, so the next page built already sees the new
                    // mode.
                    editorFullScreenData.commit();

                    fullscreenIMG.setImageResource(R.drawable.img_smallscreen);

                    // Entering full mode hides the action bar; this cast throws if the adapter was
                    // built with a context other than MainActivity.
                    MainActivity mas = (MainActivity) context;
                    mas.getSupportActionBar().hide();

                }else {
                    fullscreenIMG.setImageResource(R.drawable.img_fullscreen);

                    editorFullScreenData.putString("ScreenType","short");
                    editorFullScreenData.commit();

                    MainActivity mas = (MainActivity) context;
                    mas.getSupportActionBar().show();
                }
            }
        });

        // A tap anywhere on the page outside the toggle icon opens the detail screen; the icon's
        // own listener handles taps on the icon.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ActivityNewsDetailsGujaratiDivyaBhsakar.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("pubDate", item.getPubDate());
                intent.putExtra("shortDesc", item.getShortDescription());
                intent.putExtra("description", item.getDescription());
                // Besides the headline's own fields, a fixed source label is sent under
                // "DCcretore".
                intent.putExtra("DCcretore", "Divya Bhaskar");
                context.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

}
