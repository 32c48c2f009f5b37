/*
 * Loads one RSS news feed and shows it either as a vertical list or as a flip-animated pager,
 * chosen by a stored preference. onCreateView binds the views and attaches one headline list to
 * both adapters. setUserVisibleHint triggers the first load; the retry icon and the no-data dialog
 * trigger later ones. Each load runs a new LoadNewsFeed task, which downloads the XML, turns it
 * into JSON, maps it with Gson, appends the items and reveals the chosen view. Tapping a row opens
 * the detail screen, and a flag blocks further launches until onResume.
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

public class DBSports extends Fragment implements View.OnClickListener {

    /**
     * Both adapters wrap this exact list, so notifying the visible adapter after a change is
     * enough. Loads append to it and nothing clears it, so headlines from an earlier load stay in
     * front.
     */
    private List<NewsHeadline> NewsfeeeDBdList = new ArrayList<>();
    public NewsDBAdapter mNewsDBAdapter;
    public NewsDBSinglePageAdapter mNewsDBSinglePageAdapter;
    RecyclerView recycleNewsFeed;
    public String API_URL = "";

    ViewPager viewPager;
    RelativeLayout relativeLoader;
    /**
     * Becomes true after the first automatic attempt, even when offline. Later tab switches then
     * leave reloading to the retry icon or the dialog.
     */
    private boolean _hasLoadedOnce = false;
    /**
     * False from the moment a row starts the detail screen until onResume. Extra taps in that
     * window do nothing.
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


        // The page type is fixed for the life of this view.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // An absent key returns the empty string, which is not "single", so the list layout is
        // used.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        API_URL = "http://www.divyabhaskar.co.in/rss-feed/970/";
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Stacks with the divider decoration; the spacing class adjusts only the first and last
        // rows.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsDBAdapter = new NewsDBAdapter(getActivity(), NewsfeeeDBdList);
        recycleNewsFeed.setAdapter(mNewsDBAdapter);
        mNewsDBAdapter.setOnItemClickListener(new NewsDBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int i) {
                if (IsStartNewActivity) {
                    if (NewsfeeeDBdList.size() > 0) {
                        // A -1 position is treated as no row and skipped before get() is called.
                        if (position != -1) {
                            IsStartNewActivity = false;
                            NewsHeadline mItem = NewsfeeeDBdList.get(position);
                            ActivityNewsDetailsGujaratiDivyaBhsakar.navigate(((MainActivity) getActivity()), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getShortDescription(), mItem.getDescription(), "Divya Bhaskar");

                        }
                    }
                }
            }
        });

        // Reads the same list as the list adapter. The flip transformer has an effect only when
        // the pager is made visible.
        mNewsDBSinglePageAdapter = new NewsDBSinglePageAdapter(getActivity(), NewsfeeeDBdList);
        viewPager.setAdapter(mNewsDBSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() stays false until the view exists and is shown. An early hint is ignored, so
        // the views bound in onCreateView are never used while null.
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
     * Online, the dialog button shows the loader and reloads; offline, it opens another instance
     * of this dialog. The current one is dismissed afterwards either way. Any exception during
     * setup, such as having no activity, is caught silently and nothing is shown.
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
        // Allows row taps again after the detail screen returns.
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
     * Handles the retry icon. When online it hides the no-data panel, shows the loader and
     * reloads; when offline it falls back to the dialog.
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
     * doInBackground runs off the UI thread and onPostExecute on it. Every load needs a new
     * instance because an AsyncTask executes once.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null when the request throws, and onPostExecute then lands in its catch
            // block.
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
                // A null result throws at toString(), so a failed download reaches the catch block
                // below.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String json = xmlToJson.toString().trim();
                Gson gson = new Gson();

                DivyaBhaskarPojo mDivyaBhaskarPojo = gson.fromJson(json, DivyaBhaskarPojo.class);

                // The items are appended to the list. A null returned by any getter in this chain
                // throws and takes the same catch path as bad XML.
                NewsfeeeDBdList.addAll(mDivyaBhaskarPojo.getNewsHeadlines().getNewsHeadline());


                // The comparison ignores case, so "Single" or "SINGLE" also chooses the pager.
                // Only the visible view's adapter is notified.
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

                // A feed that parses but has no items still shows the no-data panel.
                if (NewsfeeeDBdList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Earlier headlines stay visible after a failed load; the panel shows only when
                // the list is still empty.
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
     * Sets zero top and bottom offsets on the first row and a bottom gap of space on the last row;
     * rows between get no offset from it.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Converts 2dp to whole pixels by truncation, for example 2 × 1.5 = 3px, or 2 × 2.625
            // = 5.25, stored as 5.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // When the feed has one item, position 0 matches both checks. The later one wins, so
            // bottom is space.
            if ((parent.getChildAdapterPosition(view) == state.getItemCount() -1)) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

}
