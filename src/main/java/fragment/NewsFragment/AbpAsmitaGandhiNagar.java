/*
 * Shows one regional RSS news feed as either a scrolling list or a page-flipping pager, and loads
 * it once when the tab first becomes visible. onCreateView binds the widgets, reads the "pagetype"
 * preference and attaches two adapters that share one item list. setUserVisibleHint, the retry
 * icon and the no-data dialog each start a LoadNewsFeed task. That task downloads the feed off the
 * main thread, converts the XML to JSON, parses it with Gson into Item objects, appends them to
 * the shared list and then shows whichever view the preference chose. Tapping a list row opens the
 * details screen, guarded by a flag that onResume resets.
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

public class AbpAsmitaGandhiNagar extends Fragment implements View.OnClickListener {


    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    RelativeLayout relativeLoader, relativeNodataFound;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * One list shared by the RecyclerView adapter and the pager adapter, so a single addAll feeds
     * both views; it is only appended to, never cleared, so each successful load adds its items
     * after those already held.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    /**
     * Placeholder until onCreateView sets the feed address; LoadNewsFeed reads it on the
     * background thread.
     */
    public String API_URL = " ";
    int position;
    /**
     * Double-tap guard: cleared when a details screen is launched so further taps are ignored, and
     * set back to true in onResume when the user returns.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Copied from the "pagetype" preference in onCreateView; "single" in any case selects the
     * pager, and any other value, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    ViewPager viewPager;
    /**
     * Set after the first visibility-triggered attempt whether or not the network was up, so later
     * visibility changes never fetch again; further loads come only from the retry icon or the
     * dialog.
     */
    private boolean _hasLoadedOnce = false;

    /**
     * Universal Image Loader settings with memory and disk caching and a grey placeholder for
     * loading, empty and failed images; RGB_565 stores 2 bytes per pixel instead of 4 for
     * ARGB_8888, halving bitmap memory at the cost of transparency.
     */
    public DisplayImageOptions getImageOptions() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return defaultOptions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL  = "http://abpasmita.abplive.in/gandhinagar/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // "pagetype" is read only here, so a change to the preference takes effect the next time
        // the view is created.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);
        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int type) {
                // A position of -1 is the adapter's no-position value for a row being removed or
                // not yet laid out; the size check keeps get() from throwing on an empty list.
                if (IsStartNewActivity && NewsfeeedListAbpAsmita.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListAbpAsmita.get(position);
                    // The cast requires the host activity to be MainActivity; the tapped row's
                    // lyt_parent view is passed along with the item's title, date, content, link
                    // and author.
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(),
                            mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());
                }


            }
        });


        //For single image
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        // Built over the same list as the RecyclerView adapter, so it stays empty until a load
        // succeeds; the flip transformer animates page changes.
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());


        imgRetry.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible() is false until the view exists and is attached, so a hint that arrives
        // before onCreateView does nothing, and the widgets below are never touched while still
        // null.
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
     * Offers a retry when offline. If the network is still down when its button is pressed, it
     * opens a fresh dialog before dismissing the current one, so the prompt repeats. Any exception
     * while building the dialog, such as a detached fragment with no activity, is swallowed and no
     * dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes();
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
        // Re-arms the row tap guard once the user comes back from the details screen.
        IsStartNewActivity = true;
    }


    /**
     * Must run before any widget field is used; every view reference in this fragment comes from
     * here.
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
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }


    }


    /**
     * doInBackground runs off the main thread and only fetches; onPostExecute runs on the main
     * thread, which is where the shared list and the views are changed.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, and onPostExecute then fails on s.toString() and
            // takes its catch path.
            String responseString=null;
            try {
                RestClient mRestClient = new RestClient(API_URL);
                mRestClient.Execute(RequestMethod.GET);
               responseString  = mRestClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The RSS XML is turned into JSON so Gson can map the rss, channel and item levels
                // onto PojoAbpAsmita; a null body, malformed XML or a missing level lands in the
                // catch below.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson mGson = new Gson();
                PojoAbpAsmita mNewsfeeedData = mGson.fromJson(jsonString, PojoAbpAsmita.class);
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Only the view in use is made visible and refreshed; the other adapter still sees
                // the new items through the shared list.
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
                // A feed that parses but holds no items still shows the no-data panel.
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);

                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On failure the loader is hidden, and the no-data panel ends up shown only when
                // no earlier load left items in the list, so a failed retry keeps existing news on
                // screen.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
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
     * Adds a gap after the final row only, on top of the divider decoration.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Converts 2dp to pixels for the screen density, e.g. 6 px at density 3.0;
            // getResources() needs the fragment attached, which holds because it is built in
            // onCreateView.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // For a one-item list both checks match: the first sets 0 and 0, then the second sets
            // bottom to space, so a lone row still gets the bottom gap. Rows in between get no
            // extra offset from this decoration.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }

            // Bottom spacing only after the last item
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }

        }
    }

}
