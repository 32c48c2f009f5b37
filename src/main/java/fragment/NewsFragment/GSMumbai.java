/*
 * Shows one RSS news feed as a tab: it fetches the feed off the main thread, converts the XML to
 * JSON, maps it with Gson into feed items and shows them either as a scrolling list or as one
 * story per page. Both adapters are built over the same item list, so a load only has to append
 * items and notify whichever view is shown. The first load starts when the tab becomes visible.
 * The retry image and the no-data dialog start later loads. A tap on a list row opens the detail
 * screen, and a flag stops a second screen opening before this fragment resumes.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsGSAdapter;
import adapter.NewsAdapter.NewsGSSinglePageAdapter;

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

public class GSMumbai extends Fragment implements View.OnClickListener {

    /**
     * Read-only use here: only the "pagetype" key is read from this store in onCreateView; the
     * editor is created but nothing is written through it.
     */
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;

    /**
     * Shared by both adapters; each successful load appends to it, so it holds every item loaded
     * so far, and its size decides whether the no-data panel shows.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();

    RecyclerView recycleNewsFeed;
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;

    public String API_URL = "";

    RelativeLayout relativeLoader, relativeNodataFound;

    ImageView imgRetry;

    /**
     * Cleared on the first accepted row tap and set again in onResume, so taps made while the
     * detail screen is opening are ignored.
     */
    boolean IsStartNewActivity = true;

    public int pagecode = 0;

    ViewPager viewPager;
    /**
     * "single" (any case) selects the one-story-per-page ViewPager; any other value, including the
     * empty default, selects the list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);

        FetchXMLId(view);

        API_URL = "http://gujaratsamachar.com/index.php/rss/mumbai";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        // Read once per view creation, so a change to the stored page type takes effect only when
        // the view is rebuilt.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());


        // The list adapter is attached before any data arrives; it starts empty and is refreshed
        // by notifyDataSetChanged after the fetch appends items.
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view, int id) {
                // Only one navigation per visit: the flag is checked here and cleared below, then
                // reset when the fragment resumes.
                if (IsStartNewActivity == true) {

                    // -1 is the "no position" value a RecyclerView reports for a row that is being
                    // removed or laid out, so it is skipped instead of being used as an index.
                    if (NewsfeeedList.size() > 0 && position != -1) {
                        IsStartNewActivity = false;
                        Item mItem = NewsfeeedList.get(position);
                        ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");
                    }
                }
            }
        });

        // Built over the same list as the row adapter, so one append feeds both views and the
        // choice between them is made only by visibility.
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);


        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {

        super.setUserVisibleHint(true);

        // isVisible is false until the view exists and is shown, so hints that arrive before
        // onCreateView do nothing and the first load waits for a later hint.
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
                // Set even when there is no network, so later visibility changes never start a
                // load; from then on a load starts only from the retry image or the dialog.
                _hasLoadedOnce = true;
            }
        }
    }




    private boolean _hasLoadedOnce = false;

    /**
     * The dialog cannot be closed by touching outside it; its button is the only way on. Any
     * exception while building it, such as a detached activity, is swallowed and no dialog shows.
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
                public void onClick(View v) {

                    // Without a network the button opens a fresh dialog before this one is
                    // dismissed, so one dialog always stays on screen until a connection is found.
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

        } catch (Exception e1) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back from the detail screen, so rows can be tapped again.
        IsStartNewActivity = true;
    }

    /**
     * Must run before the views are configured in onCreateView, because every view field is null
     * until it is assigned here.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);

        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Tapping the retry image hides the no-data panel and shows the loader before the fetch; with
     * no network it shows the retry dialog.
     */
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
     * doInBackground runs the GET on a worker thread; onPostExecute parses the result and updates
     * the views on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null if the request throws; onPostExecute then fails on the null and falls
            // through to its catch block.
            String responseString = null;

            try {

                RestClient mRestClient = new RestClient(API_URL);
                mRestClient.Execute(RequestMethod.GET);
                responseString = mRestClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The response is XML; it is converted to a JSON string so Gson can map it onto
                // the rss, channel and item model classes.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                // Appends, not replaces: a second successful load, for example after a retry, adds
                // its items after those already held.
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Only the chosen view is made visible and notified; the other adapter holds the
                // same items but stays hidden.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsGSSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGSAdapter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);
                // An empty feed leaves the list at size 0 and shows the no-data panel, as a failed
                // load does.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure, whether a null response, bad XML or a missing rss/channel/item
                // level, ends here: the loader is hidden, and the no-data panel shows only if
                // nothing was loaded before.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets vertical spacing only at the ends of the list: the first row gets no top or bottom
     * offset and the last row gets a bottom gap.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2 dp converted to whole pixels for the screen density; at density 3.0 this is 6 px, and
         * the cast drops any fraction.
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
            // With a single row it is both first and last; this check runs second, so that row
            // still gets the bottom gap.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {

                outRect.bottom = space;
                outRect.top = 0;

            }


        }
    }


}
