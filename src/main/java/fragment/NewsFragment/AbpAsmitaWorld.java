/*
 * Shows a news feed fetched as RSS XML, either as a scrolling list or as a one-item-per-page
 * flipping pager, chosen by the stored "pagetype" preference. onCreateView binds the views and
 * gives both adapters the same item list. The first time the fragment is visible, or when the user
 * retries, LoadNewsFeed fetches the feed off the main thread, turns the XML into JSON, maps it
 * with Gson and appends the items to that shared list. The loader and no-data panels are switched
 * around each fetch. Tapping a row opens the detail screen, and further taps are blocked until the
 * fragment resumes.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsAsmitaAdabpter;
import adapter.NewsAdapter.NewsAsmitaPagerSingleAdapter;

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

import model.pojoAsmita.Item;
import model.pojoAsmita.PojoAbpAsmita;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

/**
 * Implements View.OnClickListener so that taps on the retry image land in onClick below.
 */
public class AbpAsmitaWorld extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    ViewPager viewPager;
    ImageView imgRetry;


    SharedPreferences.Editor editorUserLoginData;
    SharedPreferences prefUserLoginData;

    int position;
    /**
     * True while a tap may open the detail screen. The first accepted tap clears it and onResume
     * sets it again, so a quick double tap opens only one detail screen.
     */
    boolean IsStartNewActivity = true;
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;


    public int pagecode = 0;
    /**
     * Both adapters hold this same list object. onPostExecute appends to it and then notifies, so
     * the list must be changed in place and never reassigned.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    public String API_URL = " ";

    RelativeLayout relativeLoader, relativeNodataFound;

    /**
     * A value of "single", in any letter case, selects the pager. Anything else, including the
     * empty default, selects the list.
     */
    String StrNewPageType = "";

    /*
   * Cache Memory Managment
   * */
    public DisplayImageOptions getImageOptions() {
        // Caches images in memory and on disk, honours EXIF orientation, and shows the grey
        // placeholder while loading, for an empty URI and on failure. RGB_565 takes 2 bytes per
        // pixel, so a 1000x600 bitmap needs 1.2 MB instead of 2.4 MB with ARGB_8888.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return imageOptions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        // Every view field used below is assigned here, so this call must come before any of them
        // is touched.
        FetchXMLId(view);

        API_URL = "http://abpasmita.abplive.in/world/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // The page type is read only once per view creation, so a changed preference shows up only
        // after the view is rebuilt.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Builds the decoration here because its field initialiser calls getResources(), which
        // needs the fragment attached.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);
        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // Three guards apply: the flag, a non-empty list, and a position other than -1
                // (RecyclerView's NO_POSITION, which it gives for a view no longer bound).
                if (IsStartNewActivity) {
                    if (NewsfeeedListAbpAsmita.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListAbpAsmita.get(position);
                            // The host must be a MainActivity or this cast throws. The row's
                            // lyt_parent view is passed along with the item's fields.
                            ActivityNewsDetails.navigate(((MainActivity) getActivity()), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());
                        }
                    }
                }
            }
        });


        // The pager adapter gets the same list, so one fetch fills both views.
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);


        return view;
    }


    /**
     * Marks that the first visible load has run, so later visibility changes do not fetch again.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // isVisible() is false before the view exists or while the fragment is hidden, so an early
        // hint does nothing instead of touching null views.
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {

                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new AbpAsmitaWorld.LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even when offline, so swiping back later does not retry. Only the retry
                // image or the dialog button start another fetch.
                _hasLoadedOnce = true;
            }

        }
    }


    private void ShowNodatFoundDialog() {
        // Any exception here, for example with no activity attached, is swallowed and no dialog
        // appears.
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

                    // While still offline, a fresh dialog opens before this one is dismissed, so
                    // the user stays in the retry loop until a connection is found.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new AbpAsmitaWorld.LoadNewsFeed().execute();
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
        // Returning from the detail screen brings the fragment back to resumed, which allows taps
        // again.
        IsStartNewActivity = true;
    }


    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }


    @Override
    public void onClick(View v) {
        // Hides the no-data panel before showing the loader, so only the spinner is visible while
        // the fetch runs.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }


    /**
     * doInBackground runs on a worker thread. onPostExecute runs on the main thread, which is why
     * all view changes are made there.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                response = restClient.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is null when any exception was thrown during the request.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response throws here and ends in the catch, which hides the loader.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);

                // Follows rss, then channel, then item. A missing node gives null and throws into
                // the catch. addAll appends, so items from earlier fetches stay in the list.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Shows the chosen view, hides the other and notifies that view's adapter.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsAsmitaPagerSingleAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsAsmitaAdabpter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);

                // A feed that parses but has no items still shows the no-data panel.
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }


            } catch (Exception e) {

                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);

                // The net result is that the no-data panel is shown only when the list is still
                // empty from earlier loads, so a failed retry keeps the existing items on screen.
                relativeNodataFound.setVisibility(View.VISIBLE);

                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * A non-static inner class, because it reads the fragment's resources.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converts 2 dp to pixels and truncates. For example, density 2.0 gives 4 px and density
         * 1.5 gives 3 px.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The first row gets zero top and bottom offsets, and the last row gets a bottom gap
            // of space. In a one-item list, position 0 is also the last, and the second check runs
            // after the first, so that row ends with bottom = space.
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
}
