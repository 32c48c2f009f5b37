/*
 * Loads an RSS feed of news items on a background thread, turns the XML into JSON and then into
 * item objects with Gson, and shows them either as a flipping one-item-per-page pager or as a
 * scrolling list. Both adapters share one item list, so a load that refills it only needs to
 * notify the adapter that is on screen. A saved page type preference picks the view. A loader
 * overlay, a no-data panel and a retry dialog cover the loading, empty and offline states. Tapping
 * a list item opens its details screen.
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

public class AbpAsmitaAhemdabad extends Fragment implements View.OnClickListener
{
    ImageView                              imgRetry;
    RecyclerView                           recycleNewsFeed;
    ViewPager                              viewPager;
    RelativeLayout                         relativeLoader,relativeNodataFound;
    public NewsAsmitaAdabpter              mNewsAsmitaAdabpter;
    public NewsAsmitaPagerSingleAdapter    mNewsAsmitaPagerSingleAdapter;
    /**
     * The same list instance is handed to both adapters; each successful load clears and refills
     * it in place, so the adapters always see the same object.
     */
    private List<Item> NewsfeeedListAbpAsmita = new ArrayList<Item>();
    public String API_URL = " ";
    /**
     * Stops the details screen from opening more than once: a tap sets it to false, and onResume
     * sets it back to true when the user returns.
     */
    boolean IsStartNewActivity=true;
    public int pagecode=0;
    /**
     * Read from preferences in onCreateView; the value "single" in any letter case selects the
     * pager, and anything else, including the empty default, selects the list.
     */
    String StrNewPageType="";
    SharedPreferences                prefUserLoginData;
    SharedPreferences.Editor         editorUserLoginData;
    int position;

    /**
     * Builds fresh options on each call: images are cached in memory and on disk, and EXIF
     * orientation is honoured. One gray drawable is shown while loading, for an empty URI and on
     * failure. RGB_565 decoding uses 2 bytes per pixel instead of 4.
     */
    public DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_gray_image)
                .showImageForEmptyUri(R.drawable.default_gray_image)
                .showImageOnFail(R.drawable.default_gray_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_tab_abp_asmita, null);
        FetchXMLId(view);
        API_URL = "http://www.abpasmita.abplive.in/ahmedabad/feed";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        StrNewPageType = prefUserLoginData.getString("pagetype","");

        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider, so each row gets both decorations; SpacesItemDecoration handles
        // the first and last row offsets.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsAsmitaAdabpter=new NewsAsmitaAdabpter(getActivity(),NewsfeeedListAbpAsmita);
        recycleNewsFeed.setAdapter(mNewsAsmitaAdabpter);

        mNewsAsmitaAdabpter.setOnItemClickListener(new NewsAsmitaAdabpter.OnItemClickListener() {

            @Override
            public void onItemClick(int pos, View v, int WhichClick) {

                // A position of -1 and an empty list are both ignored, so the lookup below is
                // skipped when there is nothing to open.
                if( IsStartNewActivity == true && NewsfeeedListAbpAsmita.size()>0 && pos!=-1) {
                    IsStartNewActivity=false;
                    Item mItem = NewsfeeedListAbpAsmita.get(pos);
                    // The cast throws if the host activity is not a MainActivity. The tapped row's
                    // lyt_parent view is passed with the item's title, date, encoded content, link
                    // and creator.
                    ActivityNewsDetails.navigate((MainActivity)getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getContentEncoded(), mItem.getLink(), mItem.getDcCreator());
                }
            }
        });

        mNewsAsmitaPagerSingleAdapter=new NewsAsmitaPagerSingleAdapter(getActivity(),NewsfeeedListAbpAsmita);
        viewPager.setAdapter(mNewsAsmitaPagerSingleAdapter);
        // The true flag reverses the drawing order of pages while the flip transformer animates
        // swipes.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        // The feed is requested only when a network is reported available; otherwise the retry
        // dialog appears instead.
        if( Utils.isNetworkAvailable(getActivity()))
        {
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }
        else
        {
            ShowNodatFoundDialog();
        }
        imgRetry.setOnClickListener(this);
        return view;
    }

    //  -------------------No Data Dialog-------------------
    private void ShowNodatFoundDialog() {
        // Shows a modal, untitled dialog on a transparent background whose retry button checks the
        // network again. If online, it shows the loader and starts a new load; if offline, it
        // opens another copy of this dialog. Either way the current dialog is dismissed. Any
        // exception while building or showing the dialog is swallowed, and then no dialog appears.
        try{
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
                    }
                    else {
                        ShowNodatFoundDialog();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception e){}
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables item taps after the user comes back from the details screen.
        IsStartNewActivity=true;
    }

    /**
     * Looks up the views the other methods use; it must run before any of them touch these fields.
     */
    private void FetchXMLId(View x) {
        recycleNewsFeed = (RecyclerView) x.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) x.findViewById(R.id.pager);
        imgRetry = (ImageView) x.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) x.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) x.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View v)
    {
        // Only imgRetry is wired to this listener; unlike the dialog's retry, this path also hides
        // the no-data panel before reloading.
        if( Utils.isNetworkAvailable(getActivity()))
        {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }
        else
        {
            ShowNodatFoundDialog();
        }
    }

    /**
     * Does the network GET on a background thread, and all parsing and view updates in
     * onPostExecute on the main thread. Each retry starts a new instance, so two loads can run at
     * once, and whichever finishes last decides what is shown.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Fetching the XML feed from the URL
            String strResponse = null;
            try
            {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                strResponse = client.getResponse();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Null when the request threw, which onPostExecute handles through its catch block.
            return strResponse;
        }

        @Override
        protected void onPostExecute(String strServerResponse)
        {
            super.onPostExecute(strServerResponse);
            try
            {
                // Converting xml response to json response
                XmlToJson xmlToJson = new XmlToJson.Builder(strServerResponse.toString().trim()).build();
                String JsonResponse = xmlToJson.toString().trim();
                Gson gson = new Gson();
                PojoAbpAsmita mNewsfeeedData = gson.fromJson(JsonResponse, PojoAbpAsmita.class);

                // A null anywhere in the rss/channel/item chain throws and lands in the catch
                // block. New items replace whatever an earlier load put in the list.
                List<Item> items = new ArrayList<>(mNewsfeeedData.getRss().getChannel().getItem());
                NewsfeeedListAbpAsmita.clear();
                NewsfeeedListAbpAsmita.addAll(items);

                // Only the adapter of the view being shown is notified; the page type is read once
                // in onCreateView, so the other view stays hidden.
                if(StrNewPageType.equalsIgnoreCase("single"))
                {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsAsmitaPagerSingleAdapter.notifyDataSetChanged();
                }else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsAsmitaAdabpter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);

                // A valid but empty feed still hides the loader and shows the no-data panel.
                if(NewsfeeedListAbpAsmita.size()==0)
                    relativeNodataFound.setVisibility(View.VISIBLE);
                else
                    relativeNodataFound.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                Log.e("EE", e.getMessage()+"  ");
                e.printStackTrace();
                // A failed load leaves the list as the previous load left it, because clearing
                // happens only after parsing succeeds, so the no-data panel shows only when
                // nothing was loaded before. Example: a refresh that fails after 20 items were
                // shown keeps those 20 visible and hides the panel.
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);
                if(NewsfeeedListAbpAsmita.size()==0)
                    relativeNodataFound.setVisibility(View.VISIBLE);
                else
                    relativeNodataFound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds a bottom gap after the last row only. The space is 2dp converted to pixels, for example
     * 4 at a density of 2.0 or 6 at 3.0.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration() {
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // The first row gets no top or bottom offset. If it is also the last row, the next
            // check runs too and sets its bottom to the space value.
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
}
