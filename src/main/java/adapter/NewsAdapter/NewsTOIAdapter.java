/*
 * Binds a list of feed Items into a RecyclerView. The first position uses a header row layout, and
 * every later position uses a regular row that also shows an HTML excerpt. The constructor reads
 * the "UserLogInPref" preferences once to pick a typeface, and each regular row holder applies
 * that typeface, plus the stored text size and color, when it is created. onBindViewHolder trims
 * the publication date and uses Jsoup to take the first img src out of the HTML description as the
 * picture. It also wires a row tap to the listener set through setOnItemClickListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import belletia.quicknews.android.R;
import belletia.quicknews.android.beutopianmemebers;

import java.util.ArrayList;
import java.util.List;

import model.pojoTOI.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsTOIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType; onCreateViewHolder picks the row layout by
     * them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private List<Item> items = new ArrayList<>();
    /**
     * Default size in sp, overwritten by the stored "TextSize" whenever a regular holder is built
     * while that preference is non-zero.
     */
    int txtSize = 18;

    private Context ctx;
    private NewsTOIAdapter.OnItemClickListener mOnItemClickListener;
    private DisplayImageOptions options;
    /**
     * This initial instance is replaced by the application's loader in the constructor.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private int lastPosition = -1;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    beutopianmemebers application;

    private Typeface tf_1;

    /**
     * Receives row taps; both row kinds pass choice 0 and the adapter position captured when the
     * row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view, int choice);
    }

    /**
     * The listener can be replaced or cleared at any time; taps are ignored while it is null.
     */
    public void setOnItemClickListener(NewsTOIAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The application object behind the context must be a beutopianmemebers or the cast fails. The
     * typeface is created here, before any holder exists, because ViewHolder reads tf_1 in its own
     * constructor.
     */
    public NewsTOIAdapter(Context context, List<Item> items) {
        prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        this.items = items;
        ctx = context;
        application = (beutopianmemebers) ctx.getApplicationContext();
        options = getImageOptions();
        imageLoader = application.getImageLoader();

        /* Font Family */
        if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
            String fontName = "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf";
            tf_1 = Typeface.createFromAsset(ctx.getAssets(), fontName);
        } else {
            tf_1 = Typeface.createFromAsset(ctx.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }

    /**
     * Holds the first row's views; unlike ViewHolder it applies none of the stored font, size or
     * color settings.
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

    /**
     * Non-static so its constructor can read the adapter's preferences and typeface. Styling runs
     * once per holder, so a setting changed later only reaches holders created afterwards.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date;
        public ImageView image;
        public LinearLayout lyt_parent;
        public HtmlTextView short_content;
        public TextView txtGrabNews;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            txtGrabNews= (TextView) v.findViewById(R.id.txtGrabNews);
            short_content = (HtmlTextView) v.findViewById(R.id.short_content);
            date = (TextView) v.findViewById(R.id.date);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);

            // Zero means no size was stored, leaving the layout's size; otherwise the title is 2
            // sp larger, e.g. a stored 16 gives an 18 sp title and a 16 sp excerpt.
            if (prefUserLoginData.getInt("TextSize", 0) != 0) {
                txtSize = prefUserLoginData.getInt("TextSize", 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
                short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
            }
            // Black is the default, so a stored black and an absent value both leave the layout's
            // color untouched.
            if (prefUserLoginData.getInt("TextColor", Color.BLACK) != Color.BLACK) {
                title.setTextColor(prefUserLoginData.getInt("TextColor", 0));
                short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
            }

            /* Font Style */
            title.setTypeface(tf_1);
            short_content.setTypeface(tf_1);
        }
    }

    /**
     * Caches in memory and on disk, honours EXIF orientation, decodes as RGB_565 at 2 bytes per
     * pixel, and shows the gray placeholder while loading, for an empty URI and on failure.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two values getItemViewType produces.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_news_feed, parent, false);
            holder = new NewsTOIAdapter.ViewHolderHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_news_feed, parent, false);
            holder = new NewsTOIAdapter.ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class, not the position, picks the branch, so binding follows whatever
        // onCreateViewHolder built.
        if (holder instanceof NewsTOIAdapter.ViewHolderHeader) {
            final NewsTOIAdapter.ViewHolderHeader vHeader = (NewsTOIAdapter.ViewHolderHeader) holder;
            final Item item = items.get(position);
            vHeader.title.setText(item.getTitle());
            // Keeps the text before the first colon minus its last two characters, dropping the
            // digits just before it: "abc 09:15" becomes "abc ". A value without a colon is shown
            // unchanged.
            if (item.getPubDate().contains(":")) {
                String StrONlyDate = item.getPubDate().split(":")[0];
                String str = StrONlyDate.substring(0, StrONlyDate.length() - 2);
                vHeader.date.setText(str);
            } else {
                vHeader.date.setText(item.getPubDate());
            }
            // Placeholder picture used when the description is null or contains no img element.
            String image_url = "http://www.newsmedia.example/uploads/social_news/new4.png";
            if (item.getDescription() != null) {
                String html = item.getDescription();
                // The description is parsed as HTML only to find its first img tag, whose src
                // becomes the row picture.
                Document doc = Jsoup.parse(html);
                Element image = doc.select("img").first();

                if (image != null) {
                    String url = image.attr("src");
                    imageLoader.displayImage(url, vHeader.image, options);
                } else {
                    imageLoader.displayImage(image_url, vHeader.image, options);
                }
            } else {
                imageLoader.displayImage(image_url, vHeader.image, options);
            }
            // position is fixed when the row is bound, so the listener reports the position the
            // row held at its last bind.
            vHeader.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, view, 0);
                    }
                }
            });
        } else if (holder instanceof NewsTOIAdapter.ViewHolder) {
            final Item item = items.get(position);
            NewsTOIAdapter.ViewHolder vItem = (NewsTOIAdapter.ViewHolder) holder;
            vItem.title.setText(item.getTitle());
            // The source label is the same fixed text on every regular row.
            vItem.txtGrabNews.setText("TOI");

            /* Date */
            if (item.getPubDate().contains(":")) {
                String StrONlyDate = item.getPubDate().split(":")[0];
                String str = StrONlyDate.substring(0, StrONlyDate.length() - 2);
                vItem.date.setText(str);
            } else {
                vItem.date.setText(item.getPubDate());
            }

            /* Image */
            String image_url = "http://www.newsmedia.example/uploads/social_news/new4.png";

            if (item.getDescription() != null) {
                String html = item.getDescription();
                // An empty description makes no displayImage call here, so this branch sets no new
                // picture for the row.
                if (!html.equalsIgnoreCase("") && !html.equalsIgnoreCase(null)) {
                    Document doc = Jsoup.parse(html);
                    Element image = doc.select("img").first();

                    if (image != null) {
                        String url = image.attr("src");
                        imageLoader.displayImage(url, vItem.image, options);
                    } else {
                        imageLoader.displayImage(image_url, vItem.image, options);
                    }
                }

                // Cuts from the first "<a" up to the first "</a>", leaving "</a>" itself. For
                // example, "x<a href=u>more</a>y" becomes "x</a>y". Without an "<a" before the first
                // "</a>" the whole description is shown. replace removes every copy of the cut
                // text.
                if (item.getDescription().indexOf("<a") > -1 && item.getDescription().indexOf("<a") < item.getDescription().indexOf("</a>")) {
                    String s = item.getDescription();
                    int StartPOS = s.indexOf("<a");
                    int EndPOS = s.indexOf("</a>");
                    s = s.replace(s.substring(StartPOS, EndPOS), "");
                    vItem.short_content.setHtml(s);
                } else {
                    vItem.short_content.setHtml(item.getDescription());
                }
            } else {
                // A null description gets this fixed text together with the placeholder picture.
                vItem.short_content.setHtml("No Description.");
                imageLoader.displayImage(image_url, vItem.image, options);
            }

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

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, so the header shows items.get(0) and adapter positions
        // equal list indices with no offset.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // The header counts as one of the items, so an empty list shows no rows at all, not even a
        // header.
        return items.size();
    }
}
