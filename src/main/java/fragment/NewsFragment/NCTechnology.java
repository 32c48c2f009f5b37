/*
 * Shows a technology news feed that is downloaded as RSS. onCreateView points a RecyclerView and a
 * ViewPager at two adapters that share one item list. The first time the page becomes visible,
 * setUserVisibleHint starts LoadNewsFeed. That task fetches API_URL off the main thread, turns the
 * XML into JSON, parses it with Gson and appends the items to the shared list, then shows either
 * the pager or the list according to the saved "pagetype" preference. The retry image and the
 * retry dialog both start the same task again, and tapping a list row opens the detail screen.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsCrabSinglePageAdapter;
import adapter.NewsAdapter.NewsGrabAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class NCTechnology extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    /**
     * Backing list held by both adapters at once; LoadNewsFeed only appends to it, so whichever
     * adapter is shown picks up new items after notifyDataSetChanged.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    public String API_URL = " ";
    /**
     * Cleared on the first accepted row tap and set back to true in onResume, so quick repeated
     * taps open the detail screen only once until the user comes back.
     */
    boolean IsStartNewActivity = true;
    RelativeLayout relativeLoader, relativeNodataFound;
    public NewsGrabAdapter mNewsGrabAdapter;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    public int pagecode = 0;
    ImageView imgRetry;
    ViewPager viewPager;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Read once in onCreateView; "single" in any letter case selects the pager, and any other
     * value, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    int position;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);
        // Must be set before any load can start, because LoadNewsFeed reads API_URL on its
        // background thread.
        API_URL = "http://www.newscrab.com/news/tech/feed/";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Built here while the fragment is attached, since the decoration's field initializer
        // calls getResources.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);

        // A tap is ignored while the list is empty, when the adapter reports position -1, or while
        // a launch is already pending.
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v1, int i) {
                if (IsStartNewActivity) {
                    if (NewsfeeedListNC.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListNC.get(position);
                            // The cast needs the host activity to be MainActivity; the row's
                            // lyt_parent view is passed with the item's title, date, description,
                            // link and creator.
                            ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), v1.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                        }
                    }
                }
            }
        });


        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);

        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }


    /**
     * Set once the first visible load has been attempted, whether or not the network was up, so
     * later visibility changes never reload; after that only the retry image or dialog starts a
     * load.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible stays false until the view is attached and shown, so a hint that arrives
        // earlier starts nothing and leaves _hasLoadedOnce false.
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
     * Shows an untitled dialog with a transparent window. Its button retries the load when the
     * network is up and otherwise opens a fresh copy of this dialog; either way the current one is
     * dismissed. Any exception while building it is swallowed, and then no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(d);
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
        } catch (Exception ex) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables row taps after returning from the detail screen.
        IsStartNewActivity = true;
    }

    private void FetchXMLId(View v) {
        recycleNewsFeed = (RecyclerView) v.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        imgRetry = (ImageView) v.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) v.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) v.findViewById(R.id.relativeNodataFound);

    }


    @Override
    public void onClick(View v) {
        // Handler for the retry image: it hides the empty-state panel and shows the loader before
        // starting a new load, or falls back to the dialog when offline.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }

    }


    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when RestClient throws, so onPostExecute receives null.
            String response = null;

            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                response = client.getResponse();
            } catch (Exception io) {
                io.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result from a failed download throws here, and the catch block below
                // handles it.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String Strjson = xmlToJson.toString().trim();
                Gson gson = new Gson();
                NewsfeeedData mNewsfeeedData = gson.fromJson(Strjson, NewsfeeedData.class);
                // The rss → channel → item path follows RSS element nesting; items go after those
                // already in the list and never replace them.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Only the chosen view is made visible and notified; the other adapter still holds
                // the same list.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();

                }

                relativeLoader.setVisibility(View.GONE);
                // The empty-state panel shows only when no item exists after this load, counting
                // items from earlier loads.
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // On a download or parse failure the loader is hidden, and items from earlier
                // loads stay on screen.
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
         * 2 dp converted to pixels and truncated to int; at density 1.5 this is 3 px, and at
         * density 3.0 it is 6 px.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets no top or bottom gap. In a one-item list that item is also last,
            // so the second check runs after this one and leaves bottom set to space.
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
