/*
 * Loads a fixed RSS feed into a tab and shows it either as a RecyclerView list or, when the
 * "pagetype" preference is "single", as a ViewPager with a horizontal flip animation; apart from
 * the feed URL the code matches TOIbusiness. onCreateView wires both adapters to the one
 * NewsfeeedListTOI list. LoadNewsFeed fetches the XML in the background, then turns it into items
 * with XmlToJson and Gson and appends them on the main thread. It starts automatically once, on
 * the first visible hint, and otherwise only from the retry icon or the no-data dialog.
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

public class TOIcricket extends Fragment implements View.OnClickListener {


    RecyclerView recycleNewsFeed;
    /**
     * The one list behind both adapters; onPostExecute adds to it and then notifies whichever
     * adapter is on screen.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    /**
     * Only a placeholder; onCreateView assigns the real feed before any load can start, and the
     * background task reads it at that point.
     */
    public String API_URL = " ";
    /**
     * Guards against double navigation: false from the moment a detail screen is requested until
     * onResume runs again.
     */
    boolean IsStartNewActivity = true;
    public NewsTOIAdapter mNewsTOIAdapter;
    RelativeLayout relativeLoader, relativeNodataFound;
    public int pagecode = 0;
    ImageView imgRetry;
    SharedPreferences.Editor editorUserLoginData;
    SharedPreferences prefUserLoginData;
    ViewPager viewPager;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    /**
     * Holds the saved display mode; "single" in any letter case picks the pager, anything else
     * including the empty default picks the list.
     */
    String StrNewPageType = "";
    int position;


    /**
     * Options for Universal Image Loader: memory and disk caching, EXIF orientation, one gray
     * drawable for loading, empty and failed images, and RGB_565 decoding at two bytes per pixel.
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


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);
        FetchXMLId(view);
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/4719161.cms";
        // The display mode comes from the shared "UserLogInPref" file.
        // "pagetype" is read only here, so a change takes effect only when the view is recreated.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        // The adapter gets the list before it has any items; data shows up only after LoadNewsFeed
        // appends and calls notifyDataSetChanged.
        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);

        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, final int type) {
                if (IsStartNewActivity) {
                    if (NewsfeeedListTOI.size() > 0) {
                        // A -1 position is skipped, as are taps on an empty list or while a launch
                        // is already pending.
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListTOI.get(position);
                            // Requires the host activity to be MainActivity; the item's title,
                            // date, description and link are handed over with the "TOI" tag and
                            // the row's lyt_parent view.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                        }
                    }
                }
            }
        });
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);
        imgRetry.setOnClickListener(this);
        return view;
    }


    /**
     * Once true, setUserVisibleHint no longer triggers a load for this instance.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // The isVisible() check keeps this from touching the loader views when the hint arrives
        // before onCreateView has assigned them.
        if (this.isVisible() && isFragmentVisible_ && !_hasLoadedOnce) {
            if (Utils.isNetworkAvailable(getActivity())) {
                relativeLoader.setVisibility(View.VISIBLE);
                new LoadNewsFeed().execute();
            } else {
                Utils.showToastShort("No InternetConnection !", getActivity());
                relativeNodataFound.setVisibility(View.VISIBLE);
            }
            // Also set when offline, so the automatic attempt is never repeated; the user recovers
            // through the retry icon.
            _hasLoadedOnce = true;
        }
    }


    /**
     * Opens a dialog without a title, on a transparent background, that ignores outside taps.
     * Pressing its button loads again if online, or else shows a new copy of this dialog and
     * closes the current one, so the prompt keeps returning while offline. A failure while
     * building it is swallowed and nothing is shown.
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
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new LoadNewsFeed().execute();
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
        IsStartNewActivity = true;
    }

    /**
     * Binds the fields from the layout; the listeners and the load task all depend on them, so
     * this must run first.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Wired to imgRetry in onCreateView; with a connection it swaps the no-data panel for the
     * loader and reloads, without one it leaves the panel and shows the dialog.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            // Returned as null when the request fails, which makes s.toString() in onPostExecute
            // throw and land in the catch block.
            String responseString = null;

            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                responseString = restClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // XmlToJson mirrors the RSS element tree as JSON objects, so rss, channel and item
                // keys line up with what Gson needs for TOIpojo.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(jsonString, TOIpojo.class);
                // Appends rather than replaces; items from a previous load remain ahead of the new
                // ones.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());


                // Decides the visible view from the mode read in onCreateView, and notifies only
                // that view's adapter.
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
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);

                // Shows the panel only when no items exist: a failed retry after a good load of 15
                // items keeps size 15, so the panel is hidden and those items remain.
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
         * 2 dp in pixels, cut down by the int cast: density 3.0 gives 6, density 1.5 gives 3. The
         * outer fragment's getResources() is used, so it must be built while the fragment is
         * attached.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No extra offset on the first item; bottom spacing only after the last item
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // With one item, position 0 is also the last, and this check runs second, so that item
            // ends up with the bottom space; middle items keep zero offsets.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
