/*
 * Shows a second RSS news feed as a tab. It works the same way: a background task fetches the
 * feed, converts its XML to JSON and maps it with Gson into items that both a list adapter and a
 * one-story-per-page adapter read from the same list. The stored page type decides which of the
 * two views is visible. The first load starts when the tab becomes visible. Later loads come from
 * the retry image or the no-data dialog, and row taps open a detail screen at most once until the
 * fragment resumes.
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

public class GSNetwork extends Fragment implements View.OnClickListener {

    /**
     * Only the "pagetype" value is read from these preferences; the editor obtained below is never
     * used to write.
     */
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;

    /**
     * The single item store behind both adapters; loads add to it and never clear it, and an empty
     * list is what shows the no-data panel.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();

    RecyclerView recycleNewsFeed;
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;

    public String API_URL = "";

    RelativeLayout relativeLoader, relativeNodataFound;

    ImageView imgRetry;

    /**
     * Guards against opening the detail screen twice: cleared by the first valid row tap, restored
     * in onResume.
     */
    boolean IsStartNewActivity = true;

    public int pagecode = 0;

    ViewPager viewPager;
    /**
     * Compared case-insensitively with "single"; an empty or other value falls back to the
     * scrolling list.
     */
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);

        FetchXMLId(view);

        API_URL = "http://gujaratsamachar.com/index.php/rss/network";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();

        // Read only here, so the layout choice is fixed for the life of this view.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");


        FetchXMLId(view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());


        // The adapter starts empty; rows appear once the background load appends to the shared
        // list and notifies it.
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view, int id) {
                // A tap is ignored while the flag is false, i.e. between an accepted tap and the
                // next onResume.
                if (IsStartNewActivity == true) {

                    // Skips taps on an empty list and the -1 "no position" value that a row in
                    // transition can report, which would otherwise be an invalid index.
                    if (NewsfeeedList.size() > 0 && position != -1) {
                        IsStartNewActivity = false;
                        Item mItem = NewsfeeedList.get(position);
                        ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");
                    }
                }
            }
        });

        // Shares the list instance with the row adapter, so items added once are visible to both.
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);


        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {

        super.setUserVisibleHint(true);

        // Hints delivered before the view is created or shown fail this check and are ignored, so
        // loading waits for a hint while the fragment is visible.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new GSNetwork.LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Marked loaded even when the network check fails, so no later hint retries;
                // further loads must come from the retry paths.
                _hasLoadedOnce = true;
            }
        }
    }




    private boolean _hasLoadedOnce = false;

    /**
     * A titleless dialog with a transparent background that cannot be cancelled by an outside
     * touch; if building it throws, the error is ignored and nothing is shown.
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

                    // When still offline, a new dialog is opened and then this one is dismissed,
                    // so the user keeps seeing a retry prompt.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new GSNetwork.LoadNewsFeed().execute();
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
        // Re-enables row taps once the user returns from the detail screen.
        IsStartNewActivity = true;
    }

    /**
     * Binds the view fields from the inflated layout; everything in onCreateView that touches them
     * depends on this having run first.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);

        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Retry handler for the image: with a network it clears the no-data panel and shows the
     * loader, otherwise it shows the dialog.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new GSNetwork.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }

    }

    /**
     * The GET runs off the main thread in doInBackground; parsing and all view changes happen in
     * onPostExecute on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Returned as null when the request throws, which sends onPostExecute straight to its
            // catch block.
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
                // Converts the XML response into JSON text so Gson can fill the rss, channel and
                // item model classes.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                // Adds to the items already held, so each successful reload places its items after
                // the earlier ones.
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Picks the paged view for "single", otherwise the list, and notifies only the
                // adapter whose view is shown.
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
                // A feed that yields no items shows the no-data panel, the same result as a failed
                // load.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Reached on a null response, parse failure or missing model level; the loader is
                // hidden and the no-data panel appears only when no items were loaded earlier.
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
     * Adds space only at the list ends: no offsets for the first row and a bottom gap under the
     * last row.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Two density-independent pixels in whole screen pixels; for example, at density 2.0 this
         * is 4 px.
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
            // Checked after the first-row case, so a one-row list still ends with the bottom gap.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {

                outRect.bottom = space;
                outRect.top = 0;

            }


        }
    }


}
