/*
 * Shows the entertainment RSS feed as a tab, either as a vertical list or as a flipping pager of
 * single pages, chosen by the stored "pagetype" preference. onCreateView connects the views and
 * both adapters to one shared item list. Loading starts only when the tab first becomes visible,
 * or afterwards from the retry image or the retry dialog. LoadNewsFeed downloads the XML in the
 * background, turns it into JSON, parses it with Gson and appends the items to the shared list,
 * then refreshes the visible view. Row taps open the detail screen and are ignored until the
 * fragment resumes.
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

public class NCEntertainment extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    public NewsGrabAdapter mNewsGrabAdapter;
    /**
     * Both adapters read this same list, so one addAll after a load is seen by the list and the
     * pager alike.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    /**
     * Read by LoadNewsFeed when it builds its RestClient; onCreateView assigns it, so no load may
     * start before the view exists.
     */
    public String API_URL = " ";
    ViewPager viewPager;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    /**
     * Blocks further row taps after one has opened the detail screen; onResume turns it back on.
     */
    boolean IsStartNewActivity = true;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;
    /**
     * Read once per view creation; "single" in any case picks the pager, and any other value,
     * including the empty default, picks the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);
        API_URL = "http://www.newscrab.com/news/entertainment/feed/";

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
                // Drops taps with position -1 or when the list has no items to read.
                if (IsStartNewActivity && NewsfeeedListNC.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListNC.get(position);
                    // Casting requires MainActivity as host; the tapped row's lyt_parent view and
                    // the item's fields are passed to the detail screen.
                    ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent),
                            mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());

                }
            }
        });

        // Uses the same list as the list adapter and is visible only when the page type is
        // "single".
        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        // The retry image is handled by onClick at the end of this class.
        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Becomes true after the first visible-load attempt even when offline, so visibility changes
     * never trigger a second automatic load.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // Before the view is attached and shown, isVisible() is false, so early calls do nothing
        // and leave the flag unset for a later call.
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
     * The dialog cannot be closed by an outside touch; its OK text retries when online, otherwise
     * it opens another dialog before dismissing itself. Exceptions while building it are
     * swallowed, leaving no dialog.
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
        // Lets row taps open the detail screen again after returning to this fragment.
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
            // 2 dp expressed in pixels, truncated to int; for example 2 × 2.0 density gives 4 px.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Row 0 gets zero top and bottom offsets and the last row gets bottom = space; with
            // one item the second check runs last, so bottom = space. Middle rows are left as
            // passed in.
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
     * Network work happens in doInBackground and every view change in onPostExecute, which runs on
     * the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Left null if RestClient throws, so onPostExecute receives null.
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
                // With a null response s.toString() throws, and the catch block still hides the
                // loader and decides on the no-data panel.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();
                // Parses the converted rss/channel/item tree; if rss or channel is missing the
                // next line throws and ends in the catch block.
                NewsfeeedData mNewsfeeedData = gson.fromJson(jsonString, NewsfeeedData.class);

                // Appends to the shared list instead of replacing its contents.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Shows one view, hides the other and notifies only the shown view's adapter.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();

                }

                // Reached on success; the no-data panel appears only when the list is still empty
                // after appending.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                // On failure the loader hides and items from any earlier load stay visible.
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
     * Online, it hides the no-data panel, shows the loader and loads again; offline, it opens the
     * retry dialog.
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
