/*
 * Shows one news category as a feed. The first time it becomes visible, a background task
 * downloads an RSS feed, converts the XML to JSON and maps it with Gson onto Item objects. The
 * items are appended to a list shared by a RecyclerView adapter and a ViewPager adapter, and a
 * stored "pagetype" preference picks which one is shown. onCreateView has to run before anything
 * else, because it binds the views, sets the feed address and creates both adapters used by the
 * load and click handlers. Offline or failed loads leave a no-data overlay, whose retry icon or
 * retry dialog runs the same task again.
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

/**
 * Acts as the click listener of the retry icon only, so onClick below needs no view check.
 */
public class NCLifestyle extends Fragment implements View.OnClickListener{

    /**
     * Opened from the UserLogInPref file in onCreateView and read here only for the layout choice.
     */
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    RecyclerView recycleNewsFeed;
    public NewsGrabAdapter mNewsGrabAdapter;
    /**
     * Shares NewsfeedListNC with mNewsGrabAdapter, so a single addAll feeds both views.
     */
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    ViewPager viewPager;
    RelativeLayout relativeLoader,relativeNodataFound;
    ImageView imgRetry;

    /**
     * Passed by reference to both adapters; loads append to it and nothing here ever clears it.
     */
    private List<Item> NewsfeeedListNC=new ArrayList<>();
    /**
     * A single space until onCreateView assigns the feed address; LoadNewsFeed reads it when the
     * task runs.
     */
    public String API_URL=" ";
    /**
     * Blocks a second navigation: cleared by the first handled tap and restored in onResume.
     */
    boolean IsStartNewActivity=true;
    public int pagecode=0;
    int position;
    /**
     * Read once from the "pagetype" preference; "single", ignoring case, shows the ViewPager, and
     * any other value, including the empty default, shows the list.
     */
    String StrNewPageType="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);
        FetchXMLId(view);

        API_URL="http://www.newscrab.com/news/lifestyle/feed/";
        // The application context is used, so the preferences keep no reference to the host
        // activity.
        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType =prefUserLoginData.getString("pagetype","");

        FetchXMLId(view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        // One list instance backs both adapters, so appended items reach the shown view once its
        // adapter is notified.
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);
        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, int which) {
                // A tap does nothing while an earlier detail screen has not yet resumed this
                // fragment; an empty list or position -1 is also rejected before get() runs.
                if (IsStartNewActivity) {
                    if (NewsfeeedListNC.size() > 0) {
                        if (position != -1) {
                            // Cleared before navigating, so a fast second tap during the
                            // transition cannot open another detail screen.
                            IsStartNewActivity = false;
                            Item mItem=NewsfeeedListNC.get(position);
                            // The host must be a MainActivity because of this cast; the row's
                            // lyt_parent view goes along with the item's title, date, description,
                            // link and creator.
                            ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(),
                                    view.findViewById(R.id.lyt_parent), mItem.getTitle(),mItem.getPubDate(),mItem.getDescription(),mItem.getLink(),mItem.getDcCreator());
                        }
                    }
                }
            }
        });


        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);
        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        // The true flag reverses page drawing order while the flip transformer animates each
        // swipe.
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        imgRetry.setOnClickListener(this);

        return view;
    }
    /**
     * Becomes true after the first visible attempt, online or not, so later visibility changes
     * never load again and only the retry paths can.
     */
    private boolean _hasLoadedOnce= false;
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // The superclass always receives true; the actual argument is only used in the check
        // below.
        super.setUserVisibleHint(true);
        // isVisible() is false until the view exists and is attached, so an early hint arriving
        // before onCreateView is ignored and never touches the still-null relativeLoader.
        if (this.isVisible()) {
            // load the feed only the first time the fragment becomes visible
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
     * Builds a titleless dialog with a transparent window background that a touch outside cannot
     * close. Its OK text reloads when the network is up and otherwise opens a fresh copy of this
     * dialog. Exceptions while building are swallowed, and then nothing is shown.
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
                        ShowNodatFoundDialog();
                    }
                    // Dismissed in both branches, so after each tap only the newly opened copy, if
                    // any, remains.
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
        // Resuming after the detail activity re-arms the tap gate.
        IsStartNewActivity=true;
    }
    /**
     * Binds the fields to views of fragment_tab_news_crab; every other method relies on these
     * being set.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed =(RecyclerView)view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout)view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout)view.findViewById(R.id.relativeNodataFound);
    }

    /**
     * Retry icon handler: when online it hides the overlay and shows the loader, then starts a
     * load; when offline it opens the retry dialog.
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
     * Adds spacing only at the ends of the list.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration() {
            // 2dp converted to pixels and truncated; for example, density 3.0 gives 6 px and
            // density 1.5 gives 3 px.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // no offset for the first item, extra space below the last one
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // Evaluated after the first check, so a lone item, which is both position 0 and the
            // last, keeps bottom = space; middle rows get no offset from this decoration.
            if (parent.getChildAdapterPosition(view) == state.getItemCount()-1) {
                outRect.bottom =space ;
                outRect.top = 0;

            }
        }
    }
    /**
     * Fetching happens on a background thread, and parsing and the view updates happen on the main
     * thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Remains null when the request throws, and the parse step then receives that null.
            String responseString = null;
            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                responseString = client.getResponse();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A null s throws here and lands in the catch block, as a parse error would; the
                // rss > channel > item structure is mapped through JSON onto NewsfeeedData.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String Response=xmlToJson.toString().trim();
                Gson gson = new Gson();
                NewsfeeedData mNewsfeeedData=gson.fromJson(Response,NewsfeeedData.class);
                // Appends instead of replacing, so a later successful retry places its items after
                // the existing ones.
                NewsfeeedListNC.addAll(mNewsfeeedData.getRss().getChannel().getItem());


                // Only the adapter of the view being shown is notified.
                if(StrNewPageType.equalsIgnoreCase("single")){
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                }else{
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();
                }
                relativeLoader.setVisibility(View.GONE);
                // An empty feed is treated like a failure and shows the overlay.
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Items from earlier loads survive a failure, and the overlay appears only if the
                // list is still empty.
                Log.e("EE",e.getMessage()+"  ");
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
}
