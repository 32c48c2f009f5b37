/*
 * Shows news headlines as RecyclerView rows, each with a title and an HTML description, styled
 * from the "UserLogInPref" preferences. The constructor reads those preferences once to pick a
 * font asset. Each new ViewHolder reads the text size and color from the same preferences when it
 * is built, so a style change only shows on rows created afterwards. Binding fills the row from
 * the list item at that position and forwards row taps to the registered listener.
 */
package adapter.NewsAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import belletia.quicknews.android.R;

import java.util.ArrayList;
import java.util.List;

import model.pojoGujaratiNews.NewsHeadline;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsDBAdapter extends RecyclerView.Adapter<NewsDBAdapter.ViewHolder> {
    /**
     * Set through setOnItemClickListener; while it is null, row taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<NewsHeadline> items = new ArrayList<>();
    /**
     * Default size in sp, overwritten by a holder that finds a nonzero stored "TextSize". The
     * title always gets 2 sp more, so a stored 16 gives an 18 sp title over a 16 sp description.
     */
    int txtSize = 18;

    private Context ctx;
    private int lastPosition = -1;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    private Typeface typeface;

    public interface OnItemClickListener {
        /**
         * This adapter passes the bound position, the tapped row view and a value that is always
         * 0.
         */
        void onItemClick(int position, View view, int value);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public NewsDBAdapter(Context ctx, List<NewsHeadline> items) {
        // Going through the application context means the preferences are not tied to the calling
        // activity.
        prefUserLoginData = ctx.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        this.ctx = ctx;
        this.items = items;

        // A missing or empty "TextStyle" falls back to the bundled MavenPro font. Any other value
        // becomes an asset path, so "Bold" becomes "fonts/Bold.ttf", and createFromAsset fails if
        // no such asset exists.
        if (!prefUserLoginData.getString("TextStyle","").equalsIgnoreCase("") ){
            String s = "fonts/"+prefUserLoginData.getString("TextStyle","") + ".ttf";
            typeface = Typeface.createFromAsset(ctx.getAssets(), s);
        }else {

            typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/MavenPro-Regular.ttf");
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news_divya_bhaskar, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Marking the holder non-recyclable keeps the RecyclerView from handing it to another
        // position once it scrolls off screen.
        holder.setIsRecyclable(false);
        final NewsHeadline p = items.get(position);
        holder.title.setText(p.getTitle());
        // setHtml renders the description's markup instead of showing raw tags.
        holder.short_content.setHtml(p.getDescription());

        holder.date.setVisibility(View.GONE);

        // The click passes the position captured at bind time; it is not looked up again when the
        // tap happens.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, view, 0);
                }
            }
        });
    }


    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the headline, if the list is
        // reordered.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView txtGrabNews;
        public HtmlTextView short_content;
        public TextView date;
        public LinearLayout lyt_parent;

        /**
         * The styling below depends on prefUserLoginData and typeface, which the constructor sets
         * before any holder can be created. It also writes the shared txtSize field.
         */
        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            txtGrabNews = (TextView) v.findViewById(R.id.txtGrabNews);
            short_content = (HtmlTextView) v.findViewById(R.id.short_content);
            date = (TextView) v.findViewById(R.id.date);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);


            if(prefUserLoginData.getInt("TextSize",0)!= 0) {
                txtSize = prefUserLoginData.getInt("TextSize",0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
                short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,  txtSize);
            }
            // Black, also read when the key is absent, is left to the layout. Any other stored value is
            // applied to both views.
            if (prefUserLoginData.getInt("TextColor", Color.BLACK)!= Color.BLACK){

                title.setTextColor(prefUserLoginData.getInt("TextColor",0));
                short_content.setTextColor(prefUserLoginData.getInt("TextColor",0));
            }
            title.setTypeface(typeface);
            short_content.setTypeface(typeface);
        }

    }

}
