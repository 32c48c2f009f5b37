/*
 * Shows the Rajkot news feed tab: it downloads the feed as RSS XML on a background AsyncTask,
 * turns it into JSON, maps it into model objects with Gson and appends the items to a single list.
 * Both the RecyclerView adapter and the ViewPager adapter read that one list, and the saved
 * "pagetype" preference picks which view is shown. A load runs the first time the tab is visible,
 * and again from the retry image or the offline dialog. Detail screens open from list taps,
 * guarded by a flag that onResume resets.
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

public class AbpAsmitaRajkot extends Fragment implements View.OnClickListener {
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
     * One list instance shared by both adapters; the background task appends to it and then
     * notifies the adapter in use, so neither adapter holds its own copy.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    /**
     * Used inside doInBackground, so it must already hold the Rajkot feed address, which
     * onCreateView assigns before any load can start.
     */
    public String API_URL = " ";
    /**
     * Taps are ignored while this is false; it goes false when a detail screen opens and true
     * again in onResume.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Copied from SharedPreferences; an empty default means the scrolling list rather than the
     * pager.
     */
    String StrNewPageType = "";

    /**
     * Returns fresh display options on each call, with memory and disk caches, EXIF rotation and a
     * gray placeholder for loading, empty and failed images. RGB_565 uses 2 bytes per pixel
     * against 4 for ARGB_8888, halving memory but with no transparency.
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

        // Inflating with a null root means no parent layout params are applied to the root view
        // here.
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL = "http://abpasmita.abplive.in/rajkot/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        StrNewPageType = prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);

        // Configures the vertical list with dividers and the spacing decoration that pads only the
        // final row.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new AbpAsmitaRajkot.SpacesItemDecoration());

        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {

                // A tap opens details only when no launch is pending, the list has items and the
                // position is not -1, RecyclerView's NO_POSITION value.
                if (IsStartNewActivity) {
                    if (NewsfeeedListAbpAsmita.size() > 0) {

                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListAbpAsmita.get(position);

                            // Casts the host to MainActivity and passes the row's lyt_parent view
                            // together with the item's title, date, content, link and creator.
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


        // Built on the same list as the list adapter, so one load feeds both.
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Once set, even by an offline attempt, automatic loading on visibility stops; reloads then
     * come only from the retry image or the dialog.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // Passes true to the base class regardless of the argument.
        super.setUserVisibleHint(true);

        // Nothing happens until the fragment's view is visible, which also guarantees the view
        // fields were assigned in onCreateView.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                 Utils.showToastShort("No InternetConnection !",getActivity());
                 relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }
    }


    /**
     * Builds a title-less, transparent dialog that outside taps cannot dismiss. Its button retries
     * when online; when offline it opens another instance of this same dialog before dismissing
     * the current one. Exceptions while building are caught, and nothing is shown.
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
                    // Dismisses in both cases, after the retry has started or the replacement
                    // dialog is up.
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
        // Allows taps again once the fragment resumes, such as after the detail screen closes.
        IsStartNewActivity = true;
    }

    /**
     * Binds the view fields; every other method relies on this having run first.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);

    }

    /**
     * One GET per execution. Network work runs off the main thread, and parsing and view updates
     * run on it. Any execute arguments go unused.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Null is returned when RestClient throws, and onPostExecute's catch block then takes
            // over.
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

                // A null response throws here and goes to the catch block. A good response is XML
                // converted to JSON, which Gson maps into PojoAbpAsmita, reached through rss,
                // channel and item.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);


                // New items are added after any existing ones, so repeated successful loads show
                // the feed again below the previous copy.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                // Matching ignores case. Only "single" shows the pager, and every other value
                // shows the list.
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
                // The no-data panel depends on the final list size, so an empty feed shows it and
                // any items hide it.
                if(NewsfeeedListAbpAsmita.size()==0)
                {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else
                {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                // On failure the spinner goes away. The no-data panel is shown and then hidden
                // again if earlier items remain, so a failed retry leaves existing news on screen
                // without the message.
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);


                if(NewsfeeedListAbpAsmita.size()==0)
                {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else
                {
                    relativeNodataFound.setVisibility(View.GONE);

                }
            }

        }
    }

    /**
     * Retry image handler: when online it hides the no-data panel, shows the spinner and starts a
     * load; when offline it opens the no-data dialog.
     */
    @Override
    public void onClick(View v) {

        if(Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }else{
            ShowNodatFoundDialog();
        }



    }

    /**
     * Spacing equals 2 dp converted to pixels, for example 2 × 2.0 = 4 px at density 2.0.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Zeroes both offsets for the first row; rows that are neither first nor last keep
            // outRect as given.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;

            }

            // Checked after the first-row case, so a lone item at position 0 with count 1 ends
            // with bottom padding. A detached view reports -1, which matches neither check unless
            // the count is 0.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }


        }
    }


}
