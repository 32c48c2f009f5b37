/*
 * Shows one category of headlines from an RSS feed, either as a scrolling list or as flip-animated
 * single pages, depending on the saved page type. onCreateView binds the views and gives both
 * adapters one shared list, but it starts no request. The first load starts from
 * setUserVisibleHint once the fragment is visible. LoadNewsFeed downloads the feed off the main
 * thread, converts the XML to JSON, maps it with Gson and appends the headlines before notifying
 * the adapter on screen. The loader and no-data panels are toggled around each load, and the retry
 * image or dialog starts another load.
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

public class DBEntertainment extends Fragment implements View.OnClickListener {
    /**
     * Both adapters hold this same list object, so one addAll in onPostExecute feeds whichever
     * view is shown. It is changed only in onPostExecute, on the main thread.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    RecyclerView recycleNewsFeed;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;
    public String API_URL = "";
    /**
     * Click gate: it is set false when a headline opens the details screen, so further taps do
     * nothing until onResume sets it back to true.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Read once per view creation from preferences. The value "single", in any case, selects the
     * pager; anything else, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    RelativeLayout relativeLoader,relativeNodataFound;
    ImageView imgRetry;
    ViewPager viewPager;
    int position;
    /**
     * Set after the first visible attempt, online or not, so later visibility changes never start
     * another automatic load.
     */
    private boolean _hasLoadedOnce = false;
    /**
     * FetchXMLId runs first because every later step uses the view fields it binds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);
        FetchXMLId(view);
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        API_URL="http://www.divyabhaskar.co.in/rss-feed/4040/";
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);

        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( final int position, final View view, int id) {
                if (IsStartNewActivity) {
                    // Skips taps while the list is empty and taps reported at position -1, since
                    // get(-1) would throw.
                    if (NewsfeeeDBdList.size() > 0 && position != -1) {
                        IsStartNewActivity = false;
                        final NewsHeadline mItem = NewsfeeeDBdList.get(position);
                        // The cast requires MainActivity as the host; any other activity makes the
                        // click throw ClassCastException.
                        ActivityNewsDetailsGujaratiDivyaBhsakar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");
                    }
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
     * isVisible() stays false until the view exists and is shown. Hints delivered before
     * onCreateView therefore do nothing, and the loader and panel fields are bound whenever this
     * branch runs.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        if (this.isVisible())
        {
// we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce)
            {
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
     * Builds an untitled dialog with a transparent window that ignores touches outside, so the
     * retry button is the way out. Any exception while building or showing it is caught and
     * dropped.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
            dialog.setCanceledOnTouchOutside(false);

            TextView txtDialogRetryOk = (TextView) dialog
                    .findViewById(R.id.txtDialogRetryOk);

            txtDialogRetryOk
                    .setOnClickListener( new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Retry checks the network again: online starts a new load, offline
                            // opens a fresh dialog. In both cases this dialog is then dismissed.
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
        IsStartNewActivity=true;
    }
    /**
     * Sets offsets for the first and last adapter positions only; other rows are left untouched.
     */
    private  class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space = 0;//space between
        public SpacesItemDecoration() {
            // Converts 2dp to pixels for the screen's density: at density 3.0 this is 6px,
            // truncated by the int cast.
            this.space= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildAdapterPosition(view)==0){
                outRect.top=0;
                outRect.bottom=0;
            }
            // Runs after the first check. A one-item list, where position 0 is also the last,
            // therefore ends with bottom=space and top=0.
            if(parent.getChildAdapterPosition(view)==(state.getItemCount()-1)) {
                outRect.bottom=space;
                outRect.top=0;
            }
        }
    }

    private void FetchXMLId(View view) {
        recycleNewsFeed=(RecyclerView)view.findViewById(R.id.recycleNewsFeed);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        relativeLoader=(RelativeLayout)view.findViewById(R.id.relativeLoader);
        relativeNodataFound=(RelativeLayout)view.findViewById(R.id.relativeNodataFound);
    }
    /**
     * Handles the retry image. Online, it hides the no-data panel, shows the loader and starts a
     * load; offline, it opens the retry dialog.
     */
    @Override
    public void onClick(View view) {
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
                // A null result makes s.toString() throw, which jumps to the catch block. The XML
                // becomes JSON text so Gson can map it onto DivyaBhaskarPojo.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString=xmlToJson.toString().trim();
                Gson gson = new Gson();
                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(jsonString, DivyaBhaskarPojo.class);
                // Appends rather than replaces, so each later successful load adds its headlines
                // after those already shown.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());

                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsDBSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsDBAdapter.notifyDataSetChanged();
                }

                // The no-data panel shows only when the list is still empty, for example when a
                // feed has zero headlines.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // On a failed download or parse the same rules apply: loaded items stay on screen,
                // and the panel appears only if nothing was ever loaded.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }


}
