/*
 * Shows the image tab of the gallery pager. A LoadGalleryAsyncTask scans the same download folder
 * for images on a background thread and groups them by day the same way the video tab does. On the
 * UI thread, it hands the map itself, keyed 0, 1, 2 and so on, to an ImageGalleryAdapter on a
 * RecyclerView grid. The scan starts in onCreateView and again in every onResume, so a first
 * display runs two scans, and each finished scan installs a new adapter.
 */
package com.galrifen.universal.gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.gallery.adapter.ImageGalleryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedImageAll extends Fragment {
    private static Toolbar toolbar;
    private Context context;
    private boolean showFooters = true;
    private boolean hideEmpty;
    public ImageGalleryAdapter adapterList;
    private ImageView back, share, delete;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.own_gallary, container,false);
        // The task's result is delivered through the UI thread's queue, so onPostExecute cannot
        // run before this method has returned the view.
        new LoadGalleryAsyncTask().execute();
        return view;
    }


    /**
     * Uses the same day grouping as OwnGallary.getSortedMap, applied to images. A mismatch closes
     * the open group under i and starts the next one, and a first image not from today leaves key
     * 0 with an empty list.
     */
    private HashMap<Integer, List<MediaData>> getSortedMap() {

        List<MediaData> list = EffectManager.getImage_NewFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        System.out.println("m galler final list is here image asdf " + list.size());
        HashMap<Integer, List<MediaData>> groupedHashMap = new HashMap<>();
        String today = Long.toString(System.currentTimeMillis());
        Integer i = 0;
        List<MediaData> sameDayList = new ArrayList<>();
        List<MediaData> sameDayList2 = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            if (CamScannerUtils.isSameDay(today, list.get(j).getDate())) {
                sameDayList.add(list.get(j));
                sameDayList2.add(list.get(j));
            } else {
                groupedHashMap.put(i, sameDayList);
                i++;
                sameDayList = new ArrayList<>();
                sameDayList.add(list.get(j));
                today = list.get(j).getDate();

            }

            // Closing the open group on the last item is what stores the final day.
            if (j == (list.size() - 1))
                groupedHashMap.put(i, sameDayList);

        }
        System.out.println("here is the final size owngallery " + sameDayList2.size() + "");
        System.out.println("here is the final size holder " + sameDayList.size() + "");

        return groupedHashMap;
    }


    public void visibleToolBar(){
        // No layout of the pager holds a toolbar, so the field is never assigned.
        if (toolbar != null)
            toolbar.setVisibility(View.VISIBLE);
    }
    @Override

    public void onResume() {
        super.onResume();
        new LoadGalleryAsyncTask().execute();
    }




    private class LoadGalleryAsyncTask extends AsyncTask<Void, Void, HashMap<Integer, List<MediaData>>> {


        @Override
        protected HashMap<Integer, List<MediaData>> doInBackground(Void... params) {

            HashMap<Integer, List<MediaData>> list = getSortedMap();
            System.out.println("checked medi alist size asdf " + list.size());
            return list;
        }

        @Override
        protected void onPostExecute(HashMap<Integer, List<MediaData>> sections) {
            super.onPostExecute(sections);
            // onPostExecute runs on the UI thread. A tab left before the scan ends is no longer
            // attached, and getResources would throw.
            if (!isAdded())
                return;
            // The grouped map is passed as it is, together with this fragment.
            adapterList = new ImageGalleryAdapter(sections, getActivity(), SavedImageAll.this);
            // The column count comes from an integer resource, so it can vary with resource
            // qualifiers. The adapter is given the same GridLayoutManager that the RecyclerView
            // uses.
            int span = getResources().getInteger(R.integer.dashboard_list_span);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), span);
            RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
            adapterList.setLayoutManager(gridLayoutManager);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapterList);
            System.out.println("here is the final size my gallery adap image " + sections.size() + "");

        }


    }


}
