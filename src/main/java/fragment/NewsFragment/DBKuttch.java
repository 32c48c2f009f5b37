/*
 * Loads a news feed in XML on a background task, converts it to JSON, parses it with Gson and
 * shows the headlines as a list or as flip pages, depending on the stored "pagetype" value.
 * onCreateView binds the views and gives one shared headline list to both a RecyclerView adapter
 * and a ViewPager adapter. A load starts on the first visible-tab hint, from the retry image or
 * from the retry dialog, and only the view matching the page type is shown and refreshed
 * afterwards. Tapping a list row opens the detail activity once until the fragment resumes.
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

public class DBKuttch extends Fragment implements View.OnClickListener {
    int position;
    RecyclerView recycleNewsFeed;
    ImageView imgRetry;
    /**
     * Shared by both adapters, so one fill serves either display mode; only the adapter of the
     * visible view gets the change notice.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<NewsHeadline>();
    public String API_URL = "";
    /**
     * Cleared on the first tap that launches the detail screen and restored in onResume, so
     * repeated taps in between do nothing.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    SharedPreferences.Editor editorUserLoginData;
    SharedPreferences prefUserLoginData;
    RelativeLayout relativeLoader, relativeNodataFound;
    public NewsDBAdapter mNewsDBAdapter;
    String StrNewPageType = "";
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_divya_bhaskar, null);
        FetchXMLId(view);
        // The page type is read only when the view is created, so a later change to "pagetype"
        // needs a new view to apply.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        // The request uses API_URL as it stands when LoadNewsFeed runs; this method does not set
        // it.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {
                if (IsStartNewActivity) {
                    if (NewsfeeeDBdList.size() > 0) {
                        // Rows without an adapter position report -1 and are ignored without
                        // clearing the launch flag.
                        if (position != -1) {
                            IsStartNewActivity = false;
                            NewsHeadline mItem = NewsfeeeDBdList.get(position);
                            ActivityNewsDetailsGujaratiDivyaBhsakar.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");
                        }
                    }
                }
            }
        });
        // Reuses the list behind the RecyclerView adapter, so switching modes needs no second copy
        // of the data.
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Limits the automatic visible-hint load to one attempt for the fragment's lifetime.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // Hints that arrive while the fragment is not yet shown are ignored and leave the flag
        // unset, so a later visible hint can still load.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set whether or not the network was available; after an offline first attempt
                // only the retry image or dialog can load.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Shows a dialog without a title, on a transparent background, that cannot be closed by
     * tapping outside. Exceptions while building it are swallowed, so nothing appears if, for
     * example, the activity is gone.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                        // While still offline, a new dialog opens before this one is dismissed,
                        // keeping one retry dialog visible.
                        ShowNodatFoundDialog();
                    }
                    // Dismissed in both branches, after any new load or new dialog has been
                    // started.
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
        // Lets taps open the detail screen again after the user comes back.
        IsStartNewActivity = true;
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // 2 dp converted to whole pixels; density 2.0 gives 4 px.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // Checked after the first-row case, so a list of one item (count 1, position 0) ends
            // with bottom = space and top = 0.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    /**
     * Must run before any other view field is used; onCreateView calls it first.
     */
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
            // Hides the no-data view before showing the loader; the dialog's retry path leaves it
            // to onPostExecute.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. On any exception the trace is printed and null is returned for
         * onPostExecute to handle.
         */
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                responseString = client.getResponse();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response throws here, so a failed download is handled by the same catch
                // block as bad XML.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                // The JSON from XmlToJson has to fit DivyaBhaskarPojo; if the expected elements
                // are missing, the getters on the next line throw and the catch handles it.
                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(jsonString, DivyaBhaskarPojo.class);
                // Adds after any headlines already held instead of replacing them.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());
                // Case-insensitive, so any casing of "single" selects the pager; every other
                // value, including the empty default, selects the list.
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
                // An empty list after parsing, such as a feed without headlines, shows the no-data
                // view and its retry image.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A failure hides the loader and shows no-data only when the list is empty, so
                // headlines from an earlier load stay visible.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }
}
