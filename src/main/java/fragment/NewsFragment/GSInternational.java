/*
 * Shows one RSS news category in a tab. The feed loads the first time the tab becomes visible, and
 * the items appear either as a vertical list or as a flip-animated pager. onCreateView binds the
 * views, reads the saved page-type preference and attaches both adapters to one shared item list.
 * setUserVisibleHint then starts LoadNewsFeed once; its onPostExecute parses the reply, appends
 * the items to that list and notifies whichever adapter the preference picks. The retry icon and
 * the retry dialog start the same task again. onCreateView must finish before any load runs,
 * because onPostExecute uses its views and adapters directly.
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

public class GSInternational extends Fragment implements View.OnClickListener {

    /**
     * Both adapters wrap this one list object, so a load only appends to it and calls
     * notifyDataSetChanged on the adapter in use; no adapter ever receives a new list.
     */
    private List<Item> NewsfeeedList = new ArrayList<>();
    public NewsGSAdapter mNewsGSAdapter;
    public NewsGSSinglePageAdapter mNewsGSSinglePageAdapter;
    /**
     * Set in onCreateView and read by LoadNewsFeed.doInBackground on the worker thread, so it must
     * hold the feed address before any load starts.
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
     * Tap gate: it is cleared when a detail screen is opened and set again in onResume, so
     * repeated taps before the detail screen covers this one start only one navigation.
     */
    boolean IsStartNewActivity = true;
    public int pagecode = 0;
    /**
     * Read once in onCreateView. "single" in any case selects the pager; any other value,
     * including the empty default, selects the list. A changed preference takes effect only when
     * the view is created again.
     */
    String StrNewPageType = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frament_tab_gujarat_samasar, null);

        FetchXMLId(view);

        // LoadNewsFeed fetches this URL. onPostExecute converts the RSS XML it returns to JSON
        // before Gson parses it.
        API_URL = "http://gujaratsamachar.com/index.php/rss/international";

        prefUserLoginData = getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData = prefUserLoginData.edit();
        StrNewPageType = prefUserLoginData.getString("pagetype", "");

        FetchXMLId(view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNewsFeed.setLayoutManager(mLayoutManager);
        recycleNewsFeed.setHasFixedSize(true);

        // The two decorations stack: the divider draws between rows, and SpacesItemDecoration only
        // changes the offsets of the first and last rows.
        recycleNewsFeed.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycleNewsFeed.setItemAnimator(new DefaultItemAnimator());
        recycleNewsFeed.addItemDecoration(new SpacesItemDecoration());

        mNewsGSAdapter = new NewsGSAdapter(getActivity(), NewsfeeedList);
        recycleNewsFeed.setAdapter(mNewsGSAdapter);

        mNewsGSAdapter.setOnItemClickListener(new NewsGSAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final View view, int which) {
                // Three checks in order: the tap gate, a non-empty list, and a real position. A
                // position of -1 marks a tap with no adapter position and would make get throw.
                if (IsStartNewActivity) {
                    if (NewsfeeedList.size() > 0) {
                        if (position != -1) {
                            // Closed before navigating so a second tap that arrives in the
                            // meantime is ignored; onResume opens it again.
                            IsStartNewActivity = false;
                            Item mItem = NewsfeeedList.get(position);
                            // Hands the detail activity the tapped row's lyt_parent view, its
                            // title, date, description and link, and a fixed source label; the
                            // cast requires the host activity to be MainActivity.
                            ActivityNewsDetailsGujaratSamaschar.navigate((MainActivity) getActivity(), view.findViewById(R.id.lyt_parent), mItem.getTitle(), mItem.getPubDate(), mItem.getDescription(), mItem.getLink(), "Gujarat Samachar");
                        }
                    }
                }
            }
        });

        // The pager wraps the same list as the RecyclerView, so one load fills both, and only the
        // visibility set in onPostExecute decides which one the user sees.
        mNewsGSSinglePageAdapter = new NewsGSSinglePageAdapter(getActivity(), NewsfeeedList);
        viewPager.setAdapter(mNewsGSSinglePageAdapter);
        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());

        imgRetry.setOnClickListener(this);

        return view;
    }

    /**
     * Set after the first visible-hint attempt whether or not the network was up. Later visibility
     * changes therefore never load on their own, and after a failed first try only the retry icon
     * or dialog starts a load.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // The superclass always receives true here, whatever value is passed in; the argument is
        // used only in the check below.
        super.setUserVisibleHint(true);

        // isVisible is false until the fragment is added and its view is shown, so a hint that
        // arrives before onCreateView does nothing and does not use up the one-time load.
        if (this.isVisible()) {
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
     * Builds a title-less dialog with a transparent window background that cannot be closed by
     * tapping outside. When online, its retry button starts a load; when still offline, it opens a
     * fresh copy of this dialog. Either way the current dialog is then dismissed. Any exception
     * while building the dialog is swallowed, and no dialog appears.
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
        // Reopens the tap gate each time the fragment resumes, for example on returning from the
        // detail screen.
        IsStartNewActivity = true;
    }

    /**
     * Looks up the five views from the inflated layout; the other methods use these fields without
     * null checks, so this must run before them.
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
            // Hides the no-data panel so it does not sit over the loader; onPostExecute decides
            // again whether the panel should come back.
            relativeNodataFound.setVisibility(View.GONE);
            relativeLoader.setVisibility(View.VISIBLE);
            new GSInternational.LoadNewsFeed().execute();
        } else {
            ShowNodatFoundDialog();
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Two density-independent pixels converted with the current display metrics, e.g. 6 px at
         * a density of 3.0; the cast drops any fraction.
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
            // Stays null when the request throws; the stack trace is printed and null is handed to
            // onPostExecute.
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
                // A null or unparseable reply throws here or further down and goes to the catch
                // block, which leaves the list as it was.
                final XmlToJson xmlToJson = new XmlToJson.Builder(s.toString().trim()).build();
                final String jsonString = xmlToJson.toString().trim();
                final Gson gson = new Gson();
                final GujaratiNewsPojo mNewsfeeedData = gson.fromJson(jsonString, GujaratiNewsPojo.class);

                // The rss, channel and item getters follow the feed's nesting, and a null at any
                // level also ends in the catch block. New items are appended after any already in
                // the list.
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

                // Checked after the adapter is notified, so an empty feed shows the no-data panel
                // in either display mode.
                if (NewsfeeedList.size() == 0) {
                    relativeNodataFound.setVisibility(View.VISIBLE);
                } else {
                    relativeNodataFound.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On failure the loader is hidden, and the no-data panel appears only if nothing
                // was loaded before; items from an earlier successful load stay on screen.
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
