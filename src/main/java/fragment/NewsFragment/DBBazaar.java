/*
 * Loads one RSS feed and shows its headlines either as a scrolling list or as flip-animated single
 * pages, and opens a details screen when a headline is tapped. onCreateView binds the views, reads
 * the stored page type and gives one shared headline list to both adapters. The first time the
 * fragment becomes visible with its view shown, LoadNewsFeed fetches the feed off the main thread.
 * It converts the XML to JSON, maps it with Gson and appends the headlines to the shared list,
 * then picks which view to show. The retry image and the no-data dialog start the same load when a
 * network is available.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsDBAdapter;
import adapter.NewsAdapter.NewsDBSinglePageAdapter;

import android.app.Activity;
import android.app.Dialog;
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

public class DBBazaar extends Fragment implements View.OnClickListener {


    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;


    ViewPager viewPager;
    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;
    /**
     * Backing list shared by both adapters and the click handler, so all three read the same
     * entries by position; loads only ever append to it.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();


    SharedPreferences prefUserLoginData;
    int position;

    SharedPreferences.Editor editorUserLoginData;
    public String API_URL = "";
    /**
     * Blocks repeated taps from opening several details screens; cleared on the first accepted tap
     * and set back in onResume.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Read once in onCreateView; only "single", compared ignoring case, selects the pager, and any
     * other value, including the empty default, selects the list.
     */
    String StrNewPageType = "";
    /**
     * Keeps the automatic load in setUserVisibleHint to one attempt, even when that attempt found
     * no network.
     */
    private boolean _hasLoadedOnce = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);

        FetchXMLId(view);
        //Getting User Preference Data............................................................
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Activity.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        API_URL = "http://www.divyabhaskar.co.in/rss-feed/4371/";


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view, int which) {
                // A tap counts only while the guard flag is set, the list has entries and the
                // position is not -1, which would be an invalid index into the list.
                if (IsStartNewActivity) {
                    if (NewsfeeeDBdList.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            // start new activity
                            NewsHeadline mItem = NewsfeeeDBdList.get(position);
                            ActivityNewsDetailsGujaratiDivyaBhsakar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");
                        }
                    }
                }
            }
        });


        //For Single-page news
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());


        imgRetry.setOnClickListener(this);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible is false before the view exists or while it is hidden, so a hint arriving then
        // starts nothing and leaves _hasLoadedOnce false for a later call.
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

                // Set even when offline, so after this the retry image and dialog are the only
                // ways to load.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Builds a titleless dialog on a transparent background whose button either starts a load or,
     * still offline, opens a fresh copy of this dialog; any exception while building it is
     * swallowed and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParam = dialog.getWindow().getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk;

            txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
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
        // Re-enables headline taps, so after coming back from the details screen a tap opens it
        // again.
        IsStartNewActivity = true;
    }

    private void FetchXMLId(View view) {


        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);

        viewPager = (ViewPager) view.findViewById(R.id.pager);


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
     * Each execute call creates a new task, so several retries can run side by side and each
     * appends its own results to the shared list.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request throws; onPostExecute then throws on s.toString() and
            // its catch only hides the loader and sets the no-data panel from the current list
            // size.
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
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();

                // convert JsonObject to String Format
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();

                // If the mapped object or its headline container comes back null, the getter chain
                // or addAll throws and the catch below runs, leaving the list as it was.
                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(jsonString, DivyaBhaskarPojo.class);

                // Appends rather than replaces, so a second successful load places its headlines
                // after those already shown.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsDBSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsDBAdapter.notifyDataSetChanged();
                }
                relativeLoader.setVisibility(View.GONE);
                // The panel follows the whole list, so a feed that yields nothing after an earlier
                // success keeps showing the older headlines.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                relativeLoader.setVisibility(View.GONE);

                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }


        }
    }


    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // 2 dp converted to pixels for this screen and truncated; at density 2.625 that is
            // 5.25, stored as 5.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Position 0 gets zero offsets; with a single item it is also the last, so the check
            // below still gives it the bottom space.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }


            // Add bottom margin only for the last item
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                // With 10 items, position 9 equals getItemCount() minus 1 and alone receives the
                // bottom space.
                outRect.bottom = space;
                outRect.top = 0;
            }

        }


    }
}
