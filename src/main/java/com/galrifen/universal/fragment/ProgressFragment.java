/*
 * Shows the user's downloads in a list and starts new ones from a pasted link, handing the link to
 * BackgroundRunningService and showing a progress dialog until dismissProgressDialog runs. The
 * rows come from downloadList. FetchDownloadedListAsyncTask rebuilds that list, progress callbacks
 * patch it, and it is passed to DownloadFileListAdapter. Row buttons come back as ActionListener
 * calls carrying a position into that same list. onViewCreated must run before onResume, because
 * the refresh started there uses swipeRefreshLayout and the text views.
 */
package com.galrifen.universal.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.downloader.PRDownloader;
import com.rennelia.videodownloader.R;
import com.galrifen.universal.ActionListener;
import com.galrifen.universal.DownloadingListener;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.gallery.EditImageActivity;
import com.galrifen.universal.gallery.VideoActivity;
import com.galrifen.universal.gallery.adapter.DownloadFileListAdapter;
import com.galrifen.universal.helper.ClipBoardService;
import com.galrifen.universal.helper.DownloadingMediaInfo;
import com.galrifen.universal.services.BackgroundRunningService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists downloads. Progress arrives from ClipBoardService only while started, and a swipe or
 * resume reloads the stored list in the background, with the downloads still running or paused.
 */
public class ProgressFragment extends BaseFragment implements ActionListener,DownloadingListener,
                                                              SwipeRefreshLayout.OnRefreshListener
{
    /**
     * The views are found once in onViewCreated. updateNoDataVisibility uses txt_nodata without a
     * null check, so list updates must not run before that.
     */
    private RecyclerView recyclerView;
    /**
     * txt_nodata is shown when downloadList is null or empty. progress_text is shown in the
     * opposite case, and only once the adapter exists.
     */
    private TextView txt_nodata,progress_text;
    private EditText editTexturl;
    private Button go;
    private ImageView setting;
    /**
     * Built in onViewCreated; until then updateAdapter only toggles txt_nodata.
     */
    private DownloadFileListAdapter mAdapter;
    /**
     * Rows, the positions passed to the ActionListener callbacks and progress lookups all index
     * into this list. It starts null, and onComplete can swap it for the list object the service
     * passes in.
     */
    private List<DownloadingMediaInfo> downloadList;
    private LinearLayout adsbanner;
    private TextView hint;

    private SwipeRefreshLayout swipeRefreshLayout;
    private AppPreference preference;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // Inflated without attaching to a parent; the fragment manager adds the returned view.
        return inflater.inflate(R.layout.download_list, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        txt_nodata = view.findViewById(R.id.txt_nodata);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(az.plainpie.R.color.colorAccent);

        // A swipe calls onRefresh, which reloads the whole list rather than patching rows.
        swipeRefreshLayout.setOnRefreshListener(this);

        setting = view.findViewById(R.id.setting);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progress_text = view.findViewById(R.id.progress_text);

        adsbanner = view.findViewById(R.id.adsbanner);
        // Each view creation adds a new banner view to the container.
        adsbanner.addView(new AHandler().getBannerHeader(getActivity()));

        preference = new AppPreference(getActivity());

        editTexturl = view.findViewById(R.id.pasteText);
        go = view.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The full-screen ad is requested before the URL check, so it runs even when the
                // field is empty.
                new AHandler().showFullAds(getActivity(), false);
                // Only zero-length text counts as empty; a field holding just spaces is sent to
                // the service as it is.
                if( editTexturl.getText().toString().isEmpty())
                {
                    showMessage("Empty URL");
                }
                else
                {
                    // The dialog stays up until dismissProgressDialog runs, which also clears the
                    // field.
                    showProgressDialog();

                    //Start Background Service
                    BackgroundRunningService.
                            startDownloadingLink(view.getContext(), editTexturl.getText().toString(), true);
                }
            }
        });

        setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // SettingFragment is an Activity, so it is opened with an Intent rather than a
                // fragment transaction.
                Intent intent = new Intent(getActivity(),SettingFragment.class);
                startActivity(intent);
            }
        });

        // On a first creation downloadList is still null, so the label starts hidden. A view
        // recreated while the fragment kept its list shows it at once.
        if(downloadList != null && downloadList.size() > 0) {
            progress_text.setVisibility(View.VISIBLE);
        }
        else
        {
            progress_text.setVisibility(View.GONE);
        }

        // The adapter may get a null list here; later lists reach it through setDownloadList.
        mAdapter = new DownloadFileListAdapter(downloadList, ProgressFragment.this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, including the first, reloads from storage, so the list is rebuilt after
        // returning from another screen.
        onRefresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Log.d("ProgressFragment", "Test onStart..");
        // Paired with the clear in onStop, so ClipBoardService holds this fragment as its listener
        // only while it is started.
        ClipBoardService.setDownloadingListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        ClipBoardService.setDownloadingListener(null);
        // Only the listener closes the progress dialog, so it is closed here too.
        hideProgressDialog();
    }

    /**
     * Merges one progress update into downloadList, finding the entry with indexOf and therefore
     * with DownloadingMediaInfo's equals. With no match, or a match already completed, the update
     * goes to the top as a new row and the whole adapter is refreshed. Otherwise the match takes
     * the new progress, is marked not completed, and only its row is redrawn. Example: for [A
     * completed, B at 40], an update for B at 55 finds index 1 and redraws row 1, while an update
     * for A adds a new row at index 0.
     */
    private void prepareDownloadData(DownloadingMediaInfo mediaInfo)
    {
        if(downloadList == null)
        {
            downloadList = new ArrayList<>();
        }

        int index = downloadList.indexOf(mediaInfo);
        DownloadingMediaInfo findMediaInfo = null;
        if(index != -1)
        {
            findMediaInfo = downloadList.get(index);
        }
        System.out.println("ProgressFragment.prepareDownloadData.." + downloadList.size() + "   " + index);
        if(findMediaInfo == null || findMediaInfo.isCompleted() )
        {
            downloadList.add(0, mediaInfo);
            updateAdapter();
        }
        else
        {
            System.out.println("ProgressFragment.prepareDownloadData.." + mediaInfo.getProgress());
            findMediaInfo.setProgress(mediaInfo.getProgress());
            findMediaInfo.setCompleted(false);
            // Only the empty label needs refreshing here, since the list size has not changed.
            updateNoDataVisibility();
            if(mAdapter != null)
            {
                mAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Called from FetchDownloadedListAsyncTask.onPreExecute, so the spinner shows for resumes as
     * well as swipes.
     */
    private void onPreExecute()
    {
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Takes the task's result on the main thread. A non-empty result replaces the contents of
     * downloadList in place, keeping the list object already passed to the adapter, while a null
     * or empty result keeps the current rows. Example: if storage and the running list are both
     * empty, earlier rows stay on screen and txt_nodata appears only if downloadList was already
     * empty.
     */
    private void onPostExecute(List<DownloadingMediaInfo> list)
    {
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if( list != null && list.size() > 0)
        {
            if (downloadList == null)
            {
                downloadList = new ArrayList<>();
            }
            else
            {
                downloadList.clear();
            }
            downloadList.addAll(list);
        }

        updateAdapter();
    }

    /**
     * A null list counts as empty here.
     */
    private void updateNoDataVisibility()
    {
        txt_nodata.setVisibility( (downloadList == null || downloadList.size() <= 0)?View.VISIBLE:View.GONE);
    }

    /**
     * Pushes downloadList to the adapter and syncs both labels. progress_text is left alone while
     * mAdapter is null, that is, before onViewCreated has built it.
     */
    private void updateAdapter()
    {
        updateNoDataVisibility();

        if (mAdapter != null) {
            mAdapter.setDownloadList(downloadList);
        }

        if (mAdapter != null) {
            if(downloadList != null && downloadList.size() > 0) {
                progress_text.setVisibility(View.VISIBLE);
            }else{
                progress_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Service callback; the item is merged by prepareDownloadData instead of replacing the list.
     */
    @Override
    public void onProgress(final DownloadingMediaInfo mediaInfo)
    {
        prepareDownloadData(mediaInfo);
    }

    /**
     * Takes the service's list object itself, so later edits such as removals in onRemoveDownload
     * act on that object; a null list shows txt_nodata.
     */
    @Override
    public void onComplete(List<DownloadingMediaInfo> list)
    {
        downloadList = list;
        updateAdapter();
    }

    private void loadDownloadedList()
    {
        // The task holds the fragment only weakly, so a pending load does not keep a destroyed
        // fragment in memory.
        FetchDownloadedListAsyncTask task = new FetchDownloadedListAsyncTask(new WeakReference<ProgressFragment>(this));

        // THREAD_POOL_EXECUTOR lets overlapping refreshes run in parallel instead of queuing.
        // doInBackground never reads the string argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void dismissProgressDialog()
    {
        super.hideProgressDialog();

        // editTexturl is null until onViewCreated runs, hence the check.
        if(editTexturl != null)
            editTexturl.setText("");
    }

    @Override
    public void onRefresh()
    {
        // Swipes and resumes share this one full reload path.
        loadDownloadedList();
    }

    @Override
    public void onPauseDownload(final int position)
    {
        // Positions at or past the end are ignored. The pause is sent to PRDownloader by the
        // item's downloading id, and the row is not changed here.
        if(downloadList != null && position < downloadList.size())
        {
            DownloadingMediaInfo mediaInfo = downloadList.get(position);
            Log.d("ProgressFragment", "Test onPauseDownload.." + mediaInfo.getDownloadingId());
            PRDownloader.pause(mediaInfo.getDownloadingId());
        }
    }

    @Override
    public void onResumeDownload(final int position)
    {
        // Same guard as onPauseDownload; PRDownloader resumes the download under the stored id.
        if(downloadList != null && position < downloadList.size())
        {
            DownloadingMediaInfo mediaInfo = downloadList.get(position);
            Log.d("ProgressFragment", "Test onPauseDownload resume.." + mediaInfo.getDownloadingId());
            PRDownloader.resume(mediaInfo.getDownloadingId());
        }
    }

    @Override
    public void onRemoveDownload(final int position)
    {
        // A completed item is deleted from the list stored under "progress_key_pref", which is
        // read, edited by equals and saved back. A running item is cancelled in PRDownloader
        // instead. ClipBoardService is told and the view refreshed only if removal from
        // downloadList succeeds.
        if(downloadList != null && position < downloadList.size())
        {
            DownloadingMediaInfo mediaInfo = downloadList.get(position);
            if(mediaInfo.isCompleted())
            {
                List<DownloadingMediaInfo> list = AppPreference.getList(getContext(),
                        "progress_key_pref",
                        DownloadingMediaInfo.class);

                // A missing stored list becomes empty, so saveList writes an empty list back.
                if(list == null)
                {
                    list = new ArrayList<>();
                }

                list.remove(mediaInfo);

                AppPreference.saveList(getContext(), "progress_key_pref", list);
            }
            else
            {
                PRDownloader.cancel(mediaInfo.getDownloadingId());
            }

            if(downloadList.remove(mediaInfo))
            {
                ClipBoardService.removeDownloadingItem(getContext(), mediaInfo);
                updateAdapter();
            }
        }
    }

    @Override
    public void onPlayDownload(final int position)
    {
        if(downloadList != null && position < downloadList.size())
        {
            DownloadingMediaInfo mediaInfo = downloadList.get(position);
            // VideoActivity gets the item's date as a decimal string, along with the file path.
            getActivity().startActivity(VideoActivity.getNewIntent(getActivity(),
                    true,String.valueOf(mediaInfo.getDate()),
                    mediaInfo.getDownloadFilePath()));
        }
    }

    @Override
    public void onViewDownload(final int position)
    {
        if(downloadList != null && position < downloadList.size())
        {
            DownloadingMediaInfo mediaInfo = downloadList.get(position);
            // The same stored file path opens in EditImageActivity.
            getActivity().startActivity(EditImageActivity.getNewIntent(getActivity(),
                    false, mediaInfo.getDownloadFilePath()));
        }
    }

    /**
     * Loads stored and running downloads off the main thread and returns them sorted by date. The
     * running list is captured when the task is built, and the result reaches the fragment only if
     * it is still reachable.
     */
    private static class FetchDownloadedListAsyncTask extends  AsyncTask<String, Void, List<DownloadingMediaInfo>>
    {
        private final WeakReference<ProgressFragment> weakReference;
        // Taken on the main thread, the only one that touches ClipBoardService's lists.
        private final List<DownloadingMediaInfo> running = ClipBoardService.getRunningList();

        private FetchDownloadedListAsyncTask(WeakReference<ProgressFragment> weakReference) {

            this.weakReference = weakReference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the spinner is set before loading
            // begins.
            weakReference.get().onPreExecute();
        }

        @Override
        protected List<DownloadingMediaInfo> doInBackground(String... strings)
        {
            // Reads the stored list off the main thread, and adds the downloads still running or paused.
            // A fragment collected or detached meanwhile gets no result.
            ProgressFragment fragment = weakReference.get();
            Context context = fragment == null ? null : fragment.getContext();
            if(context == null)
            {
                return null;
            }
            // Read under the same key that onRemoveDownload edits for completed items.
            List<DownloadingMediaInfo> list = AppPreference.getList(
                    context,
                    "progress_key_pref",
                    DownloadingMediaInfo.class);

            if(list == null)
            {
                list = new ArrayList<>();
            }
            // Running items are appended after the stored ones; the sort below then orders the
            // whole list.
            list.addAll(running);

            if(list.size() > 1)
            {
                // Newest first
                Collections.sort(list, new Comparator<DownloadingMediaInfo>()
                {
                    @Override
                    public int compare(DownloadingMediaInfo o1, DownloadingMediaInfo o2)
                    {
                        long f = o1.getDate();
                        long s = o2.getDate();
                        // Returns -1 when o1 is newer, giving descending dates. For dates 100 and
                        // 200, compare(100, 200) finds s = 200 neither less than nor equal to f =
                        // 100, so it returns 1 and 200 is placed first. The longs are compared
                        // directly, so no subtraction can overflow.
                        return s < f? -1:(s == f ? 0:1);
                    }
                });
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<DownloadingMediaInfo> list)
        {
            super.onPostExecute(list);

            // A fragment collected during loading gets nothing; the result is dropped.
            if(weakReference.get() != null)
            {
                weakReference.get().onPostExecute(list);
            }
        }
    }



}
