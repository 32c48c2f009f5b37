/*
 * Shows the headlines of one fixed RSS feed, either as a vertical RecyclerView list or as a
 * ViewPager of single pages, depending on the "pagetype" preference read in onCreateView. Both
 * adapters are built over the same NewsfeeeDBdList, so a load only appends to that list and
 * notifies whichever adapter is on screen. The first load starts from setUserVisibleHint once the
 * fragment is visible, and later loads come from the retry image or the no-data dialog.
 * LoadNewsFeed fetches the feed text off the main thread, converts its XML to JSON and maps that
 * with Gson onto the headline model. IsStartNewActivity lets one item tap open the details screen
 * until onResume clears the guard.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsDBAdapter;
import adapter.NewsAdapter.NewsDBSinglePageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import belletia.quicknews.android.ActivityNewsDetailsGujaratiDivyaBhsakar;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojoGujaratiNews.DivyaBhaskarPojo;
import model.pojoGujaratiNews.NewsHeadline;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class DBMagazine extends Fragment implements View.OnClickListener {

    /**
     * Backing list shared by both adapters; it is only ever appended to, so each successful load
     * adds the feed's items after any loaded earlier.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;

    RelativeLayout relativeNodataFound;
    RelativeLayout relativeLoader;
    int position;

    /**
     * Tap guard: cleared by the first accepted item tap so a second tap cannot open another
     * details screen, and set again in onResume.
     */
    boolean IsStartNewActivity = true;





    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Layout choice: "single" in any letter case selects the pager, and any other value, including
     * the empty default, selects the list.
     */
    String StrNewPageType = "";


    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);
        FetchXMLId(view);



        // Preferences are read once per view creation, so a changed pagetype takes effect only
        // when this view is rebuilt.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype","");


        // LoadNewsFeed reads this field when it runs, so it has to be set before any load starts.
        API_URL = "http://www.divyabhaskar.co.in/rss-feed/1118/";



        LinearLayoutManager mLayoutManager_p = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager_p);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider decoration, so both decorations apply to every item.
        SpacesItemDecoration decoration = new SpacesItemDecoration();
        recycleNewsFeed.addItemDecoration(decoration);
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);


        // A tap is ignored while the guard is down, while the list is empty, or when the position
        // is -1, which matches no item.
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                if (IsStartNewActivity) {
                    if (NewsfeeeDBdList.size()>0 && position!=-1){
                        IsStartNewActivity = false;
                        final NewsHeadline mItem = NewsfeeeDBdList.get(position);
                        // Passes the tapped row's lyt_parent child and the item's text fields to
                        // the details screen; the cast requires the host activity to be a
                        // MainActivity.
                        ActivityNewsDetailsGujaratiDivyaBhsakar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(),
                                mItem.getPubDate(), mItem.getShortDescription(),mItem.getDescription(),"Divya Bhaskar");
                    }

                }

            }
        });


        // Wraps the same list instance as the list adapter, so notifying it after addAll is enough
        // for the pager to show new items.
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());


        imgRetry.setOnClickListener(this);
        return view;
    }


    /**
     * Starts the first load only when the fragment is both visible and reported visible;
     * _hasLoadedOnce is set even when there is no network, so after that, loads come only from the
     * retry controls.
     */
    @Override
    public void setUserVisibleHint ( boolean isFragmentVisible_ ) {
        super.setUserVisibleHint(true);

        if ( this.isVisible() ) {
            // we check that the fragment is becoming visible
            if ( isFragmentVisible_ && !_hasLoadedOnce ) {
                //Load here
                if (Utils.isNetworkAvailable(getActivity())) {
                    // The loader is shown before the task starts and is hidden again in
                    // onPostExecute on both the success and failure paths.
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
    private boolean _hasLoadedOnce= false;

    /**
     * Builds a titleless dialog on a transparent background that a touch outside does not close;
     * its button retries when the network is available or opens a new dialog when it is not. Any
     * exception while building it is caught and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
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
                        // The new dialog is shown before the current one is dismissed, so each
                        // failed retry replaces the dialog on screen.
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
        // Re-enables item taps whenever the fragment resumes, for example after the user comes
        // back from the details screen.
        IsStartNewActivity = true;



    }

    /**
     * Must run before anything else in onCreateView, since every later step uses these view
     * fields.
     */
    private void FetchXMLId(View view ) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);


        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        viewPager = (ViewPager) view.findViewById(R.id.pager);


        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);

    }


    /**
     * Retry image handler: hides the no-data panel and reloads when online, otherwise shows the
     * retry dialog; each successful reload appends the feed's items to the shared list again.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }
        else {
            ShowNodatFoundDialog();
        }
    }

    /**
     * Below the last item only, it adds a bottom offset of 2 dp converted to pixels with the
     * display density (4 px at density 2.0), and it gives the first item zero top and bottom
     * offsets. With a single item, both checks match and the second wins, so that item gets the
     * bottom space.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space = 2;
        public SpacesItemDecoration () {
            space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, getResources().getDisplayMetrics());
        }
        @Override
        public void getItemOffsets ( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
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



    public int pagecode = 0;

    public String API_URL = "";

    /**
     * doInBackground returns the raw feed text, or null on any error; onPostExecute parses it on
     * the main thread and updates the views.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client;
            // Stays null when creating or running the request throws, and onPostExecute then fails
            // inside its own try.
            String response = null;
            try {
                client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                response = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // A null response throws here and falls through to the catch, which only settles
                // the loader and no-data panel.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();
                // Gson maps the converted JSON onto the headline model; any exception from
                // conversion, mapping or addAll lands in the catch below.
                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(jsonString, DivyaBhaskarPojo.class);


                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());

                // Only the chosen view is made visible and notified; the other adapter still holds
                // the same list and shows it if it is displayed later.
                if (StrNewPageType.equalsIgnoreCase("single")){
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsDBSinglePageAdapter.notifyDataSetChanged();
                }
                else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsDBAdapter.notifyDataSetChanged();
                }

                // The no-data panel is shown only when the list is still empty after this load,
                // for example when the feed has no items and nothing was loaded before.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0)
                    relativeNodataFound.setVisibility(View.VISIBLE);
                else
                    relativeNodataFound.setVisibility(View.GONE);


            } catch (Exception e) {
                // On failure, items from earlier loads stay in place, and the no-data panel
                // appears only if nothing has been loaded so far.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0)
                    relativeNodataFound.setVisibility(View.VISIBLE);
                else
                    relativeNodataFound.setVisibility(View.GONE);
            }
        }


    }
}
