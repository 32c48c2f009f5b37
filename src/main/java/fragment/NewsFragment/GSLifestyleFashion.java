/*
 * Loads one RSS news category into a tab the first time the tab becomes visible. It shows the
 * items as a vertical list, or as a flip-animated pager when the saved page type is "single".
 * onCreateView finds the views, reads the preference and attaches both adapters to a single shared
 * list. setUserVisibleHint runs LoadNewsFeed once; onPostExecute then turns the XML reply into
 * JSON, parses it with Gson, appends the items and notifies the adapter for the chosen mode. The
 * retry icon and the no-data dialog run the task again. onPostExecute depends on fields that
 * onCreateView sets, so a load must never start before the view exists.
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

public class GSLifestyleFashion extends Fragment implements View.OnClickListener {

    /**
     * One list object is shared by the list adapter and the pager adapter; loads add to it in
     * place and then notify, and no adapter is ever handed a new list.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    /**
     * Filled in onCreateView before any load; doInBackground reads it on the background thread.
     */
    public String API_URL = "";
    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader, relativeNodataFound;
    ImageView imgRetry;
    ViewPager viewPager;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    int position;
    /**
     * Cleared just before a detail screen opens and restored in onResume, so quick repeated taps
     * trigger navigation only once.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Taken from preferences once per view creation. Only "single", compared without case, chooses
     * the pager; every other value, including the empty default, chooses the list.
     */
    String StrNewPageType = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);

        FetchXMLId(view);

        // The category feed that LoadNewsFeed requests; its reply is RSS XML, which onPostExecute
        // turns into JSON before Gson reads it.
        API_URL = "http://gujaratsamachar.com/index.php/rss/lifestyle-fashion";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);

        // The divider paints lines between rows, and SpacesItemDecoration adds offsets only to the
        // first and last rows.
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);

        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final View view, int which) {
                // Proceeds only if the gate is open, the list has items, and the position is not
                // -1, the value meaning no adapter position; get(-1) would throw.
                if (IsStartNewActivity) {
                    if (NewsfeeedList.size() > 0) {
                        if (position != -1) {
                            // Shut before navigate runs, so taps that arrive before the detail
                            // screen appears do nothing until onResume.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            // Passes the row's lyt_parent view, its title, date, description and
                            // link, and a fixed source label to the detail activity; the host
                            // activity must be a MainActivity for the cast to succeed.
                            ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");
                        }
                    }
                }
            }
        });

        // Shares the list with the RecyclerView adapter; onPostExecute shows one of the two views
        // and hides the other.
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Becomes true after the first visible attempt even when offline, so that case never retries
     * on its own; only the retry icon or dialog loads afterwards.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // Whatever value arrives, the superclass is given true; the argument matters only in the
        // check that follows.
        super.setUserVisibleHint(true);

        // isVisible stays false until the fragment is added with its view shown, so an early hint
        // neither loads nor sets the one-time flag.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new GSLifestyleFashion.LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Shows a title-less dialog with a transparent background that ignores taps outside it. Its
     * retry button loads when the network is up, or opens a new copy of this dialog when it is
     * not; the current dialog is dismissed in both cases. Exceptions while building it are
     * swallowed, leaving no dialog on screen.
     */
    private void ShowNodatFoundDialog() {
        try {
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
                    if (Utils.isNetworkAvailable(getActivity())) {
                        relativeLoader.setVisibility(View.VISIBLE);
                        new GSLifestyleFashion.LoadNewsFeed().execute();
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
        // Lets taps open a detail screen again whenever the fragment resumes.
        IsStartNewActivity = true;
    }

    /**
     * Fills the view fields from the inflated layout; the other methods use them without null
     * checks, so this has to run first.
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
        if (Utils.isNetworkAvailable(getActivity())) {
            // The no-data panel is hidden before the loader is shown; the loaded result decides
            // whether the panel returns.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new GSLifestyleFashion.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Two dp converted to pixels for this display, e.g. at density 2.0 that gives 4 px; the
         * int cast truncates.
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
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            // Remains null if the request throws; the stack trace is printed and onPostExecute
            // receives null.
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

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null reply throws on toString, and malformed XML or JSON throws during
                // parsing; both go to the catch block with the list untouched.
                final XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                final String jsonString = xmlToJson.toString().trim();
                final Gson gson = new Gson();
                final GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);

                // rss, then channel, then item mirror the feed's nesting, and a null at any level
                // goes to the catch block. The parsed items are added after whatever the list
                // already holds.
                NewsfeeedList.addAll(mNewsfeeedData.getRss().getChannel().getItem());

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

                // Runs after the adapter is notified, so an empty result shows the no-data panel
                // whichever view mode is active.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // After a failure the loader disappears, and the no-data panel is shown only when
                // the list is still empty, so earlier items remain visible.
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
