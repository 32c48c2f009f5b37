/*
 * Shows one RSS news feed either as a vertical list or as a page-flipping pager, and fetches it
 * when the tab first becomes visible or the user retries. onCreateView binds the widgets and hands
 * one shared item list to both adapters, so LoadNewsFeed only appends parsed items and notifies
 * the adapter that is shown. The first-visible hint, the retry image and the no-data dialog each
 * check the network, show the loader and then start a LoadNewsFeed. onPostExecute hides the loader
 * and shows the no-data panel if the list is still empty. The loads depend on views and adapters
 * set up in onCreateView, so that method must run first.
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

public class NCHealth extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    /**
     * This one list instance feeds both adapters and the click handler. Items are only ever
     * appended, so a list row index maps directly to an item here.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    public NewsGrabAdapter mNewsGrabAdapter;
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    /**
     * Set in onCreateView before any load can start, and read by LoadNewsFeed on its worker
     * thread.
     */
    public String API_URL = " ";
    /**
     * A tap clears this flag and onResume sets it again, so repeated taps open only one detail
     * screen.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    int position;
    RelativeLayout relativeLoader, relativeNodataFound;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    ViewPager viewPager;
    /**
     * Comes from the "pagetype" preference: "single", ignoring case, picks the pager, and every
     * other value, including the empty default, picks the list.
     */
    String StrNewPageType = "";
    ImageView imgRetry;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);
        API_URL = "http://www.newscrab.com/news/health/feed/";
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Read only at view creation, so a new "pagetype" value applies only after the view is
        // recreated.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        // The adapter starts on the empty list; onPostExecute fills it and calls
        // notifyDataSetChanged.
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // The empty-list and -1 checks keep the get() call below within bounds.
                if (IsStartNewActivity && NewsfeeedListNC.size()>0 && position!=-1) {
                    IsStartNewActivity = false;
                    Item mItem = NewsfeeedListNC.get(position);
                    // The host activity must be a MainActivity for this cast. The tapped row's
                    // lyt_parent view and the item's fields are passed on.
                    ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                }

            }
        });

        // Shares the list instance with the list adapter, so a single append covers both display
        // modes.
        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);
        return view;
    }

    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(true);
        // isVisible() stays false until the view exists and is displayed, so an early hint skips
        // the load and leaves the unbound widget fields alone.
        if (this.isVisible()) {
            if (isFragmentVisible_ && !_hasLoadedOnce) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    relativeLoader.setVisibility(View.VISIBLE);
                    new LoadNewsFeed().execute();
                } else {
                    Utils.showToastShort("No InternetConnection !", getActivity());
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                // Set even without a network, so visibility changes never fetch again; the retry
                // image and the dialog remain the only ways to reload.
                _hasLoadedOnce = true;
            }
        }
    }

    /**
     * Builds a title-less dialog with a transparent background that ignores taps outside it. Its
     * button fetches when online and otherwise opens another dialog, and the current dialog is
     * dismissed in either case. If building the dialog throws, the exception is swallowed and
     * nothing is shown.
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
            dialog.show();
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the tap gate once the user returns from the detail screen.
        IsStartNewActivity = true;
    }

    /**
     * Finds the widgets in the inflated layout; this must run before any adapter or listener is
     * set on them.
     */
    private void FetchXMLId(View view){

        recycleNewsFeed=(RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager=(ViewPager) view.findViewById(R.id.pager);
        imgRetry=(ImageView)view.findViewById(R.id.imgRetry);
        relativeLoader=(RelativeLayout)view.findViewById(R.id.relativeLoader);
        relativeNodataFound=(RelativeLayout)view.findViewById(R.id.relativeNodataFound);
    }

    @Override
    public void onClick(View v) {
        // Retry from the image: online, the no-data panel is hidden and the loader shown before
        // fetching; offline, the dialog is shown.
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    /**
     * Downloads and parses the feed off the main thread, using API_URL and ignoring the execute()
     * arguments.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Left null when the request throws, which sends onPostExecute into its catch branch.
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
                // With a null response this throws and the catch branch runs. Otherwise the XML is
                // converted to JSON text, Gson maps it onto NewsfeeedData, and the new items come
                // from rss.channel.item.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                NewsfeeedData mNewsfeeedData = gson.fromJson(jsonString, NewsfeeedData.class);
                // Adds to the existing items instead of replacing them. Example: an empty list
                // plus a feed of 8 items gives size 8, and the no-data panel is hidden.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());

                // Only the shown widget's adapter is notified; the other one reads the shared list
                // when it next binds.
                if(StrNewPageType.equalsIgnoreCase("single")){
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                }
                else{
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();
                }

                relativeLoader.setVisibility(View.GONE);
                // A successful parse that yields no items still shows the no-data panel, so the
                // user can retry.
                if(NewsfeeedListNC.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                else{
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On failure the loader is hidden and any earlier items remain; the no-data panel
                // appears only when the list is empty.
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                if(NewsfeeedListNC.size()==0){
                    relativeNodataFound.setVisibility(View.VISIBLE);
                }
                else{
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }

    // Adds a small bottom gap after the last item of the list.
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Converts 2 dp to pixels and drops the fraction: density 3.0 gives 6 px, and 1.5
            // gives 3 px.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // The first row gets no offset, and middle rows fall through both checks, so this
            // decoration adds nothing to them.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // Checked after the first-row case, so in a one-item list, where 0 equals count 1
            // minus 1, that item still gets the bottom gap.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }

}
