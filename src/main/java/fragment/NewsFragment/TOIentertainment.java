/*
 * Fetches one RSS news feed when its tab is first shown and displays it as a list or as a
 * flip-animated pager, depending on the stored "pagetype" preference. onCreateView binds the views
 * and hands a single shared item list to both adapters. Visibility, the retry image and the retry
 * dialog each start a LoadNewsFeed task. That task fetches the XML in the background, and on the
 * main thread converts it to JSON, parses it with Gson into TOIpojo, appends the items and
 * notifies the adapter of the view in use. The loader and no-data layouts signal progress, failure
 * and emptiness.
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

public class TOIentertainment extends Fragment implements View.OnClickListener{
    RecyclerView recycleNewsFeed;
    /**
     * One list instance serves both adapters. Loads append to it and only notify, so it must never
     * be replaced.
     */
    private List<Item> NewsfeeedListTOI = new ArrayList<>();
    public NewsTOIAdapter mNewsTOIAdapter;
    public NewsTOISinglePageAdapter mNewsTOISinglePageAdapter;
    /**
     * Overwritten in onCreateView with the feed address before any load can start.
     */
    public String API_URL = " ";
    /**
     * Guards against a double launch of the detail screen. A tap clears it and onResume sets it
     * back.
     */
    boolean IsStartNewActivity = true;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;
    RelativeLayout relativeNodataFound,relativeLoader;
    public int pagecode = 0;
    ViewPager viewPager;
    /**
     * Stored page mode: "single", compared without case, shows the pager; any other value,
     * including the empty default, shows the list.
     */
    String StrNewPageType="";
    ImageView imgRetry;
    /**
     * Becomes true after the first visibility-driven attempt, even if it found no network, so
     * revisiting the tab does not refetch.
     */
    private boolean _hasLoadedOnce = false;

    /**
     * Image loader options: memory and disk caching, EXIF rotation respected, a gray placeholder
     * for loading, empty URI and failure, and RGB_565 bitmaps at 2 bytes per pixel rather than 4.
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
        View rootview = inflater.inflate(R.layout.fragment_tab_toi,null) ;
        FetchXMLId(rootview);
        // LoadNewsFeed reads API_URL when it runs, so this assignment has to come before any load.
        API_URL="http://timesofindia.indiatimes.com/rssfeeds/1081479906.cms";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // The mode is read only here, so a changed preference applies only when the view is
        // recreated.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(rootview);

        
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        // The divider and SpacesItemDecoration both apply, so the last row gets a divider plus a
        // bottom gap.
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));

        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        // Both adapters share NewsfeeedListTOI, so a single addAll serves whichever view is
        // visible.
        mNewsTOIAdapter=new NewsTOIAdapter(getActivity(),NewsfeeedListTOI);
        recycleNewsFeed.setAdapter(mNewsTOIAdapter);

        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        mNewsTOIAdapter.setOnItemClickListener( new NewsTOIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v,int check) {
                // Only one tap gets through until onResume re-enables taps. An empty list or
                // position -1 is skipped so the list lookup cannot fail.
                if (IsStartNewActivity) {
                    if(NewsfeeedListTOI.size()>0){
                        if(position!=-1) {
                            IsStartNewActivity = false;
                            Item mItem=NewsfeeedListTOI.get(position);
                            // The transition view is found inside the tapped row, and the host
                            // activity must be a MainActivity for the cast to succeed.
                            ActivityNewsDetails.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent),
                                    mItem.getTitle(), mItem.getPubDate(),
                                    mItem.getDescription(), mItem.getLink(),
                                    "TOI");

                        }

                    }
                }
            }
        });
        mNewsTOISinglePageAdapter=new NewsTOISinglePageAdapter(getActivity(),NewsfeeedListTOI);
        viewPager.setAdapter(mNewsTOISinglePageAdapter);
        imgRetry.setOnClickListener(this);

        return rootview;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Fetches only when the fragment is already visible, the hint is true and nothing has
        // loaded yet. A hint delivered before the view is attached fails isVisible and triggers
        // nothing.
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            if (isVisibleToUser && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set on both branches, so an offline first attempt is not repeated on later
                // visibility; imgRetry handles retries.
                _hasLoadedOnce = true;
            }
        }
    }
    /**
     * Retry prompt shown when a retry finds no network. Failures while building it are caught and
     * ignored, leaving no dialog.
     */
    private void ShowNodatFoundDialog() {
        try {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes();

            // Only the retry button closes the dialog; touches outside it are ignored.
            dialog.setCanceledOnTouchOutside(false);

            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);

            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While offline, each press opens a new dialog and dismisses the current one,
                    // so the prompt persists until a network appears.
                    if(Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new LoadNewsFeed().execute();
                    }else {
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
        // Re-arms item taps after coming back from the detail screen.
        IsStartNewActivity=true;
    }

    /**
     * Looks up the layout's views. fragment_tab_toi must contain each id, or later use of that
     * field throws.
     */
    private  void FetchXMLId(View rootview){

        recycleNewsFeed=(RecyclerView)rootview.findViewById(R.id.recycleNewsFeed);
        viewPager=(ViewPager)rootview.findViewById(R.id.pager);
        imgRetry=(ImageView) rootview.findViewById(R.id.imgRetry);
        relativeLoader=(RelativeLayout)rootview.findViewById(R.id.relativeLoader);
        relativeNodataFound=(RelativeLayout)rootview.findViewById(R.id.relativeNodataFound);

    }

    @Override
    public void onClick(View v) {
        if(Utils.isNetworkAvailable(getActivity())){
            // This path hides the no-data layout before loading, which the dialog retry does not.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }else {
            ShowNodatFoundDialog();
        }
    }

    /**
     * Adds vertical spacing: no top or bottom offset for the first row, and a bottom gap for the
     * last row. Other rows are left unchanged.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int  space;

        public SpacesItemDecoration() {
            // 2 dp in pixels, e.g. 2 × 2.0 density = 4 px. Truncated to an int.
            space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // With a single item, position 0 also matches this check, so it ends up with the
            // bottom gap.
            if (parent.getChildAdapterPosition(view) == state.getItemCount()-1) {
                outRect.bottom = space;
                outRect.top=0;
            }
        }
    }
    private class LoadNewsFeed extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null if the request throws. The later toString() on it then throws and the
            // catch branch handles it.
            String response=null;
            try{

                RestClient client=new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                response=client.getResponse();

            }catch (Exception e){
                e.printStackTrace();
            }

            return response;
        }



        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Converts the XML text to JSON on the main thread so Gson can bind
                // rss.channel.item onto the model.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String json = xmlToJson.toString().trim(); // returns the json object
                Gson gson=new Gson();
                TOIpojo mTOIpojo=gson.fromJson(json,TOIpojo.class);

                // Appends without clearing first, so a reload after success puts new items behind
                // the existing ones.
                NewsfeeedListTOI.addAll(mTOIpojo.getRss().getChannel().getItem());

                // Only the visible view's adapter is refreshed; the other adapter is not notified.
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
                // A feed with zero items still shows the no-data layout.
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
                
            } catch (Exception e) {
                // Reached on a null response, unparseable XML or a missing rss, channel or item
                // node. The loader is hidden either way.
                Log.e("EE", e.getMessage()+"  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                relativeNodataFound.setVisibility(View.VISIBLE);
                
                // Corrects the line above: if items from an earlier load exist, the no-data layout
                // is hidden and those items remain shown.
                if (NewsfeeedListTOI.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }


        }
    }

}
