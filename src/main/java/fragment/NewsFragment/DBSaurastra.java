/*
 * Shows one RSS news feed as either a scrolling list or a flip-style pager, loading it the first
 * time the tab becomes visible. onCreateView binds the views and gives both adapters the same
 * headline list. setUserVisibleHint, the retry icon and the no-data dialog can each start a
 * LoadNewsFeed task. That task fetches the feed off the UI thread, converts the XML to JSON, maps
 * it with Gson and appends the headlines. It then shows the pager or the list according to the
 * stored page-type preference. Tapping a list row opens the detail screen, and a flag allows only
 * one launch until the fragment resumes.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsDBAdapter;
import adapter.NewsAdapter.NewsDBSinglePageAdapter;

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

public class DBSaurastra extends Fragment implements View.OnClickListener {
    /**
     * The same list object is passed to both adapters, so filling it and notifying the adapter on
     * screen is enough to redraw. It is never cleared, so each successful load adds its headlines
     * after any already held.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;
    RecyclerView recycleNewsFeed;
    public String API_URL = "";

    ViewPager viewPager;
    RelativeLayout relativeLoader;
    /**
     * Set after the first automatic attempt whether or not the network was up, so later visibility
     * changes do not fetch again. After that, only the retry icon or the dialog button can reload.
     */
    private boolean _hasLoadedOnce = false;
    /**
     * Cleared when a row opens the detail screen and set again in onResume. Repeated taps before
     * the new screen covers this one therefore start only one navigation.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    RelativeLayout relativeNodataFound;
    ImageView imgRetry;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    int position;
    String StrNewPageType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);
        FetchXMLId(view);


        // The page type is read only here, so a changed preference takes effect only when the
        // view is rebuilt.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // A missing key yields the empty string, which fails the "single" comparison in
        // onPostExecute and so selects the list layout.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        API_URL = "http://www.divyabhaskar.co.in/rss-feed/2274/";
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider, so both decorations apply to every row; SpacesItemDecoration
        // only changes the first and last rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int i) {
                if (IsStartNewActivity) {
                    if (NewsfeeeDBdList.size() > 0) {
                        // A position of -1 is treated as no valid row and ignored, which keeps
                        // get() from being called out of range.
                        if (position != -1) {
                            IsStartNewActivity = false;
                            NewsHeadline mItem = NewsfeeeDBdList.get(position);
                            ActivityNewsDetailsGujaratiDivyaBhsakar.navigate(((MainActivity) getActivity()), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");

                        }
                    }
                }
            }
        });

        // Shares NewsfeeeDBdList with the list adapter. The flip transformer only matters when
        // onPostExecute makes the pager visible.
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() is false until the view is attached and shown. A hint that arrives before
        // onCreateView therefore does nothing and never touches the still-null views.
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
     * The button retries the load when the network is up, and when it is not, opens a fresh copy
     * of this dialog; the current one is dismissed in both cases. Any exception while building it,
     * for example with no attached activity, is swallowed and no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.getWindow().getAttributes();

            dialog.setCanceledOnTouchOutside(false);

            TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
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
        } catch (Exception m) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows item taps to open the detail screen again once the user comes back.
        IsStartNewActivity = true;
    }

    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Retry-icon handler. When online it hides the no-data panel until onPostExecute decides
     * again, shows the loader and reloads; when offline it shows the dialog instead.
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

    /**
     * The network call runs in doInBackground and the view updates run in onPostExecute on the UI
     * thread. Each load creates a new instance because an AsyncTask can execute only once.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; onPostExecute then ends up in its catch block.
            String response = null;
            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                response = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // With a null result, toString() throws here, so a failed request skips straight
                // to the catch block below.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String json = xmlToJson.toString().trim();
                Gson gson = new Gson();

                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(json, DivyaBhaskarPojo.class);

                // A null anywhere in this getter chain throws and is handled like a parse failure.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());


                // Only the adapter being shown is notified, since both read the same list. The
                // check ignores case, so a stored value of "SINGLE" also picks the pager.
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

                // A successful parse that yields no items still shows the no-data panel with its
                // retry icon.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On any failure, headlines loaded earlier stay on screen. The panel appears only
                // when nothing has loaded yet.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }


        }
    }

    /**
     * Gives the first row zero top and bottom offsets and the last row a bottom gap; other rows
     * get no offset from this decoration.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Converts 2dp to pixels and truncates. At density 3.0 this is 6px; at density 2.625
            // it is 5.25, stored as 5.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // With a single item, position 0 is also the last. This check runs after the first
            // one, so that row ends with bottom set to space.
            if ((parent.getChildAdapterPosition(view) == state.getItemCount() -1)) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

}
