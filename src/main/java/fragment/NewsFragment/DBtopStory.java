package fragment.NewsFragment;

import adapter.NewsAdapter.NewsDBAdapter;
import adapter.NewsAdapter.NewsDBSinglePageAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Shows one RSS feed as a list or as a one-item-per-page pager. The choice comes from the stored
 * "pagetype" preference, and the feed is fetched at most once per visibility-triggered load.
 */
public class DBtopStory extends Fragment {

    RelativeLayout relativeLoader;
    RecyclerView recycleNewsFeed;
    TextView txtNodataFound;

    // list to hold New Feed data's
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    //API url for fetch the new Feed data from server
    public String API_URL = "";

    /**
     * Blocks a second tap from opening another details screen while the first one is starting.
     * onResume sets it back to true.
     */
    boolean IsStartNewActivity = true;
    //objects of adapter for setting up news feeds into list view
    public NewsDBAdapter mNewsDBAdapter;

    public int pagecode = 0;

    //View pager for Single page
    ViewPager viewPager;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;

    String StrNewPageType = "";

    //Shared preference for store LogIn information
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //getting fragment ui
        View view = inflater.inflate(R.layout.tab_news_common, null);
        //initializing the controller
        FetchXMLId(view);

        //SharedPreferences for storing login details and get the page type
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Only "single", in any letter case, selects the pager. Any other value, including the
        // empty default, selects the list.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        //add divyabhaskar api url for fetchin the new feed data
        API_URL = "http://www.divyabhaskar.co.in/rss-feed/2425/";

//-----------------------------------list view setup------------------------------------------------------------
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());

        //add spacing for list view
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        //the adapter for setup the news list view item
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);

        //event for getting clicking item from the list
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View v, int type) {

                if ((IsStartNewActivity)) {
                    // Skips taps that arrive while the list is empty, and taps reporting position
                    // -1, so the list is never indexed out of range.
                    if ((NewsfeeeDBdList.size() > 0) && (position != -1)) {
                        IsStartNewActivity = false;
                        final NewsHeadline mItem = NewsfeeeDBdList.get(position);
                        // The cast requires the host activity to be MainActivity. The lyt_parent
                        // view of the tapped row goes to navigate together with the item's fields.
                        ActivityNewsDetailsGujaratiDivyaBhsakar.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");
                    }
                }
            }
        });
//-------------------------------------------------------------------------------------------------------

//-----------------------------------Single page setup-----------------------------------------------------------------
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        // The pager adapter wraps the same list instance as the list adapter, so one addAll fills
        // both. After loading, only the adapter being shown is notified.
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
//---------------------------------------------------------------------------------------------------------------------

        return view;
    }

    private boolean _hasLoadedOnce = false;

    //event for checking the visibility of fragment
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is false until the fragment is added and its view is attached. A hint that
        // arrives before onCreateView therefore never touches the still-null views and never
        // starts a fetch.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                //if network available then fetch the products else show toast message
                if (Utils.isNetworkAvailable(getActivity())) {
                    //show progress dialog
                    relativeLoader.setVisibility(View.VISIBLE);
                    //get the feed from server
                    new LoadNewsFeed().execute();
                } else {
                    //alert for internet connection if not available
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    txtNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even when there is no network. A later visibility change will not retry, and
                // this screen has no other path that starts a load.
                _hasLoadedOnce = true;
            }
        }
    }

    //event for checking the onResume of fragment
    @Override
    public void onResume() {
        super.onResume();
        IsStartNewActivity = true;
    }

    //going initializing the id's
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        txtNodataFound = (TextView) view.findViewById(R.id.txtNodataFound);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        // The loader stays hidden until a fetch actually starts.
        relativeLoader.setVisibility(View.GONE);
    }

    /**
     * this class is a asynchronous class for get data from server
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String mResponseData = null;
            // API_URL is read when the task runs, so onCreateView must have set it before
            // execute().

            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                mResponseData = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if the request throws.
            return mResponseData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A null response makes s.toString() throw. That exception, like any parse or
                // shape mismatch, ends in the catch branch below. The list then stays as it was.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String json = xmlToJson.toString().trim();

                Gson gs = new Gson();
                DivyaBhaskarPojo mDivyaBhaskarPojo = gs.fromJson(json, DivyaBhaskarPojo.class);
                // onPostExecute runs on the main thread, so the list is changed and its adapter
                // notified on the same thread the views read from. addAll appends to whatever the
                // list already holds.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());
                //getting page type single or list form login
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsDBSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsDBAdapter.notifyDataSetChanged();
                }
                //Hide Progress dialog
                relativeLoader.setVisibility(View.GONE);
                // The empty-state text tracks the list size, not whether this particular load
                // succeeded.
                if (NewsfeeeDBdList.size() == 0) {
                    txtNodataFound.setVisibility(View.VISIBLE);
                } else {
                    txtNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                //Hide Progress dialog
                relativeLoader.setVisibility(View.GONE);
                // On failure, earlier items stay visible. The empty-state text appears only when
                // nothing has ever loaded.
                if (NewsfeeeDBdList.size() == 0) {
                    txtNodataFound.setVisibility(View.VISIBLE);
                } else {
                    txtNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * this class is for setting space between list view items
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        /**
         * Constructor for set space fot list item
         */
        public SpacesItemDecoration() {
            // 2dp converted to pixels and truncated. Density 3.0 gives 6px, and density 1.5 gives
            // 3px.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        /**
         * set space offset for list item view
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The framework clears outRect before this call, so rows other than the first and last
            // keep zero offsets.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // With a single item, position 0 is also the last position. This branch runs second,
            // so that item still gets the bottom space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
