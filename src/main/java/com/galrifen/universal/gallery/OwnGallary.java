/*
 * Shows the video tab of the gallery pager. Each onResume re-registers mMessageReceiver and starts
 * a LoadGalleryAsyncTask. The task scans the download folder on a background thread and splits the
 * videos into day groups keyed 0, 1, 2 and so on. Back on the UI thread, it flattens the groups
 * into one list for a new GalleryAdapter on the grid. The receiver only stores a boolean in
 * stopValue, and onStop may swap the sticky EventBus event.
 */
package com.galrifen.universal.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.helper.SimpleEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Video tab. The folder is rescanned on every resume, and the grouped result is shown in the grid.
 */
public class OwnGallary extends Fragment {
    private static Toolbar toolbar;
    private Context context;
    private boolean showFooters = true;
    private boolean hideEmpty;
    boolean stopValue;
    public GalleryAdapter adapterList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.own_gallary, container,false);
    }


    /**
     * Groups consecutive scan results by day. today starts as the current time in milliseconds as
     * a string, and each item joins the open group while isSameDay holds. A mismatch stores the
     * open group under i, starts a new group with that item and moves today to its date. For
     * example, dates today, today, yesterday, yesterday give {0: [a, b], 1: [c, d]}. If the first
     * item is not from today, key 0 holds an empty list, and an empty scan gives an empty map.
     */
    private HashMap<Integer, List<MediaData>> getSortedMap() {

        List<MediaData> list = EffectManager.getVideoFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        System.out.println("m galler final list is hereqwqwqw " + list.size());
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

            // The last item closes the open group; without this step the final day would never be
            // stored.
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
        // Registered on each resume, once: an earlier resume's registration is removed first.
        unregister(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        // Each resume starts a fresh scan, and the grid receives a new adapter when it finishes.
        new LoadGalleryAsyncTask().execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A long press here posts the sticky 199371; 1993 replaces it, so the hub's gallery does
        // not replay selection mode on its next start. Other sticky ids, such as a reload after a
        // delete here, are left for the hub.
        SimpleEvent last = EventBus.getDefault().getStickyEvent(SimpleEvent.class);
        if (last != null && last.getId() == 199371)
            EventBus.getDefault().postSticky(new SimpleEvent(1993));
    }

    public void unregister(Context mcontext){
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        unregister(getActivity());
    }
    /**
     * Reads the boolean "message" extra, which is false when absent, from local broadcasts with
     * the action "custom-event-name". stopValue is the only thing it changes.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Boolean message = intent.getBooleanExtra("message", false);
            System.out.println("12345 got the message " + message);
            stopValue = message;


        }
    };


    private class LoadGalleryAsyncTask extends AsyncTask<Void, Void, HashMap<Integer, List<MediaData>>> {


        @Override
        protected HashMap<Integer, List<MediaData>> doInBackground(Void... params) {

            return getSortedMap();
        }

        @Override
        protected void onPostExecute(HashMap<Integer, List<MediaData>> sections) {
            super.onPostExecute(sections);
            // Any exception in this block, such as getView() being null once the view is gone, is
            // caught and dropped, which leaves the grid as it was.
            try {
                System.out.println("here is the final size my gallery adap " + sections.size() + "");
                // The day groups are keyed 0, 1, 2... in the scan's newest-first order.
                List<MediaData> list = new ArrayList<>();
                // Keys run from 0 to size minus 1 with no gaps, because getSortedMap only ever
                // puts under a counter that starts at 0 and steps by one, so get(i) is never null.
                for (int i = 0; i < sections.size(); i++) {
                    list.addAll(sections.get(i));
                }
                // No HomeFragment is passed. getActivity supplies the Activity that the adapter
                // casts its context to.
                adapterList = new GalleryAdapter(list, getActivity(), null);
                ((GridView) getView().findViewById(R.id.gridview)).setAdapter(adapterList);
            } catch (Exception ex) {

            }

        }


    }


}
