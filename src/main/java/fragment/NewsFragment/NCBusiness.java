/*
 * Fetches the business category's RSS feed, converts the XML to JSON and maps it with Gson into
 * Item objects, then shows them as a list or as a flipping pager, depending on the stored
 * "pagetype" preference. The first visible hint after the view exists starts a LoadNewsFeed task.
 * After that, only the retry image or the retry dialog fetches again. Both adapters read the
 * shared NewsfeeedListNC list, which each load appends to. A row tap opens the detail screen, with
 * IsStartNewActivity guarding against a second launch until onResume.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsCrabSinglePageAdapter;
import adapter.NewsAdapter.NewsGrabAdapter;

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
import android.util.Log;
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

import belletia.quicknews.android.ActivityNewsDetailsNewsCrab;
import belletia.quicknews.android.MainActivity;
import belletia.quicknews.android.R;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import model.pojo.Item;
import model.pojo.NewsfeeedData;

import util.RequestMethod;
import util.RestClient;
import util.Utils;

public class NCBusiness extends Fragment implements View.OnClickListener {

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    public NewsGrabAdapter mNewsGrabAdapter;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    ViewPager viewPager;
    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader,relativeNodataFound;
    /**
     * Shared by reference with both adapters; loads append here, and the visible adapter is then
     * notified.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    /**
     * Replaced by the category feed address in onCreateView, which runs before any load can start.
     */
    public String  API_URL = " ";
    ImageView imgRetry;
    int position ;
    /**
     * Gate for row taps: false from a launch of the detail screen until onResume.
     */
    boolean IsStartNewActivity = true;
    public int pagecode =0;
    /**
     * Chooses the display: "single", compared ignoring case, means pager; any other value,
     * including the empty default, means list.
     */
    String StrNewPageType ="";

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View mLayout = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(mLayout);
        API_URL = "http://www.newscrab.com/news/business/feed/";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read only when the view is created, so a changed preference is seen on the next
        // onCreateView.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(mLayout);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        // Same list instance as the pager adapter below, so one addAll feeds both.
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int type) {
                if (IsStartNewActivity) {
                    if (NewsfeeedListNC.size() > 0) {
                        // Ignores a position of -1, so get() never receives it.
                        if (position != -1) {

                            // Set false before navigating, so a second fast tap cannot open
                            // another detail screen.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedListNC.get(position);
                            ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                        }

                    }
                }

            }
        });

        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        // The transformer only matters in "single" mode; in list mode the pager is GONE.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return mLayout;
    }


    /**
     * Marked after the first visible-hint attempt even when offline, so later hints never reload;
     * reloading is then left to imgRetry and the dialog.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);

        // isVisible() needs a created, attached view, so a hint that arrives before onCreateView
        // is ignored and the views are never touched while unset.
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
     * Modal retry prompt that cannot be closed by touching outside; its button loads if online,
     * otherwise opens another prompt, then dismisses itself.
     */
    private void ShowNodatFoundDialog() {

        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.getAttributes();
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

            // If any step above throws, the empty catch swallows it and nothing is shown.
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs the GET on a worker thread and does parsing and view updates on the main thread in
     * onPostExecute.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null when the request throws; onPostExecute then fails at toString() and
            // takes its catch branch.
            String response = null;

            try

            {

                RestClient mRestClient = new RestClient(API_URL);
                mRestClient.Execute(RequestMethod.GET);
                response = mRestClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // XmlToJson turns the XML into JSON text so that Gson can map it onto
                // NewsfeeedData.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonResult = xmlToJson.toString().trim();
                Gson g = new Gson();
                NewsfeeedData mNewsfeeedData = g.fromJson(jsonResult, NewsfeeedData.class);
                // The path is rss, then channel, then item. addAll keeps earlier items, so a
                // second successful retry appends its items after the first batch.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Example: a stored value of "SINGLE" shows the pager; "list" or "" shows the
                // RecyclerView.
                if (StrNewPageType.equalsIgnoreCase("single")) {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                } else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();
                }
                relativeLoader.setVisibility(View.GONE);

                // A valid feed with zero items ends with the loader hidden and the no-data panel
                // shown.
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // On any failure the loader is hidden; the no-data panel appears only when nothing
                // was loaded before.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows row taps again after returning from the detail screen.
        IsStartNewActivity = true;
    }

    private void FetchXMLId(View viewInflate) {
        recycleNewsFeed = (RecyclerView) viewInflate.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) viewInflate.findViewById(R.id.pager);
        imgRetry = (ImageView) viewInflate.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) viewInflate.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) viewInflate.findViewById(R.id.relativeNodataFound);

    }

    @Override
    public void onClick(View view) {
        // When offline, this path opens the retry dialog rather than a toast.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    /**
     * Gives the last row bottom spacing of 2 dp; all other rows get zero offset from this
     * decoration.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // At density 2.0 this gives 4 px; at 1.75, 3.5 truncates to 3.
            this.space = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // A list of one row meets both checks, and this later one leaves it with bottom
            // spacing.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }
}
