/*
 * Shows the health category of an RSS feed as a list or as flip-style pages, loading it the first
 * time the tab becomes visible. onCreateView binds views, reads the saved page type and attaches
 * two adapters over one shared item list. A visibility hint starts LoadNewsFeed, which downloads
 * in the background, converts XML to JSON, maps it with Gson and fills that list. The retry icon
 * and the no-data dialog start the same task again. Row taps open a detail screen, guarded by a
 * flag that onResume resets.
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

public class GSHealth extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    RelativeLayout relativeLoader;
    RelativeLayout relativeNodataFound;
    ViewPager viewPager;
    /**
     * Both adapters read this list, so one fill plus a notify on the active adapter refreshes the
     * view in use.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    public String API_URL = "";
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Blocks a second navigation from quick repeated taps until this fragment resumes again.
     */
    boolean IsStartNewActivity = true;
    int position;
    public int pagecode = 0;
    /**
     * "single", in any case, chooses the paged view; any other value, including the empty default,
     * chooses the list.
     */
    String StrNewPageType = "";
    /**
     * Set after the first attempt even when offline, so becoming visible again does not trigger
     * another load.
     */
    private boolean _hasLoadedOnce = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);
        FetchXMLId(view);
        // The feed address is fixed here and read by LoadNewsFeed in the background.
        API_URL = "http://gujaratsamachar.com/index.php/rss/health";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read when the view is created, so a later preference change applies only after the view
        // is recreated.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {
                // Proceeds only when the guard is set, the list has items and the position is not
                // -1, the value RecyclerView gives for a row without an adapter position.
                if (IsStartNewActivity) {
                    if (NewsfeeedList.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            // The host activity must be MainActivity for this cast; the tapped
                            // row's lyt_parent view is passed with the item's fields.
                            ActivityNewsDetailsGujaratSamaschar.navigate(((MainActivity) getActivity()), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");
                        }
                    }
                }
            }
        });
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Starts a load only once, and only when the fragment is already visible and the new hint says
     * it is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    // Offline, the no-data panel appears and no download is attempted.
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }
    }


    /**
     * A titleless, transparent-background retry dialog that stays open on outside touches.
     * Exceptions while building it are swallowed.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network, a new dialog is opened before this one is dismissed,
                    // repeating the prompt until a connection exists.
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
        IsStartNewActivity = true;
    }


    /**
     * Runs the request off the main thread and applies results on it; a new instance is needed per
     * run since an AsyncTask executes once.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Prints the stack trace and returns null if the request throws.
         */
        @Override
        protected String doInBackground(String... params) {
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

        /**
         * A null response, unconvertible XML or a missing rss, channel or item level throws here.
         * The catch then just hides the loader and shows the no-data panel only if the list is
         * empty.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData;
                mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                {
                    // Appends the parsed items after any already held.
                    NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                    // Shows exactly one of the two views and notifies only the adapter behind it.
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
                    // For example, zero parsed items on the first load give size 0, so the no-data
                    // panel appears.
                    if (NewsfeeedList.size() == 0) {
                        relativeNodataFound.setVisibility(View.VISIBLE);
                    } else {
                        relativeNodataFound.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    private void FetchXMLId(View view) {
        this.recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        this.viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Handles the retry icon by hiding the no-data panel, showing the loader and downloading again
     * when online, or by opening the retry dialog when offline.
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
     * Removes extra offset from the first row and adds a bottom gap under the last row.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2dp in pixels, e.g. 4 pixels at density 2.0. It reads resources on construction, so the
         * fragment must be attached.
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
            // With one item, that row matches both checks, and this later one leaves it with the
            // bottom gap.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

}
