/*
 * Binds a list of news items into a RecyclerView where position 0 is a header card and every other
 * position is an ordinary news row. getItemViewType chooses the header or row type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills title, date, summary
 * and image from each item. The constructor loads the typeface and image options once; row holders
 * read the text size and colour preferences when they are created. Taps on either card type are
 * forwarded to a listener registered through setOnItemClickListener.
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

import model.pojo.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsGrabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private List<Item> items = new ArrayList<>();

    /**
     * Shared by all row holders: each one created with a non-zero stored "TextSize" overwrites it.
     */
    int txtSize = 18;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    beutopianmemebers application;
    private Typeface typeface;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Highest position already animated by setAnimation; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    private OnItemClickListener mOnItemClickListener;
    private Context ctx;

    public interface OnItemClickListener {
        /**
         * choice is always passed as 0 by this adapter.
         */
        public void onItemClick(int position, View view, int choice);
    }

    /**
     * The listener is optional; taps are ignored while it is null.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public NewsGrabAdapter(Context context, List<Item> items) {

        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        this.items = items;
        ctx = context;
        application = (beutopianmemebers) ctx.getApplicationContext();
        options = getImageOptions();
        // Replaces the field's default singleton loader with the application's loader and its
        // configuration.
        imageLoader = application.getImageLoader();

        // A stored style name such as "Roboto" loads "fonts/Roboto.ttf" from assets; an empty name
        // uses the bundled default font.
        if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
            String fontPath = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
            typeface = Typeface.createFromAsset(ctx.getAssets(), fontPath);
        } else {
            typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }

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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holds null only for a view type other than the two that getItemViewType produces.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_news_feed, parent, false);
            holder = new ViewHolderHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_news_feed, parent, false);
            holder = new ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader vHeader = (ViewHolderHeader) holder;
            Item headerItem = items.get(position);
            vHeader.title.setText(headerItem.getTitle());
            // A timestamp is cut before its first colon and then loses two more characters,
            // removing the hour along with the time: "abc 10:30" becomes "abc 10", then "abc ". A
            // date without a colon is shown unchanged.
            if (headerItem.getPubDate().contains(":")) {
                String StrONlyDate = headerItem.getPubDate().split(":")[0];

                String str = StrONlyDate.substring(0, StrONlyDate.length() - 2);
                vHeader.date.setText(str);

            } else {
                vHeader.date.setText(headerItem.getPubDate());
            }

            // The header image is the first <img> src in the description; without one a fixed
            // fallback URL is loaded.
            String html = headerItem.getDescription();
            org.jsoup.nodes.Document doc = Jsoup.parse(html);
            Element image = doc.select("img").first();
            if (image != null) {
                String url = image.attr("src");
                imageLoader.displayImage(url, vHeader.image, options);
            } else {
                imageLoader.displayImage("http://www.newsapp.example/uploads/social_news/new2.png", vHeader.image, options);
            }

            vHeader.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (mOnItemClickListener != null) {
                        // The position captured at bind time is passed on, and choice is always 0.
                        mOnItemClickListener.onItemClick(position, view, 0);
                    }
                }
            });

        } else if (holder instanceof ViewHolder) {

            Item item = items.get(position);
            ViewHolder vItem = (ViewHolder) holder;
            vItem.title.setText(item.getTitle());
            // Rows show the item's creator field as the source label; the header layout has no
            // such field.
            vItem.txtGrabNews.setText(item.getDcCreator());

            // When the description has paragraphs, only their plain text is kept, re-wrapped as
            // one <p> per paragraph; inline markup such as images and links is dropped. Paragraphs
            // whose text is a single non-breaking space are then removed.
            if (item.getDescription().contains("</p>")) {
                org.jsoup.nodes.Document doc = Jsoup.parse(item.getDescription());
                Elements p = doc.getElementsByTag("p");
                String pConcatenated = "";
                for (Element x : p) {
                    pConcatenated += "<p>" + x.text() + "</p>";
                }
                String out = pConcatenated.replaceAll("<p>\u00a0</p>", "");
                vItem.short_content.setHtml(out.trim());
            } else {
                vItem.short_content.setHtml(item.getDescription());
            }
            if (item.getPubDate().contains(":")) {
                String StrONlyDate = item.getPubDate().split(":")[0];
                String str = StrONlyDate.substring(0, StrONlyDate.length() - 2);
                vItem.date.setText(str);
            } else {
                vItem.date.setText(item.getPubDate());
            }
            String html = item.getDescription();
            // The row image is the first <img> src in the description, with a fixed fallback URL
            // when none is found.
            if (!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {
                org.jsoup.nodes.Document doc = Jsoup.parse(html);
                Element image = doc.select("img").first();
                if (image != null) {
                    String url = image.attr("src");
                    imageLoader.displayImage(url, vItem.image, options);
                } else {
                    imageLoader.displayImage("http://www.newsapp.example/uploads/social_news/new2.png", vItem.image, options);
                }
            }
            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (mOnItemClickListener != null) {
                        // Forwards the tap with the bound position and a choice of 0, as for the
                        // header card.
                        mOnItemClickListener.onItemClick(position, view, 0);
                    }
                }
            });
        }
    }

    /**
     * Slides in a view only the first time its position is seen while scrolling down; positions at
     * or below lastPosition are not animated again.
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
        // Only position 0 is a header, so the first item is always drawn with the header layout.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Returns the item at the given position, with no separate offset for the header, which is
     * itself the first item.
     */
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, not static, so each holder reads the adapter's preferences, typeface and txtSize
     * field directly. Style is applied once, when the holder is created, so holders that are later
     * recycled keep it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, txtGrabNews;
        public HtmlTextView short_content;
        public TextView date;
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

            // A stored size of 0 keeps the layout's sizes; otherwise the title is two sp larger
            // than the body, e.g. 14 gives 16 and 14.
            if (prefUserLoginData.getInt("TextSize", 0) != 0) {
                txtSize = prefUserLoginData.getInt("TextSize", 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
                short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
            }

            // Colour is changed only when the stored value is not black, so the default leaves
            // layout colours untouched.
            if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
                title.setTextColor(prefUserLoginData.getInt("TextColor", 0));
                short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
            }

            title.setTypeface(typeface);
            short_content.setTypeface(typeface);
        }
    }

    /**
     * The header card has title, date and image but no summary or source label, and no preference
     * styling is applied to it.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView image;
        public LinearLayout lyt_parent;

        public ViewHolderHeader(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }
    }
}
