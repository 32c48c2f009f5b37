/*
 * Loads one RSS news feed and shows its items either as a vertical list or as flip-animated single
 * pages, depending on the "pagetype" preference. onCreateView connects both adapters to the same
 * item list. The first load starts from setUserVisibleHint when the tab becomes visible, and later
 * loads come from the retry image or the no-data dialog. LoadNewsFeed fetches the feed on a
 * background thread, converts the XML to JSON and maps it with Gson. On the UI thread it then
 * appends the items and notifies whichever adapter is on screen.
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

public class TOIMumbai extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Both adapters hold this same list, so filling it and calling notifyDataSetChanged is how new
     * items reach the screen; each successful load appends to it and nothing here clears it.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    /**
     * Stays a single space until onCreateView sets the feed address; LoadNewsFeed reads it when it
     * runs, so a load must not start before the view exists.
     */
    public String API_URL = " ";
    public NewsTOIAdapter mNewsTOIAdapter;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    ViewPager viewPager;
    /**
     * Cleared when a tap opens the detail screen and set again in onResume, so repeated taps
     * before the new screen covers this one open it only once.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Read once in onCreateView; "single" in any letter case selects the page view, and any other
     * value, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    int position;

    /**
     * Images are cached in memory and on disk, EXIF orientation is applied, and a gray placeholder
     * shows while loading, for an empty URI and on failure; RGB_565 uses 2 bytes per pixel instead
     * of 4.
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
        View mview = inflater.inflate(R.layout.fragment_tab_toi, null);
        FetchXMLId(mview);
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/-2128838597.cms";

        // The page type comes from application-wide private preferences, so a changed setting only
        // takes effect when this view is created again.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(mview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int FLAG) {
                // A tap before the feed has items, or a position of -1, opens nothing.
                if (IsStartNewActivity && NewsfeeedListTOI.size() > 0) {
                    if (!(position == -1)) {
                        IsStartNewActivity = false;
                        Item mItem = NewsfeeedListTOI.get(position);
                        // The cast requires the host activity to be MainActivity; lyt_parent is
                        // looked up inside the tapped row and passed to the detail screen along
                        // with the item fields and the source tag "TOI".
                        ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                    }
                }
            }
        });
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);
        imgRetry.setOnClickListener(this);
        return mview;
    }

    private boolean _hasLoadedOnce = false;

    /**
     * Before the view is attached isVisible() is false, so nothing loads and _hasLoadedOnce stays
     * false; the load waits for a call made while the fragment is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even when offline, so becoming visible again never retries; after that only
                // the retry image or the dialog can start a load.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * The dialog's OK text retries when the network is available; otherwise it opens a fresh copy
     * of this dialog and then dismisses the current one. Any exception while building it, for
     * example with no attached activity, is caught and no dialog appears.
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
        IsStartNewActivity = true;
    }

    private void FetchXMLId(View mview) {
        recycleNewsFeed = (RecyclerView) mview.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) mview.findViewById(R.id.pager);
        imgRetry = (ImageView) mview.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) mview.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) mview.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            // Hidden before loading so it does not show alongside the spinner; onPostExecute
            // decides whether it comes back.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    /**
     * The 2 dp gap is converted to pixels once at construction, so at a density of 3.0 it becomes
     * 6 px.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With a single row, position 0 is also the last, so the next check overrides this and
            // gives it the bottom gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;

            }

            // Only the last item gets a bottom gap
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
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
        protected String doInBackground(String... params) {

            // Stays null when the request throws, which makes onPostExecute fail on
            // result.toString() and fall into its catch branch.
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
                // The RSS XML is converted to JSON so that Gson can map it onto TOIpojo along rss,
                // channel and item.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String JsonResponse = xmlToJson.toString().trim();

                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(JsonResponse, TOIpojo.class);
                // If any getter in this chain returns null, the exception lands in the catch
                // branch and nothing is added.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsTOISinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsTOIAdapter.notifyDataSetChanged();
                }
                // The spinner is hidden in both branches; the no-data panel shows only while the
                // list is empty, so an empty feed ends with the panel visible.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On any failure, such as a null response or unparsable XML, items from an earlier
                // load stay listed and the panel is hidden again; it stays visible only when there
                // are no items at all.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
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
