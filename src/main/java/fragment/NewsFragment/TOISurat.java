/*
 * Shows a city news RSS feed either as a vertical list or as flip-animated swipe pages, picked by
 * a saved "pagetype" preference. onCreateView wires both adapters to one shared item list. Loading
 * starts from setUserVisibleHint once the view is visible, or from the retry icon or the no-data
 * dialog. LoadNewsFeed fetches the feed on a background thread, converts the XML to JSON, maps it
 * with Gson and appends the items to the shared list. It then notifies whichever adapter is shown,
 * and the loader and no-data layouts follow that outcome.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsTOIAdapter;
import adapter.NewsAdapter.NewsTOISinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eftimoff.viewpagertransformers.FlipHorizontalTransformer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import belletia.quicknews.android.ActivityNewsDetails;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojoTOI.Item;
import model.pojoTOI.TOIpojo;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class TOISurat extends Fragment implements View.OnClickListener {


    /**
     * Universal Image Loader options: images are cached in memory and on disk and EXIF orientation
     * is applied. One gray placeholder covers loading, an empty URI and failure. RGB_565 decodes
     * at 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory.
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


    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    ViewPager viewPager;
    public NewsTOIAdapter mNewsTOIAdapter;
    RelativeLayout relativeLoader, relativeNodataFound;
    /**
     * Both adapters are built on this one list, so a load fills it in place and only has to notify
     * the adapter being shown.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    /**
     * Overwritten in onCreateView; every load starts after the view exists, so requests use the
     * feed set there.
     */
    public String API_URL = " ";
    int position;
    /**
     * Cleared on the first item tap and set again in onResume, so repeated taps made before the
     * details screen covers this one open it only once.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Holds the saved preference; "single" in any letter case picks the pager, and anything else,
     * including the empty default, picks the list.
     */
    String StrNewPageType = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);
        FetchXMLId(view);
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/3942660.cms";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read once per view creation, so a changed preference takes effect only when the view is
        // rebuilt.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider, so rows get both the divider and this spacing rule.
        recycleNewsFeed.addItemDecoration(new TOISurat.SpacesItemDecoration());
        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // Ignores taps while a details screen is already being opened, while the list is
                // empty, or with position -1, which would make get() throw.
                if (IsStartNewActivity && NewsfeeedListTOI.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListTOI.get(position);
                    // The cast requires the host activity to be MainActivity; the tapped item's
                    // title, date, description and link travel with the "TOI" source tag.
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                }
            }
        });
        // Shares the same list with the RecyclerView adapter, so either view shows the same items.
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Limits the visibility-triggered load to once per fragment instance; later loads come only
     * from the retry paths.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is false until the view is attached and shown, so a hint that arrives
        // earlier does nothing and leaves the flag unset.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new TOISurat.LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even when offline, so after that only the no-data layout's retry icon can
                // start a load.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Builds a title-less dialog with a transparent background that stays open on outside taps;
     * any exception while building or showing it is swallowed and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With network the feed reloads; without it a new dialog opens, and this one
                    // is dismissed in both cases, so only one stays on screen.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new TOISurat.LoadNewsFeed().execute();

                    } else {
                        ShowNodatFoundDialog();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables item taps when returning from the details screen.
        IsStartNewActivity = true;
    }

    /**
     * Caches the layout's views in fields that every other method uses, so it must run before any
     * of them.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View view) {
        // Hides the no-data layout first so only the loader shows while the request runs.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new TOISurat.LoadNewsFeed().execute();

        } else {

            ShowNodatFoundDialog();
        }
    }

    /**
     * Runs the request on a background thread and hands the body to onPostExecute on the main
     * thread, where the views and the shared list are touched.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; onPostExecute then fails at result.toString() and
            // takes its catch path.
            String response = null;
            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                response = restClient.getResponse();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Converts the feed XML to JSON so Gson can map it; TOIpojo expects the rss,
                // channel and item nesting.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonstr = xmlToJson.toString().trim();
                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(jsonstr, TOIpojo.class);
                // Appends after any items already in the list from an earlier load.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                // Only the chosen view is made visible and notified; the other is hidden.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsTOISinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsTOIAdapter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);
                // A feed with no items still succeeds but leaves the no-data layout showing.
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Reached for a null response, malformed XML or a missing rss, channel or item.
                // The loader is hidden, and no-data ends up visible only when the list is empty:
                // with 20 items from an earlier load it is set visible, then hidden again, so the
                // old items stay on screen.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }


    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converts 2dp to pixels using the display density, for example 6 px at density 3.0;
         * getResources() needs the fragment attached, which holds because the decoration is
         * created in onCreateView.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first row gets no extra space above or below.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            // The last row gets space below it; with a single item, that row is both first and
            // last, and this later check wins, so it still gets the bottom space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
