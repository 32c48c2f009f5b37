/*
 * Shows one RSS news feed in a tab: the feed is fetched over HTTP on a worker thread, converted
 * from XML to JSON and parsed with Gson into Item objects. onCreateView wires the views and two
 * adapters that share the one list NewsfeeedListAbpAsmita, so the list and the pager always hold
 * the same items. LoadNewsFeed appends to that list and, on the main thread, picks which of the
 * two views to show from the stored "pagetype" preference. Loading starts the first time the tab
 * becomes visible, or when the retry image or the dialog's retry button is pressed.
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

public class AbpAsmitaBollyWood extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    RelativeLayout relativeLoader, relativeNodataFound;
    ViewPager viewPager;
    int position;
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    /**
     * Both adapters hold this list by reference. Every successful load adds to it with addAll, so
     * items from an earlier load stay in place.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    public String API_URL = " ";
    /**
     * Set false on the first accepted item tap and back to true only in onResume. A second tap
     * before the details screen covers this one therefore does not start navigation twice.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;

    /**
     * Read once in onCreateView. "single" in any letter case selects the pager; any other value,
     * including the empty default, selects the list.
     */
    String StrNewPageType = "";

    /**
     * Builds Universal Image Loader options: images are cached in memory and on disk, and EXIF
     * orientation is honored. The same gray drawable shows while loading, for an empty URI and on
     * failure. RGB_565 decoding takes 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    public DisplayImageOptions getImageOptions() {
        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder()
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

    /**
     * API_URL must be set here, before any load starts, because LoadNewsFeed reads the field
     * when it runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL = "http://abpasmita.abplive.in/entertainment/feed";
        // The preference file is opened through the application context. An editor is obtained,
        // but this class only reads "pagetype".
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new AbpAsmitaBollyWood.SpacesItemDecoration());

        // The adapter is created over the still empty list; onPostExecute fills that same list
        // later and calls notifyDataSetChanged.
        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which_action) {
                // -1 is RecyclerView's no-position value for a view that is no longer bound. The
                // size check keeps get() from running on an empty list.
                if (IsStartNewActivity && NewsfeeedListAbpAsmita.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    final Item mItem = NewsfeeedListAbpAsmita.get(position);
                    // The cast requires the fragment to be hosted by MainActivity; any other host
                    // makes the tap throw ClassCastException.
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());
                }
            }
        });

        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        // Passing true draws later pages over earlier ones while the flip transformer animates
        // between them.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());


        imgRetry.setOnClickListener(this);

        return view;
    }


    /**
     * Becomes true after the first visible load attempt, even one that failed for lack of network.
     * Later visibility changes then do nothing, and only the retry controls can load again.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is false until the fragment's view is attached and shown. A hint that
        // arrives before then neither loads nor marks the feed as loaded.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    // This panel stays shown until onClick hides it on a retry made with network
                    // available.
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }

    }

    /**
     * Opens a modal retry dialog that cannot be closed by touching outside it. Its button loads
     * again when online, or opens a fresh copy of this dialog when still offline, and then
     * dismisses the current one. Any exception while building or showing the dialog, for example
     * when there is no activity, is swallowed and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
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
        // Re-enables item taps when the user comes back from the details screen.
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
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converts 2 dp to pixels for the current screen, e.g. 4 px at density 2.0, truncated by
         * the int cast. It is computed when the decoration is built, which needs the fragment
         * attached for getResources().
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets no top or bottom offset, and the last gets a bottom offset of
            // space. With a single item both checks match and the second wins, leaving bottom =
            // space. Other items keep whatever outRect already holds.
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


    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; onPostExecute then handles that through its catch
            // branch.
            String responseString = null;
            try {
                // API_URL is read here, on the worker thread, at the moment the task runs.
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
                // A null response makes s.toString() throw NullPointerException, and malformed XML
                // or JSON fails in the parsing calls. Both cases land in the catch block below.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);

                // The rss, channel, item path mirrors an RSS document. A missing element leaves a
                // null that throws here, which also falls into the catch block.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);

                    mNewsAsmitaPagerSingleAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);

                    mNewsAsmitaAdabpter.notifyDataSetChanged();
                }

                // The loader always hides after a successful parse. The no-data panel shows only
                // when the shared list is still empty.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                // Shown first, then decided again by list size. It stays visible only when no
                // items were ever loaded, so items from an earlier load stay on screen after a
                // failed reload.
                relativeNodataFound.setVisibility(View.VISIBLE);
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }


}
