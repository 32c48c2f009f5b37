/*
 * Shows news items from an RSS feed that is fetched over HTTP, converted from XML to JSON and
 * mapped with Gson into Item objects. Loading starts the first time the fragment becomes visible
 * to the user, or when the retry image or the dialog's retry button is tapped. LoadNewsFeed runs
 * the GET off the main thread and appends the parsed items in onPostExecute. One list backs both a
 * RecyclerView adapter and a ViewPager adapter, and the "pagetype" preference decides which of
 * them is shown. Tapping a row opens the details screen, behind a flag that onResume sets again.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsTOIAdapter;
import adapter.NewsAdapter.NewsTOISinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eftimoff.viewpagertransformers.FlipHorizontalTransformer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import belletia.quicknews.android.ActivityNewsDetails;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojoTOI.Item;
import model.pojoTOI.TOIpojo;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class TOIDelhi extends Fragment implements View.OnClickListener //Fragment For TOI Delhi
{
    RecyclerView recycleNewsFeed;
    /**
     * The single list instance handed to both adapters in onCreateView; LoadNewsFeed appends into
     * it, so both adapters read the same items and only need a notify to refresh.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<Item>();
    /**
     * Holds a one-space string until onCreateView sets the feed URL; doInBackground reads this
     * field when a load runs.
     */
    public String API_URL = " ";
    /**
     * Cleared when a row is tapped and set back to true in onResume, so further taps are ignored
     * until the user returns to this fragment.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    ImageView imgRetry;
    RelativeLayout relativeLoader, relativeNodataFound;
    public NewsTOIAdapter mNewsTOIAdapter;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Read from the "pagetype" preference in onCreateView; "single" in any letter case selects the
     * ViewPager after a load, and any other value, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    ViewPager viewPager;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    int position;


    //Display options for news images (memory and disk cache, gray placeholder)
    public DisplayImageOptions getImageOptions() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
        // memory but drops transparency; the same gray drawable covers the loading, empty-URI and
        // failure cases.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return defaultOptions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);
        FetchXMLId(view);
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/-2128839596.cms";
        // Preferences are read once per view creation, so a change to "pagetype" takes effect only
        // when this view is built again.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider, so both decorations apply; SpacesItemDecoration only adjusts
        // the vertical offsets of the first and last rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int i) {
                // Checks that the list is non-empty and the index is not -1, the value
                // RecyclerView reports for a row with no adapter position, before get is called.
                // For example, a tap on row 3 of 20 opens item 3 and clears the flag, so a quick
                // second tap does nothing.
                if (IsStartNewActivity && NewsfeeedListTOI.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListTOI.get(position);
                    // The cast means the host activity must be MainActivity; the row's lyt_parent
                    // view is passed along with the item's title, date, description and link and
                    // the source tag "TOI".
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                }
            }
        });
        // Built on the same list as the RecyclerView adapter, so one load fills both views.
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);
        // Only the retry image is wired to this fragment's onClick, so that method runs only for
        // retry taps.
        imgRetry.setOnClickListener(this);
        return view;
    }

    // called when a fragment becomes visible or invisible
    private boolean _hasLoadedOnce = false; // this boolean is to prevent the data from being reloaded.
    //Load Only Attached Fragment
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        // isVisible() stays false until the view is created, attached and shown, so a hint that
        // arrives earlier starts no load and leaves _hasLoadedOnce false. _hasLoadedOnce is set
        // after the first attempt even when offline, so switching tabs later never reloads; after
        // that, only the retry image or the dialog starts a load.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !_hasLoadedOnce) {
                // When offline on first display, a toast and the no-data panel replace the loader,
                // and the request is not made.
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


    //Make this function to show Dialog for any Error, No internet, No data Found
    private void ShowNodatFoundDialog() {
        // A new dialog is built on each call, with a transparent background and no title, and
        // touching outside does not close it; any exception while building or showing it is
        // caught, and then nothing is shown.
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
                    // If still offline, a new dialog opens before this one is dismissed, so the
                    // user keeps seeing one dialog until a connection is available.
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
        } catch (Exception E) {

        }
    }

    //When onResume() lifecycle call this function
    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the tap flag again when the user comes back from the details screen or another
        // activity.
        IsStartNewActivity = true;
    }

    //FETCH ALL XML Id from Particular Fragment
    private void FetchXMLId(View view)
    {
        // Looks up the views in the inflated layout; all five fields must be set before
        // onCreateView configures them and before LoadNewsFeed changes their visibility.
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    //ONCLICK PART
    @Override
    public void onClick(View view)
    {
        // Unlike the first-visibility path, going offline here shows the retry dialog instead of a
        // toast, and the no-data panel is hidden only when a request actually starts.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    //THIS CODE ITEM DECORATION SAVES US THE SPACE AS MUCH AS DESIRED SPACE
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converts 2 dp to pixels once, when the decoration is created, using the fragment's
         * resources. For example, a density of 3.0 gives 6 px, and a density of 1.5 gives 3 px.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state)
        {
            //SET 0 TO TOP AND BOTTOM FOR FIRST ITEM
            if (parent.getChildAdapterPosition(view) == 0) {
                // Row 0 gets no top or bottom offset.
                outRect.top = 0;
                outRect.bottom = 0;
            }
            //SET COMPLETE SAPCE TO LAST ITEM TO BOTTOM
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                // With 10 items, row 9 gets the 2 dp bottom offset. With a single item, row 0
                // passes both checks and this later branch wins, so it ends up with the bottom
                // space.
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }


    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null if the request throws; onPostExecute then ends in its catch branch.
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
            String stringJson;
            try {
                // A null result makes result.toString() throw and jumps to the catch branch.
                // Otherwise the XML feed is turned into JSON so Gson can follow rss → channel →
                // item into TOIpojo.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                stringJson = xmlToJson.toString().trim();
                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(stringJson, TOIpojo.class);
                // Items are appended to the existing list rather than replacing it; a missing rss,
                // channel or item node throws here and falls to the catch block.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());
                // Only the adapter of the view being shown is notified, and the other view is set
                // to GONE.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsTOISinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsTOIAdapter.notifyDataSetChanged();
                }
                // After a successful parse the loader hides, and the no-data panel follows the
                // list size; for example, a feed with 0 items shows the panel.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                // On any failure the loader is hidden; the panel is then left visible only if the
                // list is still empty, so items from an earlier successful load stay on screen.
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }
}
