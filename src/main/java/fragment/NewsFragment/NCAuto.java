/*
 * Downloads an RSS news feed over HTTP and displays its items in a vertical list or, when the
 * "pagetype" preference is "single", one per page in a flipping pager. onCreateView finds the
 * views, reads the preference once and gives both adapters the same item list, so a load only has
 * to append to that list and notify the adapter of the visible view. Loading begins on the first
 * visible hint that arrives while the view is shown, and again from the retry image or the no-data
 * dialog. LoadNewsFeed performs the GET on a background thread, then turns the XML into JSON, maps
 * it with Gson and appends the items. A row tap opens the details screen, and further taps wait
 * until onResume.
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

public class NCAuto extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    public NewsGrabAdapter mNewsGrabAdapter;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    /**
     * List shared by both adapters; loads append to it and nothing clears it, so items from
     * earlier loads remain.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    public String API_URL = " ";
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    ViewPager viewPager;
    int position;
    /**
     * One-shot gate for row taps: cleared when a tap opens the details screen, set again in
     * onResume.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Holds the "pagetype" preference; only "single", ignoring case, selects the pager, and every
     * other value, the empty default included, selects the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        // Assigns the view fields, which the setup below and every later callback rely on, so it
        // has to run before them.
        FetchXMLId(view);
        // Read by LoadNewsFeed.doInBackground, so it must be set before any load starts.
        API_URL = "http://www.newscrab.com/news/auto/feed/";
        // Page type comes from this private preferences file and is read only here, so a change
        // shows up only after the view is rebuilt.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        // Divider between rows; the spacing decoration added next contributes separate offsets to
        // the first and last rows.
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new NCAuto.SpacesItemDecoration());
        // Handing both adapters this one list instance is what lets onPostExecute update either
        // view by appending and calling notifyDataSetChanged.
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int i) {
                // Ignores repeat taps until onResume, taps while the list is empty, and position
                // -1, which a row without an adapter position reports.
                if (IsStartNewActivity) {
                    if (NewsfeeedListNC.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListNC.get(position);

                            // Opens the details screen using the tapped row's lyt_parent view plus
                            // the item's title, date, description, link and creator from the
                            // shared list.
                            ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                        }
                    }
                }
            }
        });


        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        // Taps on the retry image go to this fragment's onClick, which reloads if a network is
        // present.
        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Marks that the first visible-hint attempt happened, even if it found no network, so
     * visibility changes alone never trigger another load.
     */
    private boolean _hasLoadedOnce = false;

    /*
     * Fragment life cycle
     * setUserVisibleHint calls when fragment is visible to user to view it.
     * */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // true is passed to the base class whatever the argument is; the argument is used only in
        // the check below.
        super.setUserVisibleHint(true);

        // Before the view is attached and shown isVisible is false, so early hints are ignored and
        // _hasLoadedOnce stays false for the next one.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {

                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();

                } else {
                    // With no network the no-data panel appears, and because the flag below is
                    // still set, a later load can come only from the retry image.
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Shows a title-less modal dialog with a transparent background; its button reloads when
     * online, otherwise opens another such dialog. Exceptions while building it are caught and
     * ignored, leaving no dialog on screen.
     */
    private void ShowNodatFoundDialog() {
        try {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
            // Touching outside does not close it, so only the button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        (new LoadNewsFeed()).execute();
                    } else {
                        // A fresh dialog opens before this one is dismissed below, so one dialog
                        // remains while offline.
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
        // Returning from the details screen allows the next row tap through.
        IsStartNewActivity = true;
    }

    /**
     * Adds 2dp below the last row and zero offsets to the first, so the list's final row has a gap
     * at its end.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2dp scaled by the display density and truncated to int; at density 1.5 this gives 3
         * pixels. getResources requires the fragment to be attached, which holds when onCreateView
         * creates it.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // For a one-row list both checks match and this later one wins, giving that row the
            // bottom space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);

    }

    /**
     * One feed request: execute supplies no parameters, doInBackground returns the raw response
     * body and onPostExecute parses it on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Left null when the request throws; onPostExecute's catch block then handles it.
            String responseString = null;
            try {

                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                responseString = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result throws here and falls to the catch below, which hides the loader
                // and updates the no-data panel.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();

                String str = xmlToJson.toString().trim();
                Gson googleJson = new Gson();
                NewsfeeedData mNewsfeeedData = googleJson.fromJson(str, NewsfeeedData.class);
                // New items are appended to the shared list after any from earlier loads.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                // Only the view chosen by the page type is made visible and notified.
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
                // The panel follows the total list size, so an empty load after a good one keeps
                // the earlier items shown and the panel hidden.
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any network or parsing failure arrives here; the loader is still hidden so it
                // never remains after a finished attempt.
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

    @Override
    public void onClick(View v) {
        // Retry image handler: with a network it hides the no-data panel, shows the loader and
        // reloads; without one it opens the retry dialog.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();

        } else {
            ShowNodatFoundDialog();
        }
    }
}
