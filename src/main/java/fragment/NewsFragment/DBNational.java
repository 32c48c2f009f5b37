/*
 * Shows one RSS news feed in a tab, either as a scrolling list or as a flip-animated pager,
 * depending on a stored display preference. onCreateView wires both adapters to the same headline
 * list. The first time the tab becomes visible, setUserVisibleHint starts LoadNewsFeed. That task
 * downloads the feed off the main thread, converts the XML to JSON, maps it with Gson, appends the
 * headlines and notifies the adapter of the visible view. The retry image and the retry dialog
 * start the same task again, and the loader and no-data panels are toggled around each load.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsDBAdapter;
import adapter.NewsAdapter.NewsDBSinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import belletia.quicknews.android.ActivityNewsDetailsGujaratiDivyaBhsakar;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojoGujaratiNews.DivyaBhaskarPojo;
import model.pojoGujaratiNews.NewsHeadline;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class DBNational extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;
    RelativeLayout relativeLoader, relativeNodataFound;
    ViewPager viewPager;
    /**
     * The one list both adapters hold. LoadNewsFeed appends to it and never clears it, so each
     * successful load adds its parsed headlines after those already present.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    ImageView imgRetry;
    int position;
    /**
     * Set in onCreateView before any load can start, and read by LoadNewsFeed on its background
     * thread.
     */
    public String API_URL = "";
    /**
     * Cleared when a tap opens a details screen and set again in onResume. Further taps are
     * ignored until the fragment resumes, so a quick double tap cannot open two screens.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Read once in onCreateView. "single", in any letter case, selects the pager; any other value,
     * including the empty default, selects the list.
     */
    String StrNewPageType = "";
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);
        FetchXMLId(view);
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        API_URL = "http://www.divyabhaskar.co.in/rss-feed/2419/";
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        // Both adapters get the same list instance, so one addAll feeds whichever view is later
        // shown.
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view, int which) {
                // A position of -1 is ignored, as are taps on an empty list or taps made while
                // IsStartNewActivity is false.
                if (IsStartNewActivity && NewsfeeeDBdList.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    NewsHeadline mItem = NewsfeeeDBdList.get(position);
                    ActivityNewsDetailsGujaratiDivyaBhsakar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent),
                            mItem.getTitle(),
                            mItem.getPubDate(),
                            mItem.getShortDescription(),
                            mItem.getDescription(),
                            "Divya Bhaskar");
                }
            }
        });
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Set after the first load attempt on becoming visible, whether a download started or no
     * network was found. Later hints do not reload; only the retry controls do.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() needs the fragment added and its view shown. A hint that arrives before the
        // view exists does nothing and leaves _hasLoadedOnce false, so a later hint can still
        // load.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {

                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Any exception while building or showing the dialog is swallowed, and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes();
            // Outside touches do not close it, so only the retry button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new LoadNewsFeed().execute();
                    } else {

                        // Still offline: a fresh dialog opens before this one is dismissed below,
                        // so one stays on screen.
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
     * Must run first in onCreateView, because every later setup step uses these views.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            // The no-data panel is hidden here before loading; the dialog retry path leaves it to
            // onPostExecute.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    /**
     * The first row gets no vertical offset and the last row gets a 2 dp bottom gap. Other rows
     * keep the offsets RecyclerView passes in.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Density-scaled: at density 2.0, 2 dp becomes 4 px. The int cast drops any fraction.
            this.space = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            // Checked after the first-row case, so with a single row this case wins and that row
            // still gets the bottom gap.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; onPostExecute then fails inside its try block and
            // takes the catch path.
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
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            try {
                // A null response, malformed XML or a feed without the expected headline structure
                // throws somewhere in these lines and lands in the catch block.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                DivyaBhaskarPojo mDivyaBhaskarPojo= gson.fromJson(jsonString, DivyaBhaskarPojo.class);
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());
                // Only the adapter of the shown view is notified; the hidden one shares the list.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsDBSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsDBAdapter.notifyDataSetChanged();
                }
                relativeLoader.setVisibility(View.GONE);

                // Tests the whole list, not just this load, so an empty feed after earlier items
                // leaves those items visible.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);

                } else {
                    relativeNodataFound.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                relativeLoader.setVisibility(View.GONE);
                // On failure the no-data panel depends only on items loaded earlier.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);

                } else {
                    relativeNodataFound.setVisibility(View.GONE);

                }

            }
        }
    }
}
