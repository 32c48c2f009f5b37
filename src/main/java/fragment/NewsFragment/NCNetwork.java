/*
 * Fetches one RSS feed over HTTP and shows its items either as a vertical RecyclerView list or as
 * flip-animated ViewPager pages, chosen by the stored "pagetype" preference. onCreateView finds
 * the views and gives both adapters the fragment's one item list, so a single load can serve
 * whichever view is shown. The first time the fragment becomes visible, setUserVisibleHint starts
 * LoadNewsFeed. That task downloads on a background thread, then on the UI thread converts the XML
 * to JSON, parses it with Gson and appends the items. The retry icon and the no-data dialog start
 * the same task again.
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

public class NCNetwork extends Fragment implements View.OnClickListener {
    ImageView imgRetry;
    public NewsGrabAdapter mNewsGrabAdapter;
    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader, relativeNodataFound;
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    public String API_URL = " ";
    /**
     * Guards against opening the details screen twice: the first accepted tap clears it, and only
     * onResume sets it back, so any further taps do nothing until the fragment resumes.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    ViewPager viewPager;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    /**
     * Read from the "pagetype" preference in onCreateView. "single" in any letter case selects the
     * ViewPager; any other value, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);
        API_URL = "http://www.newscrab.com/news/travel/feed/";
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
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {

                // Nothing opens for an empty list or position -1. The item is taken from the
                // fragment's own list at the tapped adapter position.
                if (IsStartNewActivity && NewsfeeedListNC.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListNC.get(position);
                        // Passes the item's title, date, description, link and creator along with
                        // the tapped row's lyt_parent view. The cast requires the host activity to
                        // be MainActivity.
                        ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                }
            }
        });

        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;

    }

    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is true only once the fragment is added, not hidden, and its view is
        // attached to a window. A hint that arrives before onCreateView therefore starts nothing,
        // and by the time this block runs the loader and no-data fields are set.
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
                // Set on both branches, so this automatic load runs at most once per fragment
                // instance. Later loads come only from the retry icon or the dialog.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Shows a title-less dialog with a transparent background that a touch outside it does not
     * close. Its OK text starts a load when the network is up; otherwise it opens a fresh copy of
     * this dialog before dismissing the current one. Any exception while building or showing the
     * dialog is swallowed, and then no dialog appears.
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
     * Copies the layout's views into the fields. It must run before onCreateView configures the
     * RecyclerView, ViewPager and retry icon.
     */
    private void FetchXMLId(View v) {
        recycleNewsFeed = (RecyclerView) v.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        imgRetry = (ImageView) v.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) v.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) v.findViewById(R.id.relativeNodataFound);
    }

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

        /**
         * Runs off the UI thread and issues a GET for API_URL through RestClient. Any exception is
         * printed and null is returned, which onPostExecute then handles as a failed load.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String responseString = null;
            RestClient client;
            try {
                client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                responseString = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result throws here and ends in the catch below. The XML is turned into
                // JSON so that Gson can map it onto NewsfeeedData through its rss, channel and
                // item levels; a missing level also throws before the list changes.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                NewsfeeedData mNewsfeeedData = gson.fromJson(jsonString, NewsfeeedData.class);
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();
                }

                // Success and failure both end with the loader hidden and the no-data panel shown
                // only while the list is empty. For example, a failed first load shows the panel,
                // while a failed retry after earlier items keeps those items on screen.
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

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2dp converted to pixels for this screen and truncated by the cast: density 1.5 gives 3,
         * and density 2.625 gives 5. It reads the fragment's resources, so the decoration must be
         * created while the fragment is attached, as onCreateView does.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets no vertical offset and the last gets space below it. With a
            // single item, both checks match and the bottom ends at space; items in between are
            // not touched here.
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
