/*
 * Shows the top-stories feed of a Gujarati news RSS source as a list or as flip pages, picked by
 * the "pagetype" preference. onCreateView binds both adapters to one list field and sets the feed
 * URL. When online it starts LoadNewsFeed right away, so each time the view is created a new load
 * runs; when offline it opens the retry dialog. LoadNewsFeed fetches the XML on a worker thread,
 * converts it to JSON, maps it with Gson and swaps the list contents before showing the chosen
 * view. IsStartNewActivity lets at most one detail screen open per resume.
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

public class GStopStory extends Fragment implements View.OnClickListener {
    RecyclerView recycleNewsFeed;
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    ViewPager viewPager;
    ImageView imgRetry;
    /**
     * This field outlives the view. Each load refills it, so after the view is re-created, the new
     * items replace the ones already held.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public String API_URL = "";
    /**
     * Cleared when a tap opens a detail screen and restored in onResume, so extra taps made before
     * returning are ignored.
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
        // LoadNewsFeed reads this when the task runs.
        API_URL = "http://gujaratsamachar.com/index.php/rss/topstories";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        // Fixed for the life of this view: "single" in any case selects the pager in
        // onPostExecute, and any other value, including the empty default, selects the list.
        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        // RecycleviewDecoration
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // The only extra spacing is a gap below the last row, on top of the divider.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        //Adapter Start
        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);
        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int which) {
                // The item is opened only if no detail screen is pending, the list has items, and
                // the position is not -1.
                if (IsStartNewActivity) {
                    if (NewsfeeedList.size() > 0) {
                        if (position != -1) {
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            // The host must be a MainActivity for this cast. The row's lyt_parent
                            // view goes along with the item's title, date, description and link.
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
        // Shares NewsfeedList with the list adapter, so either view shows the same items. The flip
        // transformer animates page turns.
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        //Adapter End Here

        //Get NewsFeeed According to Selected Type
        if (Utils.isNetworkAvailable(getActivity())) {
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
        imgRetry.setOnClickListener(this);
        return view;
    }

    /**
     * Opens a retry dialog that only its own button can close. On press, an online device starts a
     * load and an offline one opens a new copy of this dialog. The current copy is dismissed in
     * both cases.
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
     * Handles the retry image on the no-data panel. The panel is hidden and the loader shown
     * before the task starts; when offline the dialog is used instead.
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
     * The first row gets no top or bottom offset and the last row gets a bottom gap. Other rows
     * keep the offsets RecyclerView hands in.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration() {
            // The 2 dp gap in pixels: a density of 2.0 gives 4 px.
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // For a single-row list this runs after the first-row check and wins, so the row gets
            // bottom = space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }


    /**
     * doInBackground does only the HTTP GET off the main thread. Parsing and all view updates
     * happen in onPostExecute on the main thread.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stays null if the request throws. The toString call in onPostExecute then throws and
            // is handled by its catch.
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
                // A null or non-RSS body throws here, in the Gson mapping, or in the rss, channel
                // or item getters.
                XmlToJson xmlToJson = new XmlToJson.Builder(ResultWSCall.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);
                // The JSON form of the XML is mapped by Gson, and the items replace the old ones.
                List<Item> items = new ArrayList<>(mNewsfeeedData.getRss().getChannel().getItem());
                // The items are collected before this clear, so a failure above leaves the
                // previous items in place.
                NewsfeeedList.clear();
                NewsfeeedList.addAll(items);

                // The view the preference chose is made visible, the other is hidden, and only the
                // visible view's adapter is notified.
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

                // An empty but valid feed still ends with the no-data panel, whose retry image
                // calls onClick.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // On failure the loader hides. Items from an earlier load remain and keep the
                // panel hidden; with none, the panel shows.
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
