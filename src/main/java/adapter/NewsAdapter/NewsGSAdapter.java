/*
 * Shows a news feed in which position 0 uses a header layout and every later position uses a
 * regular row. getItemViewType picks the layout, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder branches on the holder's class. For both kinds, Jsoup finds the first img
 * tag in the item's HTML description and the shared image loader displays its src. A fixed
 * fallback image is used when there is no img tag. Regular rows are styled from the
 * "UserLogInPref" preferences when their holder is created, and taps on either kind are forwarded
 * with value 0.
 */
package adapter.NewsAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import belletia.quicknews.android.R;
import belletia.quicknews.android.beutopianmemebers;

import java.util.ArrayList;
import java.util.List;

import model.pojoGujaratiNews.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsGSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and checked in onCreateViewHolder; the two must agree or
     * onCreateViewHolder returns null.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view, int value);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }


    private List<Item> items = new ArrayList<>();

    /**
     * Default size in sp, overwritten by a regular holder that finds a nonzero stored "TextSize".
     */
    int txtSize = 18;
    private Context ctx;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Highest position setAnimation has animated so far; starting at -1 makes position 0 count as
     * new.
     */
    private int lastPosition = -1;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    private DisplayImageOptions options;
    beutopianmemebers application;
    private Typeface typeface;

    // Provide a suitable constructor (depends on the kind of dataset)
    public NewsGSAdapter(Context context, List<Item> items) {
        // Preferences are read through the application context.
        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        this.items = items;
        this.ctx = context;


        application = (beutopianmemebers) ctx.getApplicationContext();
        // These options apply to every displayImage call made during binding.
        options = getImageOptions();
        imageLoader = application.getImageLoader();

        // Typeface choice is shared by all regular rows: a stored "TextStyle" name maps to
        // "fonts/<name>.ttf", and empty or missing falls back to MavenPro.
        if (!prefUserLoginData.getString("TextStyle","").equalsIgnoreCase("") ){
            String s = "fonts/"+prefUserLoginData.getString("TextStyle","") + ".ttf";
            typeface = Typeface.createFromAsset(ctx.getAssets(), s);
        }else {

            typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }


    /**
     * Memory and disk caching, EXIF orientation and one gray drawable for the loading, empty and
     * failed states. RGB_565 halves bitmap memory compared with ARGB_8888 and drops transparency.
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

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns the two known types, so one of the branches below always
        // assigns holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_header_news_feed, parent, false);
            holder = new ViewHolderHeader(v);

        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_news_news_feed, parent, false);
            holder = new ViewHolder(v);
        }
        return holder;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Dispatch goes by holder class, which matches the view type chosen for the position.
        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader vHeader = (ViewHolderHeader) holder;
            Item headerItem = items.get(position);
            vHeader.title.setText(headerItem.getTitle());

            vHeader.date.setText(headerItem.getPubDate());


            String html = headerItem.getDescription();
            // Only the first img element counts, so a description such as <p><img
            // src="a.jpg"/>text</p> loads "a.jpg".
            Element image = Jsoup.parse(html).select("img").first();
            if (image != null) {
                String url = image.attr("src");
                // displayImage loads asynchronously and shows the gray placeholder until the
                // bitmap arrives.
                imageLoader.displayImage(url, vHeader.image, options);
            } else {
                imageLoader.displayImage("http://www.newsimages.example/uploads/social_news/new3.png", vHeader.image, options);
            }


            vHeader.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, view, 0);
                    }
                }
            });

        } else if (holder instanceof ViewHolder) {


            final Item item = items.get(position);
            final ViewHolder vItem = (ViewHolder) holder;
            vItem.title.setText(item.getTitle());
            vItem.date.setText(item.getPubDate());
            vItem.txtGrabNews.setText("Gujarat Samachar");
            // With "<br/>" present, only the text between the first and second "<br/>" is shown,
            // as plain text. For "<img src='x'/><br/>Summary<br/>more", the split gives ["<img
            // src='x'/>", "Summary", "more"] and index 1 is "Summary". Because the string contains
            // the separator, the split always has at least two parts, so index 1 exists.
            if (item.getDescription().contains("<br/>")){

                String StrSummary =item.getDescription().split("<br/>", -1)[1];
                vItem.short_content.setText(StrSummary);
            }else {
                // Without any "<br/>", the whole description is rendered as HTML.
                vItem.short_content.setHtml(item.getDescription());
            }

            vItem.date.setText(item.getPubDate());

            String html = item.getDescription();


            // An empty description makes no image request for this row.
            if (!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {


                Element image = Jsoup.parse(html).select("img").first();
                if (image != null) {
                    String url = image.attr("src");
                    imageLoader.displayImage(url, vItem.image, options);
                } else {
                    imageLoader.displayImage("http://www.newsimages.example/uploads/social_news/new3.png", vItem.image, options);
                }
            }


            // As with the header, the click reports the position captured at bind time.
            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, view, 0);
                    }
                }
            });

        }
    }

    /**
     * Each position animates only when it is beyond every position animated before. After
     * positions 0 to 5 have slid in, scrolling back to 3 starts no animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;

        }
    }

    @Override
    public int getItemViewType(int position) {

        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Only position 0 is the header. The header is the first list item itself, not an extra row,
     * so a one-item list shows only the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Returns the same backing item used for binding; an out-of-range position throws from the
     * list.
     */
    public Item getItem(int position){
        return items.get(position);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The header is counted as item 0, so the count equals the list size with nothing added.
        return items.size();
    }


    /**
     * The header holder gets no preference-based size, color or typeface; only regular rows are
     * styled.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public LinearLayout lyt_parent;
        public ImageView image;

        public ViewHolderHeader(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);


        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public HtmlTextView short_content;
        public TextView date;
        public TextView txtGrabNews;
        public ImageView image;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            txtGrabNews = (TextView) v.findViewById(R.id.txtGrabNews);
            short_content = (HtmlTextView) v.findViewById(R.id.short_content);
            date = (TextView) v.findViewById(R.id.date);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);

            // A nonzero stored size gives the title 2 sp more than the description. A stored color
            // other than black, which is also the default for a missing key, is applied to both
            // views.
            if (prefUserLoginData.getInt("TextSize", 0) != 0) {
                txtSize = prefUserLoginData.getInt("TextSize", 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
                short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
            }
            if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {

                title.setTextColor(prefUserLoginData.getInt("TextColor", 0));
                short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
            }
            title.setTypeface(typeface);
            short_content.setTypeface(typeface);

        }
    }

}
