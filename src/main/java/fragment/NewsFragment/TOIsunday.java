/*
 * Loads one RSS feed and shows it either as a vertical list or as a flipping pager, depending on a
 * page-type preference read when the view is created. onCreateView binds the views and wires a
 * list adapter and a pager adapter to the same item list. The first download starts from
 * setUserVisibleHint when the fragment is visible, and later ones start from the retry icon or the
 * retry dialog. LoadNewsFeed fetches the XML in the background, turns it into JSON, maps it with
 * Gson, appends the items and refreshes the view in use. onPostExecute touches the bound views
 * directly, so views must be bound in onCreateView before any load completes.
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

/**
 * The fragment is its own click listener for the retry icon.
 */
public class TOIsunday extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    ViewPager viewPager;

    /**
     * Shared by both adapters; items reach the screen by appending here and notifying an adapter,
     * and nothing in this class removes them.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    RelativeLayout relativeLoader, relativeNodataFound;

    public NewsTOIAdapter mNewsTOIAdapter;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;

    /**
     * A blank placeholder until onCreateView assigns the feed address; doInBackground reads it
     * only when the task runs.
     */
    public String API_URL = " ";
    /**
     * Cleared when a detail screen opens and restored in onResume, so several quick taps start one
     * navigation.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * "single", compared ignoring case, selects the pager; any other value, including the empty
     * default, selects the list.
     */
    String StrNewPageType = "";
    int position;

    /**
     * Image-loader options: memory and disk caching, EXIF orientation, and a gray placeholder
     * while loading, for an empty URI and on error. Decoding as RGB_565 uses two bytes per pixel
     * rather than four.
     */
    public DisplayImageOptions getImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);

        FetchXMLId(view);
        // Address that LoadNewsFeed.doInBackground requests.
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/1945062111.cms";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // The page type is assigned only here, so changing the preference affects this fragment
        // only when its view is created again.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Adds a 2dp gap under the last row, on top of the divider line.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);

        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        // Row tap handler; it opens the detail screen with the item's title, date, description and
        // link, passing the row's lyt_parent view.
        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int OnItemClicktype) {
                if (IsStartNewActivity && NewsfeeedListTOI.size() > 0) {
                    // -1 is RecyclerView's "no position" value and is skipped so that it never
                    // indexes the list.
                    if (position != -1) {
                        IsStartNewActivity = false;

                        Item mItem = NewsfeeedListTOI.get(position);
                        ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                    }
                }
            }
        });

        // The pager adapter receives the same list object, so both views see every append.
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);

        // Retry icon taps are handled by onClick below.
        imgRetry.setOnClickListener(this);

        return view;
    }


    /**
     * Becomes true after the first visibility-triggered attempt, even when there was no network;
     * later loads need the retry icon or the retry dialog.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() stays false until the fragment is added and its view is shown; earlier calls
        // are ignored and keep _hasLoadedOnce false.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {

                // Without a network, nothing is fetched; a toast and the no-data view are shown.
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
     * Builds an untitled dialog on a transparent background that ignores taps outside it and
     * closes only through its retry text. Any exception during setup means the dialog is not
     * shown.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(0));
            Window window = dialog.getWindow();
            window.getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);

            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry text loads when a network is present and otherwise opens a fresh
                    // dialog; the current dialog is dismissed in both cases, leaving at most one
                    // open.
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

        // Taps work again after coming back from the detail screen.
        IsStartNewActivity = true;
    }

    /**
     * Gives the last row a bottom gap of space, and the first row zero top and bottom offsets.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2dp in pixels at the current density: 6 px at density 3.0, 3 px at density 1.5.
         */
        private final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The two checks are independent, so a single-item list's position 0 also passes the
            // second check and gets bottom = space.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;

            }
            // Add bottom margin only for the last item
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                // With 5 items, position 4 is the only one to get the gap.
                outRect.bottom = space;
                outRect.top = 0;
            }

        }
    }

    /**
     * Binds the views the rest of the class reads; before this runs, those fields are null.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View view) {
        // Hides the no-data view and shows the loader, then starts a load; with no network it
        // opens the retry dialog instead.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }


    /**
     * The fetch runs on a background thread; parsing and view updates happen on the main thread in
     * onPostExecute.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params) {
            // Remains null if the request throws, which sends onPostExecute into its catch block.
            String response = null;
            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Calling toString on a null result throws and goes to the catch block; otherwise
                // the RSS XML becomes JSON text for Gson to map onto TOIpojo.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonText = xmlToJson.toString().trim();
                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(jsonText, TOIpojo.class);


                // Appends rather than replaces, so a second successful load places the new items
                // after the existing rows.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                // Chooses the pager or the list from the saved page type and notifies just that
                // view's adapter.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsTOISinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsTOIAdapter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);

                // A feed that parses but is empty still shows the no-data view.
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                // After any failure the loader is hidden, and the no-data view stays only when the
                // list is empty. For example, a retry that fails after a 15-item load leaves those
                // 15 rows visible and the no-data view hidden.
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
