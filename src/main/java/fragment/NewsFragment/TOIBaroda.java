/*
 * Shows a city news feed that is downloaded as RSS, in either a vertical list or a flip-animated
 * pager chosen by the saved "pagetype" preference. onCreateView connects both views to adapters
 * that share NewsfeeedListTOI. setUserVisibleHint starts the first LoadNewsFeed run once the page
 * is shown. LoadNewsFeed fetches API_URL in the background, converts the XML to JSON, parses it
 * into TOIpojo and appends the items. The retry image and the retry dialog repeat that task, and a
 * row tap opens ActivityNewsDetails, with IsStartNewActivity blocking a second launch until
 * onResume.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsTOIAdapter;
import adapter.NewsAdapter.NewsTOISinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class TOIBaroda extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    /**
     * Shared by the list adapter and the pager adapter; loads only append, so both see the same
     * items.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    public String API_URL = " ";
    /**
     * Set to false on an accepted row tap and back to true in onResume, which keeps repeated taps
     * from launching the detail screen twice.
     */
    boolean IsStartNewActivity = true;
    RelativeLayout relativeLoader, relativeNodataFound;
    public NewsTOIAdapter mNewsTOIAdapter;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    public int pagecode = 0;
    ImageView imgRetry;
    SharedPreferences prefUserLoginData;
    ViewPager viewPager;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Compared without regard to case against "single"; the empty default and any other value mean
     * list mode.
     */
    String StrNewPageType = "";
    int position;

    /**
     * Builds Universal Image Loader options that cache in memory and on disk, honour EXIF
     * orientation, and show the gray placeholder while loading, for an empty URI and on failure.
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap memory.
     * Each call builds a new options object.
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

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);
        FetchXMLId(view);
        // Assigned before any load can run, because LoadNewsFeed reads this field from its
        // background thread.
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/3942666.cms";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Created here while the fragment is attached, because the decoration's space field calls
        // getResources.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);


        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());


        // A tap is accepted only with a non-empty list, a real position (not -1) and no launch
        // pending.
        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v1, int i) {
                if (IsStartNewActivity) {
                    if (NewsfeeedListTOI.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListTOI.get(position);
                            // The host must be MainActivity for this cast; the literal "TOI" takes
                            // the final argument's place as a fixed source label.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v1.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                        }
                    }
                }
            }
        });

        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);

        imgRetry.setOnClickListener(this);
        return view;
    }


    /**
     * Becomes true after the first visible attempt, even when offline, so visibility changes never
     * load a second time; only the retry paths do.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible is false before the view is shown, so an early hint does nothing and a later
        // one can still trigger the first load.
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
     * Shows an untitled dialog with a transparent background that cannot be closed by tapping
     * outside. Its button retries when the network is up and otherwise opens a new copy of this
     * dialog, dismissing the current one in both cases. Exceptions while building it are
     * swallowed, so no dialog is shown then.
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
        // Allows a new detail launch once the user is back on this page.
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
        // Handler for the retry image: with a network it swaps the empty-state panel for the
        // loader and starts a load; offline it shows the retry dialog.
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
            // Returned as null when the request throws, which onPostExecute then handles in its
            // catch block.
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
                // A null result throws here, so a failed download and malformed XML both end in
                // the catch block.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String Strjson = xmlToJson.toString().trim();
                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(Strjson, TOIpojo.class);
                // Follows the RSS nesting rss → channel → item and appends the items; earlier
                // items are kept, so each successful retry adds to the list.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                // Only the visible view is notified, although both adapters share the list.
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
                // Shows the empty-state panel only when the list is still empty after this load.
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                // The panel is shown first, then the size check decides: if items remain from an
                // earlier load, it is hidden again and those items stay visible.
                relativeNodataFound.setVisibility(View.VISIBLE);
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }

        }

    }


    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2 dp in pixels, truncated to int; density 2.0 gives 4 px, and density 2.625 gives 5.25,
         * stored as 5 px.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets no vertical gap. If it is also the only item, the next check
            // then sets its bottom gap to space, because that check runs second.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            // The last item gets a bottom gap so it does not touch the end of the list.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }


}
