/*
 * Builds one full-page ViewPager view per feed item, with title, creator, a cleaned-up
 * description, a shortened date and the first image in the description. Font, text size and colour
 * come from "UserLogInPref"; the font is resolved once in the constructor and set on each page. A
 * "FullScreenData" ScreenType value shared by every page decides the fullscreen icon and is
 * flipped on tap, hiding or showing the host MainActivity's action bar. Tapping the page opens
 * ActivityNewsDetailsNewsCrab with the item's fields and a fixed creator label.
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

import belletia.quicknews.android.ActivityNewsDetailsNewsCrab;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;
import belletia.quicknews.android.beutopianmemebers;

import java.util.List;

import model.pojo.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsCrabSinglePageAdapter extends PagerAdapter {
    /**
     * Replaced by the stored TextSize each time a page is built with a non-zero setting.
     */
    int txtSize = 18;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData ;
    SharedPreferences prefFullScreenData;
    SharedPreferences.Editor editorFullScreenData ;
    private Context context;
    /**
     * Resolved once from TextStyle, so a style changed later reaches only adapters created
     * afterwards.
     */
    private Typeface tf_1;
    private List<Item> list;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    beutopianmemebers application;
    /**
     * The application object behind the context must be a beutopianmemebers. A non-empty TextStyle
     * must name a .ttf file under fonts/ in the assets, and an empty one falls back to MavenPro.
     */
    public NewsCrabSinglePageAdapter(Context context, List<Item> lastList) {
        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref",Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        prefFullScreenData = context.getApplicationContext().getSharedPreferences("FullScreenData",Context.MODE_PRIVATE);
        editorFullScreenData = prefFullScreenData.edit();

        this.context= context;
        this.list= lastList;
        layoutInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        application = (beutopianmemebers) context.getApplicationContext();
        options = getImageOptions();
        imageLoader=application.getImageLoader();
        if(!prefUserLoginData.getString("TextStyle","").equalsIgnoreCase(""))
        {
            String s = "fonts/"+prefUserLoginData.getString("TextStyle","")+".ttf";
            tf_1 = Typeface.createFromAsset(context.getAssets(), s);
        }
        else
        {
            tf_1 = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }
    public DisplayImageOptions getImageOptions() {

        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return imageOptions;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Item item= list.get(position);
        final  View view = layoutInflater.inflate(R.layout.pager_gallery_item , container, false);
        ImageView displayImage = (ImageView) view.findViewById(R.id.largeIV);
        TextView title = (TextView) view.findViewById(android.support.design.R.id.title);
        final ImageView fullscreenIMG = (ImageView) view.findViewById(R.id.fullscreenIMG);
        HtmlTextView short_content =(HtmlTextView) view.findViewById(R.id.short_content);

        TextView date = (TextView) view.findViewById(R.id.date);
        TextView txtGrabNews = (TextView) view.findViewById(R.id.txtGrabNews);



        // A stored TextSize of 20 gives a 22 sp title and 20 sp content; an unset or zero value
        // keeps the layout's sizes.
        if(prefUserLoginData.getInt("TextSize", 0)!=0) {
            txtSize = prefUserLoginData.getInt("TextSize", 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
            short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
        }
        // Absent keys read as Color.BLACK and are skipped, so the default 0 in the inner reads is
        // never used.
        if(prefUserLoginData.getInt("TextColor", Color.BLACK)!=Color.BLACK)
        {
            title.setTextColor( prefUserLoginData.getInt("TextColor", 0));
            short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
        }
        title.setTypeface(tf_1);
        short_content.setTypeface(tf_1);

        // "short" shows img_fullscreen; any other or missing value shows img_smallscreen.
        if(prefFullScreenData.getString("ScreenType","").equalsIgnoreCase("short"))
        {

            fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
        }
        else
        {
            fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
        }
        title.setText(item.getTitle());
        txtGrabNews.setText( item.getDcCreator());
        // Rebuilds the summary from the plain text of each p element, so inline markup such as
        // links or bold is flattened: "<p>A <b>B</b></p>" becomes "<p>A B</p>". A description
        // without "</p>" is rendered as it is.
        if(item.getDescription().contains("</p>"))
        {
            Document doc = Jsoup.parse(item.getDescription());
            Elements p = doc.getElementsByTag("p");
            String pConcatenated = "";
            for (Element element : p) {
                pConcatenated+="<p>"+element.text()+"</p>";
            }
            // drop paragraphs that hold only a non-breaking space
            String out = pConcatenated.replaceAll("<p>\u00a0</p>","");
            short_content.setHtml(out.trim());
        }
        else

        {
            short_content.setHtml(item.getDescription());
        }

        // Keeps the text before the first colon minus two characters: "Mon 10:30:00" becomes "Mon
        // ". At least two characters must come before the first colon.
        if(item.getPubDate().contains(":"))
        {
            String StrONlyDate = item.getPubDate().split(":")[0];

            String str=StrONlyDate.substring(0, StrONlyDate.length()-2);
            date.setText(str);
        }
        else
        {
            date.setText(item.getPubDate());
        }
        // getDescription must be non-null here, and the contains call above already relies on
        // that. A non-empty description without an img tag loads a fixed fallback URL; an empty
        // one loads nothing.
        String html = item.getDescription();
        if(!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {
            Document doc = Jsoup.parse(html);
            Element image = doc.select("img").first();
            if (image != null) {
                String url = image.attr("src");

                imageLoader.displayImage(url, displayImage, options);
            } else {
                imageLoader.displayImage("http://www.sample-news.example/uploads/social_news/new2.png", displayImage, options);
            }
        }
        // The page must be attached to the container before it is returned as the page key.
        container.addView(view);

        // Flips ScreenType and commits it synchronously before changing the action bar; the
        // context must be a MainActivity, or the cast throws.
        fullscreenIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefFullScreenData.getString("ScreenType","").equalsIgnoreCase("short"))
                {
                    editorFullScreenData.putString("ScreenType","full");
                    editorFullScreenData.commit();
                    fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
                    MainActivity mas=(MainActivity) context;
                    mas.getSupportActionBar().hide();

                }
                else
                {           fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
                    editorFullScreenData.putString("ScreenType","short");
                    editorFullScreenData.commit();
                    MainActivity mas=(MainActivity) context;
                    mas.getSupportActionBar().show();
                }
            }
        });

        // Uses the item captured at build time and passes the raw description, with a fixed
        // creator label instead of the item's own.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ActivityNewsDetailsNewsCrab.class);

                intent.putExtra("title",item.getTitle());
                intent.putExtra("pubDate",item.getPubDate());
                intent.putExtra("description",item.getDescription());
                intent.putExtra("link",item.getLink());
                intent.putExtra("DCcretore","News Crab");
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Removes exactly the view that instantiateItem returned for this page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
