/*
 * Shows a news feed in a tab. The first time the tab becomes visible, a background task downloads
 * the crime RSS feed, converts the XML to JSON and maps it with Gson to a PojoAbpAsmita. The task
 * then appends the feed's items to NewsfeeedListAbpAsmita, a single list shared by a RecyclerView
 * adapter and a ViewPager adapter. The saved "pagetype" preference decides which of the two views
 * is shown. onCreateView must run before any load, because it binds the views and adapters that
 * onPostExecute and the retry paths use.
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

public class AbpAsmitaCrime extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    int position;
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    RelativeLayout relativeLoader;
    RelativeLayout relativeNodataFound;
    /**
     * Backing list given to both adapters in onCreateView. Loads append to it and notify the
     * adapters, so it must stay the same list instance.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    /**
     * Holds a single space until onCreateView sets the feed URL. LoadNewsFeed reads it on the
     * worker thread.
     */
    public String API_URL = " ";
    /**
     * Stops the details screen from opening twice: the first item click clears it, and onResume
     * sets it again when the fragment returns to the front.
     */
    boolean IsStartNewActivity = true;
    ViewPager viewPager;
    public int pagecode = 0;
    /**
     * Holds the "pagetype" preference. "single" in any case selects the ViewPager; anything else,
     * including the empty default, selects the list.
     */
    String StrNewPageType = "";
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    /**
     * Limits the visibility-triggered load to once per fragment instance. It is set even when no
     * network was found, so after that only the retry paths load.
     */
    private boolean _hasLoadedOnce = false;

    /**
     * Caches images in memory and on disk, follows EXIF orientation, and uses the grey placeholder
     * while loading, for an empty URI and on failure. RGB_565 decoding uses two bytes per pixel
     * instead of four.
     */
    public DisplayImageOptions getImageOptions(){
        DisplayImageOptions   options = new DisplayImageOptions.Builder()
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
    //   Override for setting custom layout
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root.
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);     // set actual XML

        FetchXMLId(view);

        API_URL = "http://abpasmita.abplive.in/crime/feed";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read once per view creation, so a later change to the preference shows only after the
        // view is recreated.
        StrNewPageType = prefUserLoginData.getString("pagetype","");

        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        // Two decorations are stacked: the divider draws the lines, and SpacesItemDecoration
        // adjusts the offsets of the first and last rows.
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        // Before reading the item, a click must pass the guard flag, a non-empty list and a
        // position other than -1, which means no adapter position.
        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {

                if(IsStartNewActivity) {
                    if (NewsfeeedListAbpAsmita.size() > 0) {
                        if (position != -1) {

                            // Cleared before navigating, so a second tap before onResume does
                            // nothing.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListAbpAsmita.get(position);
                            // The cast needs the host activity to be MainActivity. The lyt_parent
                            // view inside the clicked row is passed along with the item's title,
                            // date, encoded content, link and creator.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());

                        }
                    }
                }

            }
        });

        // The pager adapter gets the same list instance, so one load fills both views.
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        // Retry clicks go to this fragment's onClick.
        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * A load starts only when the fragment is already visible, the hint is true and nothing has
     * been loaded yet.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        if (this.isVisible())
        {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce)
            {

                // With a network, the loader shows and the fetch starts. Without one, a toast and
                // the no-data panel are shown instead.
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
     * Downloads on a worker thread and updates the views in onPostExecute on the main thread. The
     * String params are not read.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, and onPostExecute then goes to its catch.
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

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // A null response throws here, so a failed download ends in the catch block.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();

                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();

                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);

                // addAll appends, so items from earlier successful loads stay. A missing rss,
                // channel or item list throws into the catch.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Example: pagetype "Single" matches, so the pager shows and the list hides. An
                // empty pagetype shows the list.
                if(StrNewPageType.equalsIgnoreCase("single")){
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsAsmitaPagerSingleAdapter.notifyDataSetChanged();
                }else{
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsAsmitaAdabpter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);

                // Checked after the append, so a feed with zero items on a first load leaves the
                // no-data panel showing.
                if(NewsfeeedListAbpAsmita.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {

                // On any failure the loader hides, and the no-data panel stays hidden only if
                // items from an earlier load are still in the list.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);

                if(NewsfeeedListAbpAsmita.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a dialog with no title and a transparent background that does not close on an outside
     * tap. Its OK text reloads when a network is present, or opens a fresh dialog when offline.
     * Exceptions while building it are ignored.
     */
    private void ShowNodatFoundDialog(){

        try {

            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            dialog.setCanceledOnTouchOutside(false);

            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new LoadNewsFeed().execute();
                    } else {
                        ShowNodatFoundDialog();
                    }

                    // Runs after either branch, so when offline the new dialog is already showing
                    // before this one closes.
                    dialog.dismiss();
                }

            });

            dialog.show();

        }catch (Exception e2){


        }

    }

    /**
     * Runs on return from the details screen and enables item clicks again.
     */
    @Override
    public void onResume() {
        super.onResume();
        IsStartNewActivity =true;
    }

    /**
     * These ids must exist in fragment_tab_abp_asmita, or the later calls on these fields fail.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView)view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager)view.findViewById(R.id.pager);
        imgRetry = (ImageView)view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout)view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout)view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Hides the no-data panel and reloads, or opens the no-data dialog when offline. It ignores
     * _hasLoadedOnce, so retries can run any number of times.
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
     * Sets no offset for the first row and a bottom gap for the last; other rows keep their
     * existing offsets.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2dp converted with the screen density, for example 4 px at density 2.0. getResources
         * needs the fragment attached, which holds because this is built in onCreateView.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            // Checked after the first-row case, so with one item (position 0, count 1) the bottom
            // gap still applies.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
