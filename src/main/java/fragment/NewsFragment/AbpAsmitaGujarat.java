/*
 * Loads a regional RSS news feed and shows it either as a vertical list or as a flip-animated
 * pager, fetching automatically only the first time the tab becomes visible. onCreateView wires
 * the widgets, reads the "pagetype" preference and gives both adapters the same item list.
 * LoadNewsFeed is started from the visibility hint, the retry icon or the no-data dialog. It
 * fetches the XML on a worker thread, then on the main thread converts it to JSON, maps it with
 * Gson, appends the items and reveals the chosen view. A row tap opens the details screen, and a
 * flag stops repeat launches until onResume.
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

public class AbpAsmitaGujarat extends Fragment implements View.OnClickListener {


    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    RelativeLayout relativeLoader, relativeNodataFound;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Backing list for both adapters; loads only append to it, so the same items appear again if a
     * second load succeeds.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    /**
     * Replaced in onCreateView; read by the background task when building the request.
     */
    public String API_URL = " ";
    int position;
    /**
     * Tap guard: false after a details screen is launched so further taps are ignored, and true
     * again from onResume.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * "single", compared without case, selects the pager; anything else, including the empty
     * default, selects the list.
     */
    String StrNewPageType = "";
    ViewPager viewPager;
    /**
     * Marked true after the first visible-tab attempt even when offline, so visibility alone never
     * triggers a second fetch.
     */
    private boolean _hasLoadedOnce = false;

    /**
     * Image loader settings that cache in memory and on disk, use a grey placeholder for loading,
     * empty and failed images, and decode as RGB_565, 2 bytes per pixel with no alpha.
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
        API_URL = "http://abpasmita.abplive.in/gujarat/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // The page type is fixed for the lifetime of this view.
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
                // -1 is the no-position value a row can report while being removed or before
                // layout; the size check keeps get() from throwing on an empty list.
                if (IsStartNewActivity && NewsfeeedListAbpAsmita.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListAbpAsmita.get(position);
                    // Requires the host activity to be MainActivity; the row's lyt_parent view is
                    // passed along with the item's title, date, content, link and author.
                    ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(),
                            mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());
                }


            }
        });


        //For single image
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        // Shares the list with the RecyclerView adapter, so pages appear only after a load appends
        // items; FlipHorizontalTransformer animates the swipe.
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());


        // Both adapters already read the shared list, so this redraw only matters when a recreated
        // view finds items left from an earlier load.
        mNewsAsmitaAdabpter.notifyDataSetChanged();

        imgRetry.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // Until the view is created and attached, isVisible() returns false, so early hints are
        // ignored and no null widget is touched.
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
     * Retry prompt for offline use; pressing its button while still offline shows a new dialog
     * before this one is dismissed. Any exception in setup, for example when getActivity() is
     * null, is caught and ignored, and nothing is shown.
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
        // Allows one new tap to open details after returning from that screen.
        IsStartNewActivity = true;
    }


    /**
     * Fills every widget field from the inflated layout; it must run before the fields are read.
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
     * Only the network call runs in doInBackground; all list and view changes happen in
     * onPostExecute on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Left null when the request throws; onPostExecute then hits an exception on
            // s.toString() and goes to its catch block.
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
                // XmlToJson produces JSON whose rss, channel and item nesting Gson maps onto
                // PojoAbpAsmita; bad XML, a null body or a missing level throws into the catch
                // below.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson mGson = new Gson();
                PojoAbpAsmita mNewsfeeedData = mGson.fromJson(jsonString, PojoAbpAsmita.class);
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Shows and refreshes only the chosen view; the hidden adapter still picks up the
                // items from the shared list.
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
                // A feed that parses with no items still shows the no-data panel.
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);

                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Failure hides the loader, and the final panel state depends on the list, so news
                // from an earlier success stays visible and only an empty list shows no-data.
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
     * Gives the last row a bottom gap; the first row and the rows between get no extra offset.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // 2dp in pixels for this display, e.g. 2 px at density 1.0 or 6 px at 3.0.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // With a single item both branches run in order, so the last one wins and leaves
            // bottom = space and top = 0.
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
