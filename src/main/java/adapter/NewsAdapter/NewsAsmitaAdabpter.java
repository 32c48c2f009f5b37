/*
 * Binds a list of feed items into a RecyclerView in which position 0 uses a header row and every
 * other position uses a news row. Each row shows the title, a shortened publication date and a
 * picture taken from the first img tag in the item's encoded HTML, loaded asynchronously through
 * the application's image loader. Font, text size and colour come from the "UserLogInPref"
 * preferences. The font is loaded once in the constructor and applied, with size and colour, when
 * each news row holder is created. Row taps go to a single registered listener.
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

import model.pojoAsmita.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsAsmitaAdabpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type code returned by getItemViewType; its value 0 also serves as the header position
	 * in isPositionHeader.
	 */
	private static final int TYPE_HEADER = 0;
	SharedPreferences prefUserLoginData;
	SharedPreferences.Editor editorUserLoginData;
	private static final int TYPE_ITEM = 1;
	private List<Item> items = new ArrayList<>();
	private OnItemClickListener mOnItemClickListener;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Context ctx;
	/**
	 * Default size in sp, overwritten by each news holder that finds a non-zero stored TextSize.
	 */
	int txtSize = 18;
	/**
	 * Font shared by every news row, chosen once when the adapter is built.
	 */
	private Typeface tf_1;
	private int lastPosition = -1;

	beutopianmemebers application;

	/**
	 * Receives row taps; position is the adapter position captured when the row was bound, and
	 * this adapter always passes 0 as choice.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position, View v, int choice);
	}

	/**
	 * Keeps the caller's list by reference rather than copying it; the application object behind
	 * the context must be a beutopianmemebers, or the cast throws.
	 */
	public NewsAsmitaAdabpter(Context context, List<Item> items) {
		prefUserLoginData = context.getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
		editorUserLoginData = prefUserLoginData.edit();
		this.items = items;
		ctx = context;
		application = (beutopianmemebers) ctx.getApplicationContext();
		options = getImageOptions();
		// Replaces the ImageLoader.getInstance() value set at the field with the application's own
		// loader.
		imageLoader = application.getImageLoader();
		// An empty or missing TextStyle falls back to the bundled MavenPro font; otherwise
		// fonts/<TextStyle>.ttf must exist in the assets, because createFromAsset fails on a
		// missing file.
		if (!prefUserLoginData.getString("TextStyle", "").equalsIgnoreCase("")) {
			tf_1 = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + prefUserLoginData.getString("TextStyle", "") + ".ttf");
		} else {
			tf_1 = Typeface.createFromAsset(ctx.getAssets(), "fonts/MavenPro-Regular.ttf");
		}
	}
	public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
		this.mOnItemClickListener = mItemClickListener;
	}
	/**
	 * Caches in memory and on disk and honours EXIF orientation. The same grey placeholder shows
	 * while loading, for an empty URI and on failure. RGB_565 uses two bytes per pixel instead of
	 * four for ARGB_8888.
	 */
	public DisplayImageOptions getImageOptions() {

		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.drawable.default_gray_image)
				.showImageForEmptyUri(R.drawable.default_gray_image)
				.showImageOnFail(R.drawable.default_gray_image)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return imageOptions;
	}
	/**
	 * Any viewType other than the two codes returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ViewHolderHeader) {

			final Item item = items.get(position);
			ViewHolderHeader vHeader = (ViewHolderHeader) holder;
			vHeader.title.setText(item.getTitle());
			// Keeps the text before the first colon minus its last two characters, which drops the
			// hour: "Mon 10:30:00" splits to "Mon 10" and becomes "Mon ". At least two characters
			// must come before the first colon; a date without a colon is shown unchanged.
			if (item.getPubDate().contains(":")) {
				String StrONlyDate = item.getPubDate().split(":")[0];

				String str=StrONlyDate.substring(0, StrONlyDate.length()-2);
				vHeader.date.setText(str);
			} else {
				vHeader.date.setText(item.getPubDate());
			}
			String html = item.getContentEncoded();
			// Null content is parsed as an empty document, so the header still reaches the
			// fallback image instead of skipping the image load.
			Document doc = Jsoup.parse(html == null ? "" : html);
			// The header picture is the src of the first img tag in the content; with no img tag or
			// no content a fixed fallback image is loaded instead.
			Element image = doc.select("img").first();
			if (image != null) {
				String url = image.attr("src");
				imageLoader.displayImage(url, vHeader.image, options);
			} else {
				imageLoader.displayImage("http://www.sample-news.example/uploads/social_news/new2.png", vHeader.image, options);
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
			ViewHolder vItem = (ViewHolder) holder;
			vItem.title.setText(item.getTitle());
			vItem.txtGrabNews.setText(item.getDcCreator());
			if(item.getPubDate().contains(":"))
			{
				String StrONlyDate = item.getPubDate().split(":")[0];

				String str=StrONlyDate.substring(0, StrONlyDate.length()-2);
				vItem.date.setText(str);
			}
			else
			{
				vItem.date.setText(item.getPubDate());
			}
			String html = item.getContentEncoded();
			// Null or empty content leaves the summary text and image of the row as they were.
			if(html != null && !html.equalsIgnoreCase("")) {
				Document doc = Jsoup.parse(html);
				Element image = doc.select("img").first();
				// When the content has an image, its alt text stands in for the summary; only
				// content without an image is rendered as full HTML.
				if (image != null) {
					String url = image.attr("src");
					vItem.short_content.setHtml(image.attr("alt"));
					imageLoader.displayImage(url, vItem.image, options);
				} else {
					vItem.short_content.setHtml(html);
				}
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

	private void setAnimation(View viewToAnimate, int position) {
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_bottom);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	/**
	 * Only position 0 is a header, because isPositionHeader compares the position with
	 * TYPE_HEADER's value 0, so items.get(0) feeds the header row.
	 */
	@Override
	public int getItemViewType(int position) {
		return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}
	private boolean isPositionHeader(int position) {
		return position == TYPE_HEADER;
	}

	// getting item on position
	public Item getItem(int position) {
		return items.get(position);
	}
	/**
	 * Header rows get none of the stored size, colour or font settings.
	 */
	class ViewHolderHeader extends RecyclerView.ViewHolder {
		public TextView title, date;
		public ImageView image;
		public LinearLayout lyt_parent;

		public ViewHolderHeader(View v) {
			super(v);
			title = (TextView) v.findViewById(android.support.design.R.id.title);
			date = (TextView) v.findViewById(R.id.date);
			image = (ImageView) v.findViewById(android.support.design.R.id.image);
			lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
		}
	}
	/**
	 * Inner, non-static holder, so it can read the adapter's preferences and font. Settings are
	 * applied only in this constructor, never on bind, so a changed preference reaches only
	 * holders created afterwards.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView title, date, txtGrabNews;
		public HtmlTextView short_content;

		public ImageView image;
		public LinearLayout lyt_parent;

		public ViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(android.support.design.R.id.title);
			txtGrabNews = (TextView) v.findViewById(R.id.txtGrabNews);
			short_content = (HtmlTextView) v.findViewById(R.id.short_content);
			date = (TextView) v.findViewById(R.id.date);
			image = (ImageView) v.findViewById(android.support.design.R.id.image);
			lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);

			// A stored TextSize of 16 gives an 18 sp title and 16 sp content; 0 or a missing key
			// keeps the layout's sizes.
			if(prefUserLoginData.getInt("TextSize", 0)!=0) {

				txtSize = prefUserLoginData.getInt("TextSize", 0);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 2);
				short_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
			}
			// A missing key reads as Color.BLACK and is skipped, so the reads with default 0 run
			// only when the key exists; a stored black also keeps the layout's colours.
			if(prefUserLoginData.getInt("TextColor", Color.BLACK)!=Color.BLACK) {

				title.setTextColor( prefUserLoginData.getInt("TextColor", 0));
				short_content.setTextColor(prefUserLoginData.getInt("TextColor", 0));
			}
			title.setTypeface(tf_1);
			short_content.setTypeface(tf_1);
		}
	}
	@Override
	public int getItemCount() {
		return items.size();
	}



}
