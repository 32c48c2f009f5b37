/*
 * Fetches an RSS feed once, when the fragment first becomes visible, converts the XML to JSON with
 * XmlToJson, maps it onto TOIpojo with Gson and appends the channel items to a list. That one list
 * instance feeds both a RecyclerView adapter and a ViewPager adapter, so appending and calling
 * notifyDataSetChanged refreshes whichever view is showing. The "pagetype" preference chooses
 * between the list and the single-page pager. View fields are bound in onCreateView, which must
 * run before any load; after the first load, only the retry image and the no-data dialog start
 * another.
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

public class TOIworld extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;

    /**
     * Both adapters hold this same list; loads only append to it, so a second successful load
     * places its items after the earlier ones.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<Item>();

    public NewsTOIAdapter mNewsTOIAdapter;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;

    /**
     * Images are cached in memory and on disk with a gray placeholder for loading, empty URIs and
     * failures; RGB_565 halves memory, for example 1000x500 pixels take 1,000,000 bytes instead of
     * 2,000,000.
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
     * Blank until onCreateView assigns the feed address; the background request reads it at run
     * time, so no load may start earlier.
     */
    public String API_URL = " ";

    int position;

    /**
     * Cleared when a tap opens the details screen so a second tap cannot open another; onResume
     * sets it back.
     */
    boolean IsStartNewActivity=true;

    public int pagecode = 0;
    /**
     * Compared with "single" ignoring case: a match shows the pager, anything else, the empty
     * default included, shows the list.
     */
    String StrNewPageType="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);

        FetchXMLId(view);

        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/296589292.cms";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        // Taken once when the view is created, so a preference change applies only to views built
        // afterwards.
        StrNewPageType=prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Offsets from every decoration are summed by RecyclerView, so this spacing comes on top
        // of the divider's offset.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);

        // Reverse drawing order is requested, and the flip transformer animates pages as they
        // change.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {

                // Requires taps to be enabled, a non-empty list and a position other than -1; the
                // clicked row's lyt_parent becomes the transition source, and the host activity
                // must be a MainActivity for the cast.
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

        // Wrapping the same list keeps pager pages and list rows in step.
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);

        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Limits the automatic load to one per fragment instance; it is set even without a connection,
     * so further loads come only from the retry image or dialog.
     */
    private boolean _hasLoadedOnce= false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // true is always passed up; the argument itself is used only for the load check below.
        super.setUserVisibleHint(true);

        // isVisible is false until the view is created and attached, so an early hint does nothing
        // and does not consume the one-time load.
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
        // Lets item taps open details again once the fragment is back in the foreground.
        IsStartNewActivity = true;
    }

    /**
     * All other methods rely on these fields, so this runs on the inflated view before they are
     * used.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry= (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader= (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound= (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }


    /**
     * doInBackground performs the GET on a worker thread; onPostExecute, on the main thread,
     * parses the reply and updates the views.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Left null when the request throws; parsing null then throws, and the catch branch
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
                // JSON is produced from the XML so Gson can fill TOIpojo; the feed must keep the
                // rss, channel and item nesting for items to arrive.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(jsonString, TOIpojo.class);

                // If any of those levels is absent the chain returns null and throws, ending in
                // the catch branch.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                // The preference decides the single view that becomes visible and gets notified.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);

                    mNewsTOISinglePageAdapter.notifyDataSetChanged();
                }else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);

                    mNewsTOIAdapter.notifyDataSetChanged();
                }

                // For example, zero parsed items leave the no-data panel visible, while 15 items
                // hide it.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListTOI.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else{
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // The panel is first shown, then set by list size, so items from an earlier
                // successful load keep it hidden and remain visible.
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
     * Creates a titleless, transparent-background dialog that ignores outside touches; its one
     * button retries, and any exception during setup is swallowed, so no dialog appears.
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

                    // Online, the loader appears and a new load starts; offline, another dialog
                    // opens. This dialog is dismissed in both cases.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new TOIworld.LoadNewsFeed().execute();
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
     * Responds to the retry image: online it hides the no-data panel, shows the loader and loads;
     * offline it opens the dialog.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new TOIworld.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }
    /**
     * Pads the bottom of the last row with 2 dp turned into pixels by screen density and
     * truncated, such as 4 px at density 2.0 or 5 px at 2.625. Construction calls getResources, so
     * it must happen while the fragment is attached, as in onCreateView.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Each decoration starts from a zeroed rect, so the first row gets no extra offset and
            // the last row gets bottom space; a lone item matches both checks and ends with the
            // bottom space from the second.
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
