/*
 * Loads an RSS feed from a fixed URL and presents its items either as a scrolling list or as a
 * pager with a flip animation, depending on a saved preference. Both adapters read one shared item
 * list built up by LoadNewsFeed. The first load is deferred until the tab becomes visible; the
 * retry image and the retry dialog start later ones. In LoadNewsFeed, the background step
 * downloads the text, and the UI-thread step converts XML to JSON, maps it with Gson and toggles
 * the loader, no-data panel and visible view. A tap guard, reset in onResume, limits item taps to
 * one open details screen.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsAsmitaAdabpter;
import adapter.NewsAdapter.NewsAsmitaPagerSingleAdapter;

import android.annotation.SuppressLint;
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

/**
 * Implements the click listener itself; the retry image is wired to onClick in onCreateView.
 */
public class AbpAsmitaJyotish extends Fragment implements View.OnClickListener {

     SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    /**
     * Shared by the list adapter and the pager adapter; each load appends here, and a notify on
     * the shown adapter makes the new items appear.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<Item>();

    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;

    ImageView imgRetry;
    RelativeLayout relativeLoader,relativeNodataFound;
    public String API_URL = " ";
    
     /**
      * Cleared when an item opens the details screen and restored in onResume, so a double tap
      * cannot open two screens.
      */
     boolean IsStartNewActivity = true;
    public int pagecode = 0;

     int position;
    ViewPager viewPager;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    /**
     * "single" compared ignoring case picks the pager; any other value, the empty default
     * included, picks the list.
     */
    String StrNewPageType = "";
    RecyclerView recycleNewsFeed;

    @Nullable
    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);

        FetchXMLId(view);

          // LoadNewsFeed reads this when it runs, so it must be assigned before any load
          // starts.
          API_URL = "http://abpasmita.abplive.in/dharam-jyotish/feed";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        
         // Taken from preferences only here, so changing the stored value matters only after the
         // view is recreated.
         StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        // Both adapters hold this very list, so items appended in onPostExecute show in whichever
        // view is visible after its notify.
        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);
        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {

                if (IsStartNewActivity) {
                    // -1 means the row has no adapter position, and an empty list has nothing to
                    // open; either way the guard stays set, so the next valid tap still opens an
                    // item.
                    if (NewsfeeedListAbpAsmita.size() > 0 && position != -1) {
                        IsStartNewActivity = false;
                        Item mItem = NewsfeeedListAbpAsmita.get(position);
                        // Hands the row's lyt_parent view and the item's title, date, encoded
                        // content, link and creator to the details screen; the host must be a
                        // MainActivity for the cast to succeed.
                        ActivityNewsDetails.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(),mItem.getDcCreator());
                    }
                }
            }
        });

        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        // true requests reverse drawing order for pages while FlipHorizontalTransformer animates
        // them.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }


    /**
     * Marked true after the first attempt even when offline, so later visibility changes start no
     * load; the retry image or the dialog must be used instead.
     */
    private boolean _hasLoadedOnce= false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(true);
        // isVisible() needs the view created and attached, so a hint sent before onCreateView
        // starts nothing.
        if (this.isVisible() && isVisibleToUser) // if isVisible to user and has not loaded before
        {
            if (!_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                }
                else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce=true;
            }

        }
    }

    /**
     * The GET runs on a worker thread; the UI-thread step parses the result and updates every
     * view.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null when the request throws; result.toString() in onPostExecute then
            // throws, and the catch branch shows the no-data panel.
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

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Converting to JSON text lets Gson map the rss, channel and item structure onto
                // PojoAbpAsmita.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim())
                        .build();

                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();

                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);
                // Adds to any items already loaded; a null channel or item list throws and falls
                // to the catch branch.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // The visible view's adapter is the one notified.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsAsmitaPagerSingleAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsAsmitaAdabpter.notifyDataSetChanged();


                }
                // Hiding the loader first means an empty feed leaves only the no-data panel on
                // screen.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                else
                {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Reached on any download, conversion or mapping error. The panel is shown, then
                // set by the list size: 0 items keeps it visible, while 5 items left from an
                // earlier load hide it again, so those items stay visible.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);

                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                else
                {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

       /**
        * Returns a new options object each time: cached in memory and on disk, EXIF-rotated, the
        * gray image for loading, empty URI and failure, and RGB_565 at 2 bytes per pixel rather
        * than 4.
        */
       public DisplayImageOptions getImageOptions() {
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return mDisplayImageOptions;
    }



    @SuppressLint("WrongConstant")
    private void ShowNodatFoundDialog() {
        // Errors while creating or showing the dialog are dropped by the empty catch; no dialog
        // shows and no log is written.
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
            // Touches outside the dialog are ignored; the back key is not changed by this call.
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a connection, it shows the loader and reloads. Without one, it opens
                    // another copy of this dialog before dismissing this one, so a dialog stays on
                    // screen until the network returns.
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


        } catch (Exception r) {

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restores the tap guard when the fragment comes back from the details screen.
        IsStartNewActivity = true;
    }

    /**
     * Looks up the widgets in the inflated layout; nothing else in the fragment may touch those
     * fields before this runs.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }


    @Override
    public void onClick(View v) {
        // Hides the no-data panel so only the loader shows while fetching; onPostExecute sets the
        // final panel state.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }
    /**
     * Gives the list end spacing: zero offsets for the first row and a bottom gap under the last.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2 dp in pixels, fixed at creation; density 2.0 gives 4 px. getResources() requires an
         * attached fragment, as during onCreateView.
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
            // Checked after the first-row case, so a one-item list (0 equals 1 - 1) still gets the
            // bottom gap. Middle rows keep the offsets RecyclerView supplied.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

}
