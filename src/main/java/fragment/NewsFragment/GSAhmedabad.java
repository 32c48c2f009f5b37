/*
 * Downloads one RSS news feed, converts its XML to JSON and shows the items either as a vertical
 * list or as a flip-animated pager with one item per page, chosen by the "pagetype" value in
 * shared preferences. onCreateView binds the views and builds both adapters over the same
 * NewsfeedList, so filling that list and notifying one adapter refreshes the chosen view. A load
 * starts from setUserVisibleHint the first time the fragment is visible, or from the retry image
 * or the no-data dialog, and each runs LoadNewsFeed. LoadNewsFeed fetches off the main thread,
 * then parses on the UI thread and toggles the loader and no-data panels. Tapping a list item
 * opens a detail screen, and IsStartNewActivity lets only one open until the fragment resumes.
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

/**
 * Implements OnClickListener so the retry image can register the fragment itself, and onClick
 * below handles that tap.
 */
public class GSAhmedabad extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    // list to hold New Feed data's
    private List<Item> NewsfeedList = new ArrayList<>();
    //API url for fetch the new Feed data from server
    public String API_URL = "";
    //objects of adapter for setting up news feeds into list view
    public NewsGSAdapter mNewsGSAdapter;
    public int pagecode = 0;
    //View pager for Single page
    ViewPager viewPager;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    /**
     * Read once in onCreateView: "single", in any letter case, selects the pager. Any other value,
     * including the empty default, selects the list.
     */
    String StrNewPageType = "";
    //Shared preference for store LogIn information
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;
    /**
     * relativeLoader is shown while a request runs. relativeNodataFound is shown whenever a load
     * ends with an empty list or the device is offline.
     */
    RelativeLayout relativeLoader, relativeNodataFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //getting fragment ui
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);
        // Binds every view field. It must run before the RecyclerView and ViewPager setup below,
        // which reads those fields.
        FetchXMLId(view);
        //add gujarat samachar api url for fetchin the new feed data
        API_URL = "http://gujaratsamachar.com/index.php/rss/ahmedabad";
        //SharedPreferences for store login details and get the page type
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        //initializing the controller
        FetchXMLId(view);
//-----------------------------------list view setup------------------------------------------------------------

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that item changes do not resize the RecyclerView itself, so it can
        // skip a full layout pass on updates.
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        //add spacing for list view
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        //the adapter for setup the news list view item
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeedList);
        // Both adapters share this one list instance. onPostExecute only adds to it and notifies
        // the adapter for the active mode.
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        //event for getting clicking item from the list
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View v, int type) {

                // IsStartNewActivity is cleared before navigating, so quick repeated taps open a
                // single detail screen. onResume sets it back to true when the user returns.
                if ((IsStartNewActivity)) {
                    // A position of -1 matches RecyclerView's NO_POSITION, which is reported for a
                    // row whose adapter position is unknown.
                    if ((NewsfeedList.size() > 0) && (position != -1)) {
                        IsStartNewActivity = false;
                        final Item mItem = NewsfeedList.get(position);
                        ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");
                    }
                }
            }
        });
//-----------------------------------Single page setup-----------------------------------------------------------------
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeedList);
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        // The first argument true reverses the pager's child drawing order, which the flip
        // animation relies on to draw overlapping pages in the right order.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
//---------------------------------------------------------------------------------------------------------------------
        imgRetry.setOnClickListener(this);
        return view;
    }
    private boolean _hasLoadedOnce = false;
    //event for checking the visibility of fragment
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is false until the fragment's view is attached and shown, so a hint that
        // arrives before onCreateView does nothing.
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
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even when offline, so the automatic load runs at most once. Later loads come
                // only from the retry image or the dialog.
                _hasLoadedOnce = true;
            }
        }
    }
    //method for show no data found dialog
    private void ShowNodatFoundDialog() {
        // Builds a dialog with no title and a transparent background that a tap outside cannot
        // close. Its OK text retries when the network is up and otherwise opens a fresh dialog of
        // the same kind, so the user is prompted until connectivity returns.
        try {
            final Dialog dialog = new Dialog(getActivity());
            //remove the dialog title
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
                        //get the feed from server
                        new LoadNewsFeed().execute();
                    } else {
                        ShowNodatFoundDialog();
                    }
                    // Runs after either branch, so a dialog opened by the recursive call replaces
                    // this one instead of stacking on it.
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }
    //event for checking the onResume of fragment
    @Override
    public void onResume() {
        super.onResume();
        IsStartNewActivity = true;
    }
    /**
     * Starts true so the first tap can navigate. It stays false after a tap until onResume.
     */
    boolean IsStartNewActivity = true;
    //going initializing the id's
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View v) {
        // Unlike the dialog's retry, this path also hides the no-data panel before showing the
        // loader.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            //get the feed from server
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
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

            // Stays null if building or running the request throws, and onPostExecute then
            // receives null.
            String mResponseData = null;

            try {
                // Runs in doInBackground because Android forbids network calls on the main thread.
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                mResponseData = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResponseData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response makes s.toString() throw a NullPointerException. The catch below
                // then handles it the same way as a parse failure.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String json = xmlToJson.toString().trim();

                Gson gs = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gs.fromJson(json, GujaratiNewsPojo.class);
                // The path follows the XML nesting after conversion. For example,
                // <rss><channel><item>…</item></channel></rss> becomes rss → channel → item. Items
                // are appended, and the list is never cleared anywhere in this class.
                NewsfeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                //getting page type single or list form login
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsGSSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGSAdapter.notifyDataSetChanged();
                }

                //Hide Progress dialog
                relativeLoader.setVisibility(View.GONE);

                // Checked after parsing, so a feed with zero items hides the loader and shows the
                // no-data panel.
                if (NewsfeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                //Hide Progress dialog
                relativeLoader.setVisibility(View.GONE);
                // On failure the list keeps any items from an earlier load. If such items exist,
                // the panel stays hidden and the old content remains.
                if (NewsfeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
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
         * Constructor for setting space for list items
         */
        public SpacesItemDecoration() {
            // Converts 2 dp to pixels for this screen. At density 3.0 that gives 6 px, and at
            // density 1.5 it gives 3 px, because the cast truncates any fraction.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // RecyclerView clears outRect before each call, so rows matched by neither check keep
            // zero offsets and are separated only by the divider decoration.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // The last row gets only the bottom gap. When the list has one item, both checks match
            // and this later one wins, so bottom becomes space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
