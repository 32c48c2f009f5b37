/*
 * Loads one RSS news feed and shows it either as a scrolling list or as a one-item pager with a
 * horizontal flip, chosen from the stored "pagetype" preference. onCreateView binds the views,
 * sets the feed address and gives both adapters one shared item list. LoadNewsFeed downloads the
 * feed on a worker thread, then on the UI thread turns the XML into JSON, parses it with Gson and
 * appends the items before notifying the visible adapter. Loads start once on first visibility, or
 * from the retry icon and the no-data dialog.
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

public class AbpAsmitaBaroda extends Fragment implements View.OnClickListener {

    SharedPreferences.Editor editorUserLoginData;
    SharedPreferences prefUserLoginData;
    RecyclerView recycleNewsFeed;
    ViewPager viewPager;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    int position;
    public NewsAsmitaAdabpter mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter mNewsAsmitaPagerSingleAdapter;
    /**
     * One list shared by the list adapter and the pager adapter; items are only ever appended, and
     * notifyDataSetChanged pushes them to the screen.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<>();
    /**
     * Assigned in onCreateView; the background task reads it when it builds its request.
     */
    public String API_URL = " ";
    /**
     * Guards against launching the details screen twice from quick taps; onResume reopens it after
     * returning.
     */
    boolean IsStartNewActivity=true;
    public int pagecode = 0;
    /**
     * Compared case-insensitively with "single" after a load; a missing preference yields "",
     * which means list mode.
     */
    String StrNewPageType = "";

    /**
     * Image loader options with memory and disk caching, EXIF rotation, and the gray placeholder
     * for loading, empty-URI and failed images; RGB_565 halves bitmap memory compared with 4-byte
     * formats.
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
        API_URL = "http://abpasmita.abplive.in/vadodara/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Works alongside the divider above; SpacesItemDecoration only changes the first and last
        // rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsAsmitaAdabpter = new NewsAsmitaAdabpter(getActivity(), NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int i) {

                // Ignores the tap while a details launch is pending, when nothing has loaded, or
                // when the adapter gives position -1.
                if (IsStartNewActivity) {
                    if (NewsfeeedListAbpAsmita.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity=false;

                            Item mItem = NewsfeeedListAbpAsmita.get(position);
                            // The lyt_parent view of the tapped row is handed over for the screen
                            // transition, with title, date, encoded content, link and creator; the
                            // host activity must be a MainActivity.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle() , mItem.getPubDate(), mItem.getContentEncoded()   , mItem.getLink() , mItem.getDcCreator());
                        }
                    }
                }

            }
        });

        // Built on the same list as the list adapter, so switching display mode needs no second
        // copy of the data.
        mNewsAsmitaPagerSingleAdapter = new NewsAsmitaPagerSingleAdapter(getActivity(), NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        FlipHorizontalTransformer flipHorizontaltransformer = new FlipHorizontalTransformer();
        viewPager.setPageTransformer(true, flipHorizontaltransformer);
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Set after the first visibility-driven attempt, whether it succeeded or not, so that path
     * never loads twice.
     */
    private boolean _hasLoadedOnce = false;
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // Before the view is created, or while the fragment is hidden, isVisible() returns false
        // and the hint starts no load.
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
     * Opens the no-data dialog: no title, transparent background, not closed by outside touches.
     * Its button starts LoadNewsFeed if online, otherwise opens another dialog, then dismisses
     * itself. If building the dialog throws, the exception is dropped and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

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
        } catch (Exception e) { }
    }


    @Override
    public void onResume() {
        super.onResume();
        IsStartNewActivity= true;
    }

    /**
     * Must run before any view field is used, since onCreateView and the task touch these views.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }


    /**
     * Called by the retry icon: online hides the no-data panel and starts a load, offline shows
     * the retry dialog.
     */
    @Override
    public void onClick(View view) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }


    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null when the request throws, which sends onPostExecute into its catch
            // branch.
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
                // A null result makes s.toString() throw, so a failed download is handled by the
                // catch block.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gSon = new Gson();
                PojoAbpAsmita mNewsfeeedData = gSon.fromJson(jsonString, PojoAbpAsmita.class);
                // The parsed object follows the RSS layout, so the items are read from rss, then
                // channel, then item.
                NewsfeeedListAbpAsmita.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Switches between pager and list, and notifies only the adapter that is now
                // shown.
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
                if (NewsfeeedListAbpAsmita.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Hides the loader and shows the no-data panel, but hides the panel again if
                // earlier loads left items in the list. Example: 5 items are shown, a retry fails,
                // the size is 5, and those items stay on screen.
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
     * Gives the first row zero top and bottom offsets and the last row 2dp of bottom space.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2dp turned into pixels for this screen, for example 4 px at density 2.0; it uses the
         * fragment's resources, so the fragment must be attached.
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
            // When the list has one item both checks apply to it, and this later one leaves bottom
            // = space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
