/*
 * Loads the sports RSS feed over HTTP and presents its items either as a scrolling list or as
 * pages that flip horizontally, depending on the "pagetype" value saved in UserLogInPref.
 * onCreateView builds both adapters over the fragment's single item list. LoadNewsFeed, started on
 * first visibility or on retry, fetches the feed in the background, turns the XML into JSON, maps
 * it with Gson and appends the items. It then notifies only the adapter of the view it makes
 * visible. IsStartNewActivity is cleared on a tap and restored in onResume, which keeps a burst of
 * taps from opening several detail screens.
 */
package fragment.NewsFragment;

import adapter.NewsAdapter.NewsCrabSinglePageAdapter;
import adapter.NewsAdapter.NewsGrabAdapter;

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

public class NCSports extends Fragment implements View.OnClickListener {
    ImageView imgRetry;
    public NewsGrabAdapter mNewsGrabAdapter;
    RecyclerView recycleNewsFeed;
    RelativeLayout relativeLoader, relativeNodataFound;
    /**
     * Handed to both adapters. LoadNewsFeed only ever appends to it, so a second successful load
     * adds its items after those already present rather than replacing them.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    public String API_URL = " ";
    /**
     * True means the next item tap may open the details activity; the click listener sets it false
     * and onResume sets it true again.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    ViewPager viewPager;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    /**
     * Stays empty unless the preference holds a value. Only "single", compared case-insensitively,
     * switches the result to the pager; everything else shows the list.
     */
    String StrNewPageType = "";
    private boolean _hasLoadedOnce = false;
    int position;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);
        // LoadNewsFeed reads this inside doInBackground, so it has to be set before any load is
        // started.
        API_URL = "http://www.newscrab.com/news/sports/feed/";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType=prefUserLoginData.getString("pagetype","");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {
                // Three conditions must all hold before an item opens: the guard is set, the list
                // has items, and the adapter reported a real position rather than -1.
                if (IsStartNewActivity && NewsfeeedListNC.size() > 0 && position != -1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListNC.get(position);
                    // Hands the item's text fields and the tapped row's lyt_parent view to the
                    // details activity. The cast means this fragment only works inside
                    // MainActivity.
                    ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                }
            }
        });


        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        // The true argument asks the pager to draw its pages in reverse order while
        // FlipHorizontalTransformer animates them.
        viewPager.setPageTransformer(true,new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;

    }



    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // Before the view exists or is attached, isVisible() is false, so early hints fall through
        // without touching relativeLoader or relativeNodataFound.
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
                // Marking the load as done even when offline means returning to this tab does not
                // fetch again. Only imgRetry or the dialog's OK can start another load.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Offline fallback for a retry. The dialog cannot be closed by touching outside, and its OK
     * either starts a load or replaces itself with a new dialog when there is still no network.
     * Any failure while building it is caught and ignored, so nothing is shown.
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

        // Re-arms the tap guard, so items can be opened again after the details activity returns.
        IsStartNewActivity = true;

    }

    private void FetchXMLId(View v) {
        recycleNewsFeed = (RecyclerView) v.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        imgRetry = (ImageView) v.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) v.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) v.findViewById(R.id.relativeNodataFound);

    }

    @Override
    public void onClick(View v) {
        // Offline taps on the retry icon leave the no-data panel in place and open the retry
        // dialog. Online taps swap that panel for the loader before the fetch starts.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String responseString = null;
            RestClient client;
            try {
                client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                responseString = client.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseString;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {


                // Runs on the UI thread. A null result from doInBackground throws a
                // NullPointerException here, and that lands in the catch.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();

                Gson gson = new Gson();
                NewsfeeedData mNewsfeeedData = gson.fromJson(jsonString, NewsfeeedData.class);
                // The parsed rss, channel and item levels are walked in order; if any is missing,
                // the call throws and the list keeps its previous contents.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());
                if (StrNewPageType.equalsIgnoreCase("single"))
                {
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                }
                else
                {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();
                }

                // For example, a first load that yields zero items hides the loader and shows the
                // no-data panel, and a load that adds ten items hides both.
                relativeLoader.setVisibility(View.GONE);
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // e.getMessage() may be null; the concatenation then logs the text "null". The
                // panel logic below repeats the success path, so the loader never stays visible
                // after a failure.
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

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Converts 2dp to whole pixels for the current display, e.g. 2 × 3.0 density gives 6. It
         * calls the fragment's getResources(), so the fragment must be attached when the
         * decoration is created.
         */
        private int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public SpacesItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first and last positions are adjusted. The last item gets space under it so
            // the list does not end flush against its bottom edge; when there is only one item,
            // the second check overrides the first.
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


}
