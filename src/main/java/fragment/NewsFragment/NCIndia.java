/*
 * Fetches one RSS-style news feed over HTTP, turns the XML into JSON with XmlToJson, maps it with
 * Gson into Item objects, and shows them either as flip-animated ViewPager pages or as a
 * RecyclerView list. The "pagetype" preference read in onCreateView picks which view is shown and
 * which adapter is notified. A load starts as soon as the view is created, and again on taps on
 * the retry image or on the retry button of the no-data dialog. Tapping a list row opens the
 * detail screen for that item, and a flag allows one launch until the fragment resumes.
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

public class NCIndia extends Fragment implements View.OnClickListener {

    RecyclerView recycleNewsFeed;
    ViewPager viewPager;
    /**
     * Both adapters wrap this same list. Each load that succeeds replaces the items it held.
     */
    private List<Item> NewsfeeedListNC = new ArrayList<>();
    public NewsCrabSinglePageAdapter mNewsCrabSinglePageAdapter;
    public NewsGrabAdapter mNewsGrabAdapter;
    /**
     * Assigned in onCreateView before the first load starts. LoadNewsFeed reads it on its
     * background thread.
     */
    public String API_URL = " ";
    ImageView imgRetry;
    /**
     * Cleared when a row tap launches the detail screen and set again in onResume, so quick
     * repeated taps start only one detail activity.
     */
    boolean IsStartNewActivity = true;
    public int pagecode=0;
    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * Read once per view creation. Only "single", in any letter case, selects the ViewPager; the
     * empty default and any other value select the list.
     */
    String StrNewPageType = "";
    int position;
    RelativeLayout relativeLoader,relativeNodataFound;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news_crab, null);

        FetchXMLId(view);

        API_URL="http://www.newscrab.com/news/india/feed/";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);

        editorUserLoginData = prefUserLoginData.edit();

        StrNewPageType = prefUserLoginData.getString("pagetype", "");
        FetchXMLId(view);

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        // Added after the divider, so rows get the divider as well as the extra bottom space that
        // SpacesItemDecoration gives the last row.
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());
        mNewsGrabAdapter = new NewsGrabAdapter(getActivity(), NewsfeeedListNC);
        recycleNewsFeed.setAdapter(mNewsGrabAdapter);

        mNewsGrabAdapter.setOnItemClickListener(new NewsGrabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, int OptionClick) {
                // Ignores taps while a launch is pending or before any item has loaded. Position
                // -1 is RecyclerView's value for a row with no adapter position, and passing it to
                // get() would throw.
                if (IsStartNewActivity && NewsfeeedListNC.size() > 0) {
                    if (position != -1) {
                        IsStartNewActivity = false;
                        Item mItem = NewsfeeedListNC.get(position);
                        // The cast requires the host activity to be MainActivity. The tapped row's
                        // lyt_parent view is passed along with the item's title, date,
                        // description, link and creator.
                        ActivityNewsDetailsNewsCrab.navigate((MainActivity) getActivity(), v.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), mItem.getDcCreator());
                    }
                }
            }
        });
        // Wraps the same list as the row adapter, so one load feeds both views.
        mNewsCrabSinglePageAdapter = new NewsCrabSinglePageAdapter(getActivity(), NewsfeeedListNC);

        viewPager.setAdapter(mNewsCrabSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
        // Runs on each view creation. The adapters and views above must already be set up, because
        // the task's result updates them. When offline, the retry dialog opens instead.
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
     * Builds a title-less dialog with a transparent background that cannot be closed by tapping
     * outside; its retry button is the only exit wired here. Any exception while building or
     * showing it is swallowed, and in that case no dialog appears.
     */
    private void ShowNodatFoundDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_nodata_found);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes();
            dialog.setCanceledOnTouchOutside(false);
            final TextView txtDialogRetryOk = (TextView) dialog.findViewById(R.id.txtDialogRetryOk);
            txtDialogRetryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When the device is still offline, a fresh dialog opens before this one is
                    // dismissed, so a retry button stays on screen.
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
        // Re-arms row taps after returning from the detail screen.
        IsStartNewActivity = true;
    }

    /**
     * Must run before any other method touches these view fields.
     */
    private void FetchXMLId(View view) {
        recycleNewsFeed = (RecyclerView) view.findViewById(R.id.recycleNewsFeed);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        imgRetry = (ImageView) view.findViewById(R.id.imgRetry);
        relativeLoader = (RelativeLayout) view.findViewById(R.id.relativeLoader);
        relativeNodataFound = (RelativeLayout) view.findViewById(R.id.relativeNodataFound);

    }


    /**
     * Fetches the feed on a background thread, then parses and shows it in onPostExecute on the UI
     * thread, so the view updates there need no posting.
     */
    private class LoadNewsFeed extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request throws. onPostExecute then fails at s.toString(), and
            // its catch block handles the missing result.
            String responseString = null;

            try {
                RestClient client = new RestClient(API_URL);
                client.Execute(RequestMethod.GET);
                responseString = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Example: when there is no response, s is null, the NullPointerException jumps to
                // the catch, the loader hides and, if nothing loaded before, the no-data panel
                // shows.
                XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                String jsonString = xmlToJson.toString().trim();
                Gson gson = new Gson();
                NewsfeeedData mNewsfeeedData = gson.fromJson(jsonString, NewsfeeedData.class);

                // Copying before clear() means a missing item array throws here while the list
                // still holds the previous items, so a failed parse never empties what is already
                // shown.
                List<Item> items = new ArrayList<>(mNewsfeeedData.getRss().getChannel().getItem());
                NewsfeeedListNC.clear();
                NewsfeeedListNC.addAll(items);
                // Only the adapter of the view being shown is notified.
                if (StrNewPageType.equalsIgnoreCase("single")){
                    viewPager.setVisibility(View.VISIBLE);
                    recycleNewsFeed.setVisibility(View.GONE);
                    mNewsCrabSinglePageAdapter.notifyDataSetChanged();
                }else {
                    viewPager.setVisibility(View.GONE);
                    recycleNewsFeed.setVisibility(View.VISIBLE);
                    mNewsGrabAdapter.notifyDataSetChanged();
                }


                relativeLoader.setVisibility(View.GONE);
                // Size 0 here means the feed parsed but its item array was empty.
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // getMessage() may be null, which the concatenation logs as "null".
                Log.e("EE", e.getMessage() + "  ");
                e.printStackTrace();
                relativeLoader.setVisibility(View.GONE);
                // The list was not cleared on this path, so earlier items stay on screen and the
                // no-data panel shows only if none were ever loaded.
                if (NewsfeeedListNC.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            }
        }
    }





    /**
     * Handles taps on imgRetry, the only view registered with this listener. When online it hides
     * the no-data panel, shows the loader and reloads; when offline it opens the retry dialog.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isNetworkAvailable(getActivity())){
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new LoadNewsFeed().execute();
        }else {
            ShowNodatFoundDialog();
        }
    }


    /**
     * Adds spacing only below the last list row; the first row gets zero top and bottom offsets.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration() {
            // Converts 2 dp to pixels for the current screen and truncates to int: at density 2.0
            // this is 4 px, at 1.5 it is 3 px.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            // With a single item, position 0 is also the last, so this check runs after the first
            // one and that item still gets the bottom space.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = space;
                outRect.top = 0;
            }
        }
    }}
