/*
 * Displays a science-and-technology RSS feed as either a scrolling list or a flip-style pager, and
 * fetches it once when the tab first becomes visible. LoadNewsFeed downloads the XML in the
 * background, converts it to JSON, maps it with Gson and appends the items to NewsfeeedList. Both
 * adapters wrap that same list, so after the download finishes only the adapter for the chosen
 * layout needs notifying. Offline attempts show a toast or a retry dialog, and the retry image
 * starts a new download.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsGSAdapter;
import adapter.NewsAdapter.NewsGSSinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import belletia.quicknews.android.ActivityNewsDetailsGujaratSamaschar;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojoGujaratiNews.GujaratiNewsPojo;
import model.pojoGujaratiNews.Item;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class GSScienceThec extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    ViewPager viewPager;
    /**
     * Shared by the list adapter, the pager adapter and the click handler, so a position from
     * either adapter indexes this list directly.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    /**
     * Read by LoadNewsFeed.doInBackground, so it must be set in onCreateView before any load
     * starts.
     */
    public String API_URL = "";
    /**
     * Blocks a second detail screen from opening while one is already starting; cleared by a click
     * and set again in onResume.
     */
    boolean IsStartNewActivity = true;
    int position;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Holds the saved layout choice; "single" selects the pager and any other value, including the
     * default empty string, selects the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);
        FetchXMLId(view);
        API_URL = "http://gujaratsamachar.com/index.php/rss/science-technology";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // The preference is read only here, so a layout change takes effect when the view is next
        // created.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Runs after the divider decoration and trims the first and last rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        /*Adapter multipage */
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // Checking the flag, a non-empty list and a valid position before get() keeps
                // quick repeated taps and a -1 position from causing an out-of-range read.
                if (IsStartNewActivity == true) {
                    if (NewsfeeedList.size() > 0) {
                        if (position != -1) {
                            // The flag is cleared before navigate so a second tap during the
                            // transition is ignored until onResume.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent),
                                    mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(),"Gujarat Samachar");
                        }
                    }
                }
            }
        });
        /*adapter singlepage */
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        // Gets the same list object as the list adapter, so one download fills both views.
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Stops the feed from reloading each time the tab is shown again; only the retry image or
     * dialog loads it again.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible is false before the view exists, so an early hint does nothing and the views
        // touched below are not yet needed.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !",getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even when offline, so returning to the tab will not retry by itself and the
                // user must use the retry image.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Shows a title-less, transparent dialog that a touch outside will not close; any exception
     * while building it is swallowed.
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
                        // Still offline, so a fresh dialog opens before this one is dismissed, and
                        // the user keeps seeing a retry prompt.
                        ShowNodatFoundDialog();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e1) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the detail screen lets taps open items again.
        IsStartNewActivity = true;
    }

    /* spacing for the first and last list items */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converts 2dp to pixels for the current screen; at a density of 3.0 this gives 6 px.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first row gets no top or bottom offset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // Checked second, so with one item (position 0 equals count minus 1) the last-row rule
            // wins and its bottom becomes space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    /* loads the RSS feed and fills the list */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays null if the request throws, and onPostExecute then handles that null.
            String responseString = null;
            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                responseString = restClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();

            } //end catch

            return responseString;
        } //end doInBackground(String... urls)

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response makes s.toString() throw, so control goes to the catch block,
                // which hides the loader and shows the empty view if nothing has loaded yet.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                // GSON
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                // Follows rss, then channel, then item; a missing level throws and lands in the
                // catch block. The items are appended, so a second successful load adds to the
                // rows already present.
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // The comparison ignores case, so "Single" also selects the pager; the other view
                // is hidden so only one shows.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsGSSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGSAdapter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);
                // An empty list after parsing shows the empty view instead of a blank screen.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Same outcome as the success path for the loader and empty view, so a failed
                // parse never leaves the spinner running.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Binds the views from the inflated layout; the other methods assume these fields are set.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View v) {
        // Hides the empty view before showing the loader so the two do not overlap; offline, the
        // retry dialog opens instead.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

}
