/*
 * Shows a news headline feed fetched as XML, either as a vertical list or as a flipping pager of
 * single pages, chosen by the stored "pagetype" preference. Both adapters read one shared list.
 * LoadNewsFeed fills that list on the first visible load or on a retry by fetching the XML off the
 * main thread, converting it to JSON and mapping it with Gson. The loader and no-data panels are
 * switched around each fetch. A row tap opens the detail screen once, and taps are allowed again
 * in onResume.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsDBAdapter;
import adapter.NewsAdapter.NewsDBSinglePageAdapter;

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
import android.view.WindowManager;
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

/**
 * Retry taps on imgRetry come to onClick through this listener interface.
 */
public class DBAjab extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    ViewPager viewPager;
    int position;
    /**
     * Cleared by the first accepted row tap and set again in onResume, so repeated taps before the
     * detail screen appears are ignored.
     */
    boolean IsStartNewActivity = true;

    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;


    SharedPreferences.Editor editorUserLoginData;
    SharedPreferences prefUserLoginData;

    public int pagecode = 0;
    /**
     * Shared by reference with both adapters and only ever appended to, so the adapters see new
     * items after notifyDataSetChanged.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    public String API_URL = "";

    RelativeLayout relativeLoader, relativeNodataFound;
    /**
     * "single", in any letter case, means the pager view. Every other value, the empty default
     * included, means the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);
        // Assigns every view field, so it has to run before the setup below.
        FetchXMLId(view);
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read once, so a later preference change needs the view to be recreated.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");


        API_URL = "http://www.divyabhaskar.co.in/rss-feed/5279/";
        //Selecting the LinearLayoutManager for RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager); //Setting the manager to RecyclerView
        recycleNewsFeed.setHasFixedSize(true); //Fixing the size of Recycler View
        //Adding the decorator line in recycler view to differentiate the layout
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Created after attach, because the decoration reads display metrics through
        // getResources().
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // A tap is ignored while the flag is down, while the list is empty, or for
                // position -1, which RecyclerView reports for an unbound row.
                if (IsStartNewActivity) {
                    if (NewsfeeeDBdList.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            NewsHeadline mItem = NewsfeeeDBdList.get(position);
                            // Needs a MainActivity host for the cast. It passes the row's
                            // lyt_parent view, the headline's title, date, short description and
                            // description, and a fixed source label.
                            ActivityNewsDetailsGujaratiDivyaBhsakar.navigate(((MainActivity) getActivity()), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");
                        }
                    }
                }
            }
        });


        // Uses the same list as the row adapter, so one fetch serves both views.
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);

        return view;
    }


    /**
     * Prevents the visibility callback from fetching more than once.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // Fetches only when the fragment is shown, the hint is true and no earlier attempt was
        // made. Before the view exists, isVisible() is false, so nothing runs.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new DBAjab.LoadNewsFeed().execute();

                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even on the offline branch, so later visibility changes never retry. The
                // retry image and the dialog handle that.
                _hasLoadedOnce = true;
            }

        }
    }


    private void ShowNodatFoundDialog() {
        // Failures, such as having no attached activity, are caught silently and no dialog is
        // shown.
        try {

            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When still offline, a fresh dialog opens before this one closes, which keeps
                    // the user in the retry loop.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new DBAjab.LoadNewsFeed().execute();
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
        // Lets row taps open the detail screen again after returning to this fragment.
        IsStartNewActivity = true;
    }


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
            // Hides the no-data panel and shows the loader, then fetches again. Results are
            // appended to any items already held.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new DBAjab.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }


    /**
     * AsyncTask keeps the network call on a worker thread and delivers the result to onPostExecute
     * on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                response = restClient.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the request threw, which the parsing step then turns into the catch path.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // A null response makes this throw, so a failed request goes straight to the
                // catch.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(jsonString, DivyaBhaskarPojo.class);

                // Reads the headline array under its container node. Any missing level throws into
                // the catch, and a successful parse appends rather than replaces.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());

                // Only the adapter of the view being shown is notified.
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

                // An empty but valid feed shows the no-data panel.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                // On any parse or network failure, hides the loader and keeps previously loaded
                // items visible. The no-data panel appears only if the list is empty.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * An inner class so that it can reach the fragment's getResources().
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2 dp converted to pixels and truncated. For example, density 3.0 gives 6 px.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The first row gets zero offsets and the last row gets a bottom gap of space. With a
            // single item, the last-row check runs second and wins, leaving bottom = space.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }

        }
    }
}
