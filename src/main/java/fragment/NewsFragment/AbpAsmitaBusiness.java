/*
 * Loads the business RSS feed for one tab: an HTTP GET runs on a worker thread, then XML-to-JSON
 * conversion and Gson parsing into Item objects run on the main thread. The RecyclerView adapter
 * and the ViewPager adapter are both built over the same NewsfeeedListAbpAsmita list. LoadNewsFeed
 * appends to that list and refreshes whichever view the stored "pagetype" preference selects. A
 * load starts on the first visible hint, on a tap of the retry image, or from the retry dialog,
 * and item taps are blocked after one navigation until onResume.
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

public class AbpAsmitaBusiness extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    RelativeLayout relativeLoader, relativeNodataFound;
    ViewPager viewPager;
    int position;
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    /**
     * Owned by this fragment and passed by reference to both adapters. Each successful load
     * appends to it, keeping what earlier loads added.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    public String API_URL = " ";
    /**
     * Guards against starting the details screen twice from quick taps. A tap clears it, and only
     * onResume sets it again.
     */
    boolean IsStartNewActivity = true;
    public int pagecode=0;
    /**
     * "single", compared case-insensitively, shows the pager. Any other stored value, or the empty
     * default when none is stored, shows the vertical list.
     */
    String StrNewPageType="";
    /**
     * Returns Universal Image Loader display options: memory and disk caching, EXIF-aware
     * rotation, and one gray placeholder for loading, empty URI and failure. RGB_565 halves bitmap
     * memory compared with ARGB_8888, at 2 bytes per pixel instead of 4.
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
     * API_URL must be assigned here, before any load, because LoadNewsFeed reads the field when
     * it runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL = "http://abpasmita.abplive.in/business/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read once here; changing the preference takes effect only when the view is created
        // again.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        // Created over the empty list, which onPostExecute fills in place before calling
        // notifyDataSetChanged.
        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which_action) {
                // Skips taps while navigation is blocked, on an empty list, or with RecyclerView's
                // -1 no-position value, which would make get() throw.
                if (IsStartNewActivity && NewsfeeedListAbpAsmita.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    final Item mItem = NewsfeeedListAbpAsmita.get(position);
                    // The host activity must be a MainActivity for this cast to succeed.
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());
                }
            }
        });

        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);

        // true sets reverse drawing order so the flip transformer can draw the incoming page above
        // the outgoing one.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Marks that the first visible load was attempted, whether it succeeded or not. After that,
     * visibility changes no longer trigger loads.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // Until the view is attached and shown, isVisible() is false, so an early hint is ignored
        // without setting _hasLoadedOnce.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    // Offline on first view: the toast and the no-data panel appear, and retrying
                    // is left to the retry controls.
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }

    }

    /**
     * Shows a dialog that touching outside does not dismiss. Its retry button either starts a load
     * when online or shows a new dialog of the same kind when offline, then dismisses itself.
     * Exceptions during setup, such as a missing activity, are caught silently, so no dialog is
     * shown.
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
        // Called again when the details screen closes, so the next item tap is accepted.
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
            // Hides the no-data panel before showing the loader, so only the loader is visible
            // during the request.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2 dp in pixels, e.g. 6 px at density 3.0, truncated toward zero. getResources() needs
         * the fragment attached when the decoration is constructed.
         */
        private int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 gets zero top and bottom offsets, and the last position gets space at the
            // bottom. A lone item matches both checks and keeps the bottom offset from the second.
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
            // Remains null when the request throws, and onPostExecute's catch then handles it.
            String responseString = null;
            try {
                // The URL is taken from API_URL when the task runs, not when it was created.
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
                // A null response throws NullPointerException at s.toString(); conversion or Gson
                // errors throw here too. All of them are caught below.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(jsonString, PojoAbpAsmita.class);

                // Reaches the item array through rss and channel. If any level is missing, the
                // resulting NullPointerException goes to the catch block.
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

                // After parsing, the loader hides, and the no-data panel depends only on whether
                // the shared list holds any items.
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
                // Set visible, then overridden by the size check, so earlier items stay on screen
                // after a failed reload and the panel shows only for an empty list.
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
