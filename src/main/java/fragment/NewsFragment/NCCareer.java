/*
 * Shows one RSS news feed as a tab, either as a vertical list or as a flipping pager of single
 * pages, chosen by the stored "pagetype" preference. onCreateView wires the views and both
 * adapters to one shared item list. The feed loads only when the tab first becomes visible, or
 * later through the retry image or the retry dialog. LoadNewsFeed fetches the XML off the main
 * thread, converts it to JSON, parses it with Gson and appends the items to the shared list before
 * refreshing whichever view is shown. Tapping a list row opens the detail screen, and further taps
 * are ignored until the fragment resumes.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsCrabSinglePageAdapter;
import adapter.NewsAdapter.NewsGrabAdapter;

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

import belletia.quicknews.android.ActivityNewsDetailsNewsCrab;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojo.Item;
import model.pojo.NewsfeeedData;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class NCCareer extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    public NewsGrabAdapter mNewsGrabAdapter;
    /**
     * One backing list is handed to both the list adapter and the pager adapter, so items appended
     * after a load reach both without copying.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    /**
     * Feed address used by LoadNewsFeed; onCreateView sets it, so it must run before any load
     * starts.
     */
    public String API_URL = " ";
    ViewPager viewPager;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    /**
     * The first accepted row tap clears this flag and onResume sets it again, so repeated taps
     * before the detail screen appears open only one screen.
     */
    boolean IsStartNewActivity = true;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;
    /**
     * Layout mode read from preferences on each view creation; "single" in any letter case selects
     * the pager, and anything else, including the empty default, selects the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);
        API_URL = "http://www.newscrab.com/news/career/feed/";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        /*.........creating an adapter and setting it to recycler view ............*/
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);

        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // A position of -1 or an empty list means there is no row to read, so the tap is
                // dropped.
                if (IsStartNewActivity && NewsfeeedListNC.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListNC.get(position);
                    // The cast requires the host activity to be MainActivity; the row's lyt_parent
                    // view and the item's fields go to the detail screen.
                    ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent),
                            mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());

                }
            }
        });

        // Built on the same list as the list adapter and shown only when the page type is
        // "single".
        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        // Taps on the retry image go to onClick below.
        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Set after the first visible-load attempt, whether or not a request started, so later
     * visibility changes do not reload; retries go through onClick or the dialog instead.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is false until the fragment's view is attached and shown, so calls that
        // arrive before onCreateView do nothing and leave the flag unset for a later call.
        if (this.isVisible() && isFragmentVisible_ && !_hasLoadedOnce) {
            //load the feed the first time the tab becomes visible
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

    /**
     * Opens a dialog that an outside touch cannot close, whose OK text retries the load; if the
     * network is still down it opens a fresh dialog before dismissing the current one. Any
     * exception while building the dialog is swallowed and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            // Setting dialogview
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
        // Re-enables row taps once the user returns from the detail screen.
        IsStartNewActivity = true;
    }

    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /*............set Item decoration for recyclerview.................*/
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Converts 2 dp to pixels for the current screen; at density 3.0 that is 6 px, and the
            // int cast truncates any fraction.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The first row gets no vertical offset and the last row gets bottom spacing equal to
            // space. With a single item both checks match and the second wins, leaving bottom =
            // space. Other rows keep the offsets RecyclerView passed in.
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

    /**
     * Runs the GET on a background thread; all parsing and view updates happen in onPostExecute on
     * the main thread, so views are touched only there.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when RestClient throws; the stack trace is printed and null is handed to
            // onPostExecute.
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
                // A null response makes s.toString() throw, which sends control to the catch block
                // below, so the loader still hides.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();
                // Gson maps the JSON built from the rss/channel/item tree onto NewsfeeedData; a
                // missing rss or channel gives null and throws on the next line, again ending in
                // the catch block.
                NewsfeeedData mNewsfeeedData = gson.fromJson(jsonString, NewsfeeedData.class);

                // Items are appended to the shared list rather than replacing it.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Only the adapter of the view being made visible is notified.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();

                }

                // The loader hides on every outcome, and the no-data panel shows only while the
                // list is empty, so a failed retry after a good load keeps earlier items on
                // screen.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With a connection, hides the no-data panel, shows the loader and starts a new load; without
     * one, opens the retry dialog.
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
}
