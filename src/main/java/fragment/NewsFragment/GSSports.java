/*
 * Loads the sports RSS feed and shows it either as a vertical list or as pages that flip
 * horizontally, depending on a saved preference. The first time the tab becomes visible,
 * LoadNewsFeed fetches the XML off the main thread, turns it into JSON, parses it with Gson into
 * GujaratiNewsPojo and appends the items to NewsfeeedList. The list adapter and the pager adapter
 * share that one list, so notifying the visible one is enough. When there is no network, a toast,
 * an empty view or a retry dialog is shown, and the retry image starts another fetch.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsGSAdapter;
import adapter.NewsAdapter.NewsGSSinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import belletia.quicknews.android.ActivityNewsDetailsGujaratSamaschar;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojoGujaratiNews.GujaratiNewsPojo;
import model.pojoGujaratiNews.Item;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class GSSports extends Fragment implements View.OnClickListener{

    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader,relativeNodataFound;
    ImageView imgRetry;
    ViewPager viewPager;
    /**
     * The one list behind both adapters; click positions from the list adapter index it directly.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    /**
     * LoadNewsFeed reads this in the background, so onCreateView must have assigned it before any
     * fetch.
     */
    public String API_URL = "";
    /**
     * Guard against opening the detail screen twice from fast taps; a click clears it and onResume
     * sets it again.
     */
    boolean IsStartNewActivity = true;
    int position;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * A value of "single" shows the pager and anything else, including an empty string, shows the
     * list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);
        FetchXMLId(view);
        API_URL = "http://gujaratsamachar.com/index.php/rss/sports";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read only while the view is created, so a changed preference applies the next time it is
        // built.
        StrNewPageType = prefUserLoginData.getString("pagetype","");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider, and it adjusts only the first and last rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        /*Adapter GSSport multipage */
        mNewsGSAdapter = new NewsGSAdapter(getActivity(),NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // All three checks must pass before get(), which rules out a repeat tap, an empty
                // list and position -1.
                if (IsStartNewActivity == true){
                    if (NewsfeeedList.size() > 0){
                        if(position != -1) {
                            // Cleared before navigating, so taps during the shared-element
                            // transition are dropped until onResume.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(),view.findViewById(R.id.lyt_parent),
                                    mItem.getTitle(),mItem.getPubDate(),mItem.getDescription(),mItem.getLink(),"Gujarat Samachar");
                        }
                    }
                }
            }
        });

        /*adapter Gsport singlepage */
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(),NewsfeeedList);
        // Uses the same list instance as the list adapter, so a single fetch feeds both.
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Makes the automatic load happen only once; later loads come only from the retry image or the
     * dialog.
     */
    private boolean _hasLoadedOnce= false;
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // Before the view is attached, isVisible is false and the hint is ignored.
        if (this.isVisible())
        {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce)
            {
                if (Utils.isNetworkAvailable(getActivity())){
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                }
                else {
                    Utils.showToastShort("No InternetConnection !",getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even without network, so the tab will not fetch again by itself when shown
                // later.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Builds a dialog with no title and a transparent background that a touch outside will not
     * close; any exception is silently ignored.
     */
    private void ShowNodatFoundDialog() {
        try{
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
                public void onClick(View v) {
                    if (Utils.isNetworkAvailable(getActivity())){
                        relativeLoader.setVisibility(View.VISIBLE);
                        new LoadNewsFeed().execute();
                    }
                    else{
                        // Still offline: another dialog is shown before the current one is
                        // dismissed, so a retry prompt stays on screen.
                        ShowNodatFoundDialog();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }catch (Exception e1){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables item taps after returning from the detail screen.
        IsStartNewActivity = true;
    }

    /* spacing for the first and last list items */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2dp in pixels for this display; for example, a density of 2.0 gives 4 px.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No extra offset for the first row.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // Evaluated after the first-row rule, so a list with one item ends up with a bottom
            // offset of space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    /* loads the RSS feed and fills the list */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Left null when the request throws, and onPostExecute handles that case.
            String responseString = null;
            try {
                RestClient restClient = new RestClient(API_URL);
                restClient.Execute(RequestMethod.GET);
                responseString = restClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();

            } //end catch

            return responseString;
        } //end doInBackground(String... urls)

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // On a null response, s.toString() throws and the catch block runs, hiding the
                // loader and showing the empty view if the list is still empty.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                // GSON
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                // Walks rss, then channel, then item; any missing level throws into the catch
                // block. The items are appended, so a repeated successful fetch adds to the
                // existing rows.
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // The check ignores case; one view is hidden and the other shown, and only the
                // visible adapter is notified.
                if (StrNewPageType.equalsIgnoreCase("single")){
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsGSSinglePageAdapter.notifyDataSetChanged();
                }else{
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGSAdapter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);
                // Shows the empty view when the parse yields no items.
                if (NewsfeeedList.size() == 0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else{
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Mirrors the success path so the spinner always stops, even when the response
                // cannot be parsed.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedList.size() == 0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }else{
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Looks up the views from the inflated layout; every other method relies on these fields being
     * set.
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
        // The empty view is hidden before the loader appears so only one overlay shows; offline,
        // the retry dialog opens instead.
        if (Utils.isNetworkAvailable(getActivity())){
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }
        else{
            ShowNodatFoundDialog();
        }
    }

}
