/*
 * Supplies one full-page view per feed item to a ViewPager, building each page afresh in
 * instantiateItem and removing it in destroyItem. A page shows the title, a fixed source label and
 * a shortened date. The summary is either the first image's alt text, with that image loaded, or
 * the whole encoded HTML. Text size and colour come from "UserLogInPref", while the
 * "FullScreenData" ScreenType value, shared by all pages, records whether the host activity's
 * action bar is hidden and is flipped by each page's fullscreen icon. Tapping the page opens
 * ActivityNewsDetails with the item's fields as extras.
 */
package adapter.NewsAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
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

import model.pojoAsmita.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsAsmitaPagerSingleAdapter extends PagerAdapter {
    /**
     * Replaced by the stored TextSize each time a page is built with a non-zero setting.
     */
    int txtSize = 12;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData ;
    /**
     * Holds ScreenType as "short" or "full"; a missing or other value is handled the same as
     * "full".
     */
    SharedPreferences prefFullScreenData;
    SharedPreferences.Editor editorFullScreenData ;
    private Context context;
    private List<Item> list;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    beutopianmemebers application;
    /**
     * The application object behind the context must be a beutopianmemebers; the loader it returns
     * replaces the getInstance() default.
     */
    public NewsAsmitaPagerSingleAdapter(Context context,  List<Item> lastList) {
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
        // Each page is keyed by its own root view, which instantiateItem returns and destroyItem
        // removes.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Item item= list.get(position);
        final  View view = layoutInflater.inflate(R.layout.pager_gujarat_samasar , container, false);
        ImageView displayImage = (ImageView) view.findViewById(R.id.largeIV);
        TextView title = (TextView) view.findViewById(android.support.design.R.id.title);
        final ImageView fullscreenIMG = (ImageView) view.findViewById(R.id.fullscreenIMG);
        HtmlTextView short_content =(HtmlTextView) view.findViewById(R.id.short_content);

        TextView date = (TextView) view.findViewById(R.id.date);
        TextView txtGrabNews = (TextView) view.findViewById(R.id.txtGrabNews);
        // A stored TextSize of 14 gives a 16 sp title and 14 sp content; an unset or zero value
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
        // The icon follows the stored mode: "short" shows img_fullscreen, anything else shows
        // img_smallscreen.
        if(prefFullScreenData.getString("ScreenType","").equalsIgnoreCase("short"))
        {

            fullscreenIMG.setImageResource(R.drawable.img_fullscreen);
        }
        else
        {
            fullscreenIMG.setImageResource(R.drawable.img_smallscreen);
        }
        title.setText(item.getTitle());
        // The source label is fixed here instead of being taken from the item's creator.
        txtGrabNews.setText( "Abp Asmita");
        // Same trimming as the list rows: the text before the first colon, less two characters.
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
        String html = item.getContentEncoded();
        // With no content, neither summary nor image is set; with an image, its alt text replaces
        // the summary.
        if(html != null && !html.equalsIgnoreCase("")) {
            Document doc = Jsoup.parse(html);
            Element image = doc.select("img").first();
            if (image != null) {
                String url = image.attr("src");
                short_content.setHtml(image.attr("alt"));
                imageLoader.displayImage(url, displayImage, options);
            } else {
                short_content.setHtml(html);
            }
        }
        // Flips ScreenType and commits it synchronously before changing the action bar, so pages
        // built later read the new mode. The context must be a MainActivity, or the cast throws.
        // Pages that are already built keep their old icon until they are rebuilt.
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
        // The page must be attached to the container before it is returned as the page key.
        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Reads the item again through the captured position. The title must be
                    // non-null because it is trimmed for the log, and the encoded content travels
                    // under the "description" extra.
                    Item clickedItem = list.get(position);

                    Intent intent = new Intent(context, ActivityNewsDetails.class);
                    Log.e("titileofnews", clickedItem.getTitle().trim());
                    intent.putExtra("title", clickedItem.getTitle());
                    intent.putExtra("pubDate", clickedItem.getPubDate());
                    intent.putExtra("description", clickedItem.getContentEncoded());
                    intent.putExtra("link", clickedItem.getLink());
                    intent.putExtra("DCcretore", clickedItem.getDcCreator());
                    context.startActivity(intent);
                }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

}
