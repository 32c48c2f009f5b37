/*
 * Shows a lifestyle news feed tab: it fetches an RSS feed over HTTP in a background task, converts
 * the XML to JSON, maps it with Gson and appends the items to one list. A RecyclerView adapter and
 * a ViewPager adapter both wrap that same list. A stored "pagetype" preference decides which of
 * the two views is shown. Loading starts the first time the tab becomes visible, or from the retry
 * image or the no-data dialog. The IsStartNewActivity flag blocks a second detail screen until
 * onResume clears it.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsAsmitaAdabpter;
import adapter.NewsAdapter.NewsAsmitaPagerSingleAdapter;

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

import model.pojoAsmita.Item;
import model.pojoAsmita.PojoAbpAsmita;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class AbpAsmitaLifeStyle extends Fragment implements View.OnClickListener {
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;
    ImageView imgRetry;
    RelativeLayout relativeLoader, relativeNodataFound;
    RecyclerView recycleNewsFeed;
    ViewPager viewPager;
    /**
     * Owned by this fragment and passed by reference to both adapters, so addAll on it followed by
     * notifyDataSetChanged updates whichever view is showing.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    /**
     * Read by LoadNewsFeed on its background thread, so onCreateView must set the real feed
     * address before any load is started.
     */
    public String API_URL = " ";
    /**
     * Set false when a detail screen is launched and set true again in onResume, so quick repeated
     * taps open at most one detail screen.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Loaded from the "pagetype" preference; it defaults to an empty string, which selects the
     * list view.
     */
    String StrNewPageType = "";

    /**
     * Builds a new options object on each call: memory and disk caching, EXIF orientation, and the
     * gray placeholder for loading, empty URI and failure. RGB_565 stores 2 bytes per pixel
     * instead of 4 for ARGB_8888, which halves bitmap memory but drops alpha.
     */
    public DisplayImageOptions getImageOptions() {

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

        // Passing a null root means the layout's own root layout params are not applied from a
        // parent here.
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL = "http://abpasmita.abplive.in/lifestyle/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        StrNewPageType = prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);

        // Sets up the list with a vertical divider plus SpacesItemDecoration, which adds space
        // only below the last row.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new AbpAsmitaLifeStyle.SpacesItemDecoration());

        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {

                // All three guards must pass. The flag blocks double launches, the size check
                // covers an empty feed, and -1 is RecyclerView's NO_POSITION for a row no longer
                // bound to the adapter.
                if (IsStartNewActivity) {
                    if (NewsfeeedListAbpAsmita.size() > 0) {

                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListAbpAsmita.get(position);

                            // The cast assumes the host activity is MainActivity; the tapped row's
                            // lyt_parent view is passed along with the item's text fields.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(),
                                    v.findViewById(R.id.lyt_parent),
                                    mItem.getTitle(),
                                    mItem.getPubDate(),
                                    mItem.getContentEncoded(),
                                    mItem.getLink(),
                                    mItem.getDcCreator());
                        }
                    }
                }
            }
        });


        // The pager adapter shares the same list, so it needs no separate data load.
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Becomes true after the first visible attempt, even one made without a network, so later tab
     * switches never load again automatically; only the retry paths load after that.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // The base class always receives true, whatever value was passed in.
        super.setUserVisibleHint(true);

        // isVisible is false before the view is attached, which also keeps the view fields from
        // being used before onCreateView has set them.
        if (this.isVisible()) {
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
     * Shows a modal with no title and a transparent background, and touches outside it do not
     * close it. Its button retries the load if the network is up. Otherwise it opens a fresh copy
     * of this dialog, so each offline tap replaces the dialog with a new one. Any exception while
     * building the dialog is caught, and then no dialog appears.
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
                    // Runs on both branches, so the old dialog closes after the new load or the
                    // new dialog has started.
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
        // Re-enables item taps when the user returns, for example from the detail screen.
        IsStartNewActivity = true;
    }

    /**
     * Looks up every view the fragment touches; it must run before any of those fields is used.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);

    }

    /**
     * Makes one GET request on a background thread and parses the result on the main thread. The
     * params passed to execute are ignored; the URL comes from API_URL.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if RestClient throws, and onPostExecute then handles the null through its
            // catch block.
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

                // If the request failed, s is null and this call throws, sending control to the
                // catch block. Otherwise the RSS XML becomes JSON, and Gson maps it to
                // PojoAbpAsmita along the path rss, channel, item.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);


                // Appends rather than replaces, so a second successful load places the feed's
                // items after those already shown.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                // The comparison ignores case, so "single" or "Single" selects the one-page pager;
                // any other value, including the empty default, shows the list.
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
                // Shows the no-data panel only when the list is still empty after the merge, for
                // example when the feed had no items.
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                // Hides the spinner on failure. The size check that follows undoes the no-data
                // panel if earlier loads left items on screen, so a failed retry after 10 loaded
                // items keeps the list and shows no message.
                relativeLoader.setVisibility(View.GONE);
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
     * Handles the retry image. It clears the no-data panel and shows the spinner before loading,
     * or opens the no-data dialog when offline.
     */
    @Override
    public void onClick(View v) {

        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }


    }

    /**
     * Adds spacing in pixels for 2 dp; on a display with density 3.0 that gives 6 px.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The first row gets no top or bottom offset; other middle rows keep outRect as
            // RecyclerView passed it in.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;

            }

            // Runs after the first check, so with a single item (count 1, position 0) this block
            // wins and the row gets bottom spacing. getChildAdapterPosition returns -1 for a
            // detached view, which never matches either check unless the count is 0.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }


        }
    }


}
