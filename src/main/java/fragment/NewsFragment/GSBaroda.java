/*
 * Shows one RSS news feed as either a scrolling list or a flip-paged view, chosen by a stored
 * "pagetype" preference. onCreateView binds the views, sets the feed address to the rss/baroda
 * path and wires two adapters over one shared item list. setUserVisibleHint starts the first load
 * the first time the fragment is visible. LoadNewsFeed fetches the feed off the main thread,
 * converts the XML to JSON, maps it with Gson and appends the items before refreshing whichever
 * view is shown. The retry image and the no-data dialog start the same task again when a network
 * is available.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsGSAdapter;
import adapter.NewsAdapter.NewsGSSinglePageAdapter;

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

public class GSBaroda extends Fragment implements View.OnClickListener {
    /**
     * Both adapters are built around this same instance, and LoadNewsFeed is the only code that
     * adds to it. Item clicks index into it by position.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    ViewPager viewPager;


    // RecyclerView
    RecyclerView recycleNewsFeed;

    /**
     * Set in onCreateView before any load can start; LoadNewsFeed reads it on its background
     * thread.
     */
    public String API_URL = "";

    //Loader
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    /**
     * Stops the details screen from being launched more than once. The first handled click clears
     * it and onResume sets it again, so taps made before the fragment resumes are ignored.
     */
    boolean IsStartNewActivity = true;

    //SharedPreference
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    public int pagecode = 0;
    int position;
    /**
     * Holds the "pagetype" preference read in onCreateView. "single", in any letter case, shows
     * the ViewPager after a load; any other value, including the empty default, shows the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);

        FetchXMLId(view);
        // The response is read as RSS XML, since onPostExecute takes rss.channel.item from it.
        API_URL = "http://gujaratsamachar.com/index.php/rss/baroda";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences
                ("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read only when the view is created, so a change to the preference takes effect only when
        // the view is recreated.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");



        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Adds a bottom gap to the last row only; see SpacesItemDecoration.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);

        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // A position of -1 is rejected before the list lookup, and the size check stops a
                // lookup before any items have loaded.
                if (IsStartNewActivity && NewsfeeedList.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedList.get(position);
                    // Passes the row's lyt_parent view, the item's title, date, description and
                    // link, and a fixed source label. The cast requires the host activity to be
                    // MainActivity.
                    ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");

                }
            }
        });

        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        // The pager is wired up here even though it stays hidden until a load finds the "single"
        // page type.
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        
        imgRetry.setOnClickListener(this);

        return view;
    }

    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // The base class always receives true, whatever the argument is. Only the local argument
        // and isVisible() decide whether to load.
        super.setUserVisibleHint(true);
        if (this.isVisible() && isFragmentVisible_) {
            // Loads at most once through this path. The flag is set even when offline, so later
            // visibility changes never retry; only the retry image or dialog can start another
            // load.
            if (!_hasLoadedOnce) {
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
     * Shows a retry dialog that touching outside does not close. Its button starts a load when a
     * network is available and otherwise opens a fresh copy of this dialog; it dismisses itself
     * either way. Any exception while building or showing the dialog is swallowed, so nothing
     * appears in that case.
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
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new GSBaroda.LoadNewsFeed().execute();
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

    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Handles the retry image. It hides the no-data panel and shows the loader before starting a
     * new LoadNewsFeed; with no network it opens the retry dialog instead.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new GSBaroda.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration() {
            // Converts 2dp to pixels for the screen density, truncating to an int: 4 px at density
            // 2.0, 3 px at 1.5.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The two checks run in order. With a single item, position 0 is also the last, so the
            // second check wins and that row still gets the bottom gap. Middle rows get nothing
            // from this decoration.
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
     * Runs the request on a background thread and applies the result on the main thread. It takes
     * no parameters and reads API_URL when it runs.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws. onPostExecute then fails on s.toString() and falls
            // into its catch branch.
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

                // Builds the XML to JSON, then maps it into GujaratiNewsPojo. A null at rss,
                // channel or item throws and lands in the catch below.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                // Appends rather than replaces, so a second successful load adds its items after
                // those already held.
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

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

                // The empty-state panel follows the list size, not whether this particular load
                // succeeded.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);

                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any failure ends here, including a null response or an unexpected feed shape.
                // The loader hides, and the no-data panel shows only when nothing has been loaded
                // yet.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);

                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

}
