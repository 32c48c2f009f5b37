/*
 * Downloads an RSS feed and shows it either as a vertical list or as a single-page flip-animated
 * pager, depending on the stored "pagetype" preference. onCreateView binds the views and gives one
 * shared item list to two adapters. The first fetch starts in setUserVisibleHint when the tab
 * first becomes visible, and later fetches come from the retry icon or the no-data dialog.
 * LoadNewsFeed fetches XML off the UI thread, turns it into JSON with XmlToJson, maps it with Gson
 * into Item objects, appends them and refreshes the visible view.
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

/**
 * Simple {@link Fragment} subclass.
 */
public class AbpAsmitaSurat extends Fragment implements View.OnClickListener {
    /**
     * The same list object is held by both adapters, so items appended here appear once
     * notifyDataSetChanged is called.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    /**
     * Given the feed address in onCreateView; LoadNewsFeed reads it in doInBackground, so it must
     * be assigned before any fetch.
     */
    public String API_URL = " ";
    RecyclerView recycleNewsFeed;
    /**
     * Goes false on the first handled item tap and back to true in onResume, which blocks
     * duplicate detail screens from quick repeated taps.
     */
    boolean IsStartNewActivity = true;
    ViewPager viewPager;
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    public int pagecode = 0;
    /**
     * Fixed when the view is created; a case-insensitive "single" chooses the pager, and any other
     * value chooses the list.
     */
    String StrNewPageType = "";
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Becomes true after the first visible attempt even without network, so only the retry icon or
     * the dialog can load after that.
     */
    private boolean _hasLoadedOnce = false;
    ImageView imgRetry;
    RelativeLayout relativeNodataFound;
    RelativeLayout relativeLoader;
    int position;

    public AbpAsmitaSurat() {
        // Required empty public constructor
    }

    /**
     * Memory and disk caching, with the same grey drawable for loading, empty URI and failure.
     * RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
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
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL = "http://abpasmita.abplive.in/surat/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Defaults to empty when never saved, so list mode is used.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);
        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {
                // Besides the tap guard, the list must be non-empty and the position must not be
                // -1 (no adapter position), otherwise get(position) would throw.
                if (IsStartNewActivity) {
                    if (NewsfeeedListAbpAsmita.size() > 0) {
                        if (position != -1) {
                            // Cleared first, so further taps are ignored until onResume.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListAbpAsmita.get(position);
                            // The host activity must be a MainActivity for this cast to succeed.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(),
                                    mItem.getLink(), mItem.getDcCreator());
                        }

                    }
                }
            }
        });
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // we check that the fragment is becoming visible
        if (this.isVisible()) {
            // Requires the fragment to be shown already; hints that arrive before the view exists
            // skip loading and leave the flag unset for the next hint.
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
     * Show Dialog having No Data Found Message If Internet Connection Is Not Available.
     */
    private void ShowNodatFoundDialog() {
        // Exceptions here, for example from a detached fragment, are caught silently and no dialog
        // is shown.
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
                    // Retries the fetch if the network is available, otherwise opens another
                    // dialog; this one is dismissed either way.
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
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IsStartNewActivity = true;
    }

    /**
     * Fills the view fields that every other method relies on, so it has to run before listeners
     * or fetches.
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
        // Hides the no-data panel and shows the loader first, so the user sees progress during the
        // retry.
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
         * 2 dp converted to pixels, for example 4 px at density 2.0. It calls getResources(), so
         * an instance can only be created while the fragment is attached.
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

            // Checked after the first-row case, so a lone item at position 0 still gets the bottom
            // gap.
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
            // Remains null when the request throws.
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // A null response throws here and is handled by the catch block.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String strJsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();

                // Expects rss → channel → item nesting; a missing level yields a null field and a
                // thrown exception below.
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(strJsonString, PojoAbpAsmita.class);
                // New items are appended, and items from earlier successful loads are kept.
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

                // Hides the loader; the no-data panel appears only if the list is still empty.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                // Shows the panel but hides it again when earlier items exist. For example, with 5
                // items already loaded, a failed retry keeps them visible without the panel.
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


}
