/*
 * Shows a second city's news RSS feed as either a vertical list or flip-animated swipe pages,
 * chosen by the saved "pagetype" preference. Each time onCreateView runs, it wires both adapters
 * to one shared item list and starts a load at once. The no-data dialog handles the case with no
 * network. LoadNewsFeed fetches the feed on a background thread, converts the XML to JSON, maps it
 * with Gson and swaps the new items into the shared list before notifying the adapter being shown.
 * The retry icon and the dialog's button both rerun the same task.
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

public class TOIahemdabad extends Fragment implements View.OnClickListener {



    /**
     * Universal Image Loader options: memory and disk caching, EXIF-aware orientation, and a gray
     * placeholder for loading, an empty URI or failure. RGB_565 uses 2 bytes per pixel against 4
     * for ARGB_8888.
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


    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    ViewPager viewPager;
    public NewsTOIAdapter mNewsTOIAdapter;
    RelativeLayout relativeLoader, relativeNodataFound;
    /**
     * Shared by both adapters, so filling it and notifying the visible adapter updates either
     * view. The field outlives the view, so each recreated view loads again and refills the
     * same list.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    /**
     * Replaced in onCreateView before the first load starts, so no request uses this value.
     */
    public String API_URL = " ";
    int position;
    /**
     * Set false by the first item tap and true again in onResume, so double taps open the details
     * screen once.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * "single", compared ignoring case, selects the pager; the empty default and any other value
     * select the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_toi, null);
        FetchXMLId(view);
        API_URL = "http://timesofindia.indiatimes.com/rssfeeds/-2128821153.cms";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read when the view is created, so a new preference applies only to views built after the
        // change.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Second decoration after the divider; the divider and the edge spacing add together.
        recycleNewsFeed.addItemDecoration(new TOIahemdabad.SpacesItemDecoration());
        mNewsTOIAdapter = new NewsTOIAdapter(getActivity(), NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);

        mNewsTOIAdapter.setOnItemClickListener(new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // Guards against a tap while navigation is pending, an empty list, or position -1,
                // which would make get() throw.
                if (IsStartNewActivity && NewsfeeedListTOI.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListTOI.get(position);
                    // Requires MainActivity as host because of the cast; sends the tapped item's
                    // fields with the "TOI" source tag.
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "TOI");
                }
            }
        });
        // Built on the same list as the list adapter, so one fill serves both views.
        mNewsTOISinglePageAdapter = new NewsTOISinglePageAdapter(getActivity(), NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        // Loads on every view creation, so navigating away and back issues a new request.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeLoader.setVisibility(View.VISIBLE);
            new TOIahemdabad.LoadNewsFeed().execute();

        } else {
            // When offline, shows the retry dialog rather than the no-data layout, which keeps its
            // layout default.
            ShowNodatFoundDialog();
        }
        return view;
    }


    /**
     * Title-less dialog with a transparent window that ignores outside taps; if anything in
     * building or showing it throws, the exception is swallowed and nothing is shown.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With network, reloads behind the loader; offline, opens another dialog;
                    // either way this one is then dismissed.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new TOIahemdabad.LoadNewsFeed().execute();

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
        // Lets item taps open the details screen again after returning.
        IsStartNewActivity = true;
    }

    /**
     * Must run before any method touching these fields.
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
        if (Utils.isNetworkAvailable(getActivity())) {
            // Hides no-data before showing the loader so the two never overlap during the request.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new TOIahemdabad.LoadNewsFeed().execute();

        } else {

            ShowNodatFoundDialog();
        }
    }

    /**
     * Network work runs in doInBackground; onPostExecute runs on the main thread, where views and
     * the shared list may be changed.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null when the request throws, which sends onPostExecute into its catch path
            // through result.toString().
            String response = null;

            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                response = restClient.getResponse();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // XML is converted to JSON for Gson; TOIpojo expects the rss, channel and item
                // nesting.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonstr = xmlToJson.toString().trim();
                Gson gson = new Gson();
                TOIpojo mTOIpojo = gson.fromJson(jsonstr, TOIpojo.class);
                // Replaces the items of an earlier load, so a reload shows each item once.
                List<Item> items = new ArrayList<>(mTOIpojo.getRss().getChannel().getItem());
                NewsfeeedListTOI.clear();
                NewsfeeedListTOI.addAll(items);

                // Shows and notifies only the view chosen by the preference.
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
                // An empty item array counts as a successful load but leaves no-data visible.
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Reached on a null body, bad XML or a missing element. The loader hides, and
                // no-data stays only if the list is empty: with 15 items from a previous load, it
                // is set visible and then hidden, so those items remain.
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

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2dp in pixels by display density, for example 4 px at density 2.0; getResources() works
         * because the fragment is attached when onCreateView creates this.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No extra space around the first row.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            // Adds space below the last row; a lone item is both first and last, and this later
            // check sets its bottom space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
