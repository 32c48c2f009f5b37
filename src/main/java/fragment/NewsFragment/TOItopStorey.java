/*
 * Downloads an RSS feed on a background thread the first time the fragment becomes visible, turns
 * the XML reply into JSON with XmlToJson and maps it through Gson onto TOIpojo, then appends the
 * channel items to one list. That single list instance backs both a RecyclerView adapter and a
 * ViewPager adapter, so addAll followed by notifyDataSetChanged is how either view refreshes. The
 * stored "pagetype" preference decides which of the two views is shown after a load. onCreateView
 * must run first because it binds every view field; after the first load, only the retry image and
 * the no-data dialog start another one.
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

public class TOItopStorey extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;

    /**
     * Shared by reference with both adapters; items are only appended here, so each successful
     * load adds its items after whatever an earlier load left.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<Item>();

    public NewsTOIAdapter mNewsTOIAdapter;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;

    /**
     * Caches in memory and on disk and shows the gray placeholder while loading, for an empty URI
     * and on failure; RGB_565 uses 2 bytes per pixel instead of 4, so a 600x400 image needs
     * 480,000 bytes rather than 960,000.
     */
    public DisplayImageOptions getImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }
    ViewPager viewPager;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    ImageView imgRetry;
    RelativeLayout relativeLoader,relativeNodataFound;


    /**
     * A blank placeholder until onCreateView assigns the feed address; LoadNewsFeed reads it when
     * the request runs, so it has to be set before any load starts.
     */
    public String API_URL = " ";

    int position;

    /**
     * Tap gate: cleared when a details screen is launched so quick repeated taps open only one,
     * and set again in onResume.
     */
    boolean IsStartNewActivity=true;

    public int pagecode = 0;
    /**
     * "single" in any letter case selects the pager; every other value, including the empty
     * default, selects the list.
     */
    String StrNewPageType="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);

        FetchXMLId(view);

        API_URL = "http://timesofindia.indiatimes.com/rssfeedstopstories.cms";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        // Read once per view creation, so a changed preference only takes effect when this view is
        // built again.
        StrNewPageType=prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // RecyclerView adds up the offsets of all decorations, so this spacing is added to the
        // divider's own offset rather than replacing it.
        recycleNewsFeed.addItemDecoration(new TOItopStorey.SpacesItemDecoration());

        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);

        // Passing true draws pages in reverse order while the flip transformer animates each page
        // change.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {

                // Opens details only when taps are enabled, the list has items and the position is
                // not -1; the row's lyt_parent view is passed as the transition source, and the
                // host activity must be a MainActivity for the cast to work.
                if (IsStartNewActivity) {
                    if (NewsfeeedListTOI.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListTOI.get(position);

                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent),
                                    mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                        }
                    }
                }
            }

        });

        // Built over the same list as the RecyclerView adapter, so both views hold identical
        // items.
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);

        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Keeps the automatic load to at most one per fragment instance; it is set even when offline,
     * which leaves later loads to the retry image or dialog.
     */
    private boolean _hasLoadedOnce= false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // The superclass is always told true; the real argument only feeds the load decision
        // below.
        super.setUserVisibleHint(true);

        // isVisible stays false until the fragment's view exists and is attached, so a hint
        // arriving before onCreateView does nothing and leaves the flag unset for a later call.
        if (this.isVisible()) {
            // start only if visible to user and never start before.
            if(isFragmentVisible_ && !_hasLoadedOnce){
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }

                _hasLoadedOnce=true;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables item taps when the fragment returns from the details screen.
        IsStartNewActivity = true;
    }

    /**
     * Every other method uses these fields, so this must run on the inflated view before anything
     * else touches them.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry= (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader= (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound= (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }


    /**
     * The GET runs off the main thread in doInBackground; parsing and all view changes happen in
     * onPostExecute, which runs on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; the parsing below then throws and the catch branch
            // shows the no-data panel.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The XML is converted to JSON so Gson can map it; the feed's rss, channel and
                // item nesting must match TOIpojo.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(jsonString, TOIpojo.class);

                // A missing rss, channel or item level yields null here and throws, which the
                // catch branch below handles.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                // Only the view picked by the preference is made visible and notified.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);

                    mNewsTOISinglePageAdapter.notifyDataSetChanged();
                }else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);

                    mNewsTOIAdapter.notifyDataSetChanged();
                }

                // With an empty feed the loader hides and the no-data panel appears; with, say, 20
                // items the panel hides.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListTOI.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else{
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // The panel is shown and then decided again by list size, so items kept from an
                // earlier load keep it hidden and stay on screen.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);
                if (NewsfeeedListTOI.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else{
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a titleless dialog with a transparent background that a touch outside cannot close;
     * its button retries the load, and any exception while building or showing it is swallowed, so
     * nothing appears.
     */
    private void ShowNodatFoundDialog(){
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

                    // With a connection the loader shows and a new load starts; without one a
                    // fresh dialog opens. Either way this dialog is dismissed afterwards.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new TOItopStorey.LoadNewsFeed().execute();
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

    /**
     * Taps on the retry image: hides the no-data panel and shows the loader before loading, or
     * opens the dialog when offline.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new TOItopStorey.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }
    /**
     * Adds space below the last row; 2 dp is scaled by screen density and truncated by the cast,
     * so density 3.0 gives 6 px and 1.5 gives 3 px. getResources is called on construction, so it
     * needs the fragment attached, as it is in onCreateView.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // RecyclerView zeroes the rect before each decoration, so the first row adds nothing
            // and the last row gets space below; with a single item both checks match and the
            // second wins, giving that row the bottom space.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            if (parent.getChildAdapterPosition(view) == state.getItemCount()-1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
