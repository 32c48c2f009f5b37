/*
 * Shows the Surat feed of a Gujarati news RSS source either as a scrolling list or as flip pages,
 * picked by the "pagetype" preference. onCreateView binds both views to one shared item list and
 * sets the feed URL. The first load starts from setUserVisibleHint when the fragment is first
 * shown, and later loads come from the retry image or the no-data dialog. LoadNewsFeed fetches the
 * XML on a worker thread, turns it into JSON, maps it with Gson and adds the items to the shared
 * list before revealing the chosen view. IsStartNewActivity lets only one detail screen open per
 * resume.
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

public class GSSurat extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    ViewPager viewPager;
    ImageView imgRetry;
    /**
     * Both adapters hold this same list, so adding to it and then notifying the shown adapter is
     * how new items reach the screen. Each load adds to whatever the list already holds.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public String API_URL = "";
    /**
     * Stops quick repeated taps from opening several detail screens: it is cleared on the first
     * accepted tap and set again in onResume.
     */
    boolean IsStartNewActivity = true;
    int position;
    public int pagecode = 0;
    RelativeLayout relativeLoader, relativeNodataFound;
    String StrNewPageType = "";
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);
        FetchXMLId(view);
        // Read by LoadNewsFeed when the task runs, not when it is created.
        API_URL = "http://gujaratsamachar.com/index.php/rss/surat";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read once per onCreateView. onPostExecute picks the pager when this is "single" in any
        // case, and the list for any other value, including the empty default.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        // RecycleviewDecoration
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Adds extra space only under the last row; the divider above already separates rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        //Adapter Start
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {
                // There are three checks before navigating. The flag blocks a second launch until
                // onResume runs, an empty list has nothing to open, and -1 is treated as no valid
                // row.
                if (IsStartNewActivity) {
                    if (NewsfeeedList.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            // The cast needs the host activity to be MainActivity. The lyt_parent
                            // view inside the tapped row is passed along with the item's title,
                            // date, description and link.
                            ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent),
                                    mItem.getTitle(), mItem.getPubDate(),
                                    mItem.getDescription(),
                                    mItem.getLink(), "Gujarat Samachar");

                        }
                    }
                }
            }
        });
        //Adapter End Here

        // AdapterSingelPage_Latest start
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        // This adapter uses the same list as the RecyclerView adapter, so both stay in step. The
        // flip transformer animates the page turns.
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        //Adapter End Here
        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Set the first time the fragment is shown, whether or not the load could start, so swiping
     * back to this tab does not load again. Later loads come only from the retry paths.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible is false before the view exists, so a hint that arrives before onCreateView
        // does nothing. That keeps the loader and panel fields from being used while still unset.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                // When offline on first show, a short toast and the no-data panel appear. The
                // panel's retry image leads to onClick.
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
     * Opens a retry dialog that tapping outside cannot close. When its button is pressed, an
     * online device starts a new load and an offline one opens a fresh copy of this dialog. The
     * current dialog is dismissed either way.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            TextView txtDialogRetryOk = (TextView) dialog
                    .findViewById(R.id.txtDialogRetryOk);

            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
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

    private void FetchXMLId(View v) {
        recycleNewsFeed = (RecyclerView) v.findViewById(R.id.recycleNewsFeed);
        // AdapterSingelPage_Latest
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        imgRetry = (ImageView) v.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) v.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) v
                .findViewById(R.id.relativeNodataFound);
    }

    /**
     * Retry from the no-data panel. It hides the panel and shows the loader before the new task
     * starts, and falls back to the dialog when the device is still offline.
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
     * Gives zero offsets to the first row and a bottom gap to the last row. Rows in between are
     * left as RecyclerView passes them in.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration() {
            // Converts 2 dp to pixels for the current screen, so on a screen with density 3.0 the
            // gap is 6 px.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // A one-row list makes the same row both first and last. This check runs second, so
            // that row ends with bottom = space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    /**
     * The network fetch runs in doInBackground on a worker thread. Every view change happens in
     * onPostExecute on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stays null when the request throws. onPostExecute then fails on toString and drops
            // into its catch.
            String ResultWSCall = null;
            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                ResultWSCall = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ResultWSCall;
        }

        @Override
        protected void onPostExecute(String ResultWSCall) {
            super.onPostExecute(ResultWSCall);
            try {
                // A null result fails here. A body that is not RSS fails at the Gson mapping or at
                // the rss, channel or item getters. A failure at any of these steps reaches the
                // catch below before the list is changed.
                XmlToJson xmlToJson = new XmlToJson.Builder(ResultWSCall.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Only the view the preference picked is shown, and only its adapter is notified.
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

                // Checked after the add, so an empty feed still ends with the no-data panel and
                // its retry image.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // After a failure, items from an earlier successful load stay on screen. The
                // no-data panel appears only when the list is empty.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }


}
