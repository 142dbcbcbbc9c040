/*
 * Shows a grid of media files from one download folder under external storage, with a filter menu,
 * a no-data hint and multi-select delete and share. onCreateView wires the views and starts the
 * first LoadGalleryAsyncTask. That task runs getSortedMap off the main thread, and onPostExecute
 * then replaces mMap and builds a fresh GalleryAdapter. The chosen filter name is stored in
 * AppPreference, so reloads started from an EventBus SimpleEvent or from the save prompt query the
 * same filter the label shows. EventBus registration follows onStart and onStop, while the local
 * broadcast receiver follows onResume and onDestroy.
 */
package com.galrifen.universal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.gallery.AppPreference;
import com.galrifen.universal.gallery.EffectManager;
import com.galrifen.universal.gallery.GalleryAdapter;
import com.galrifen.universal.gallery.MediaData;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.helper.Utility;
import com.galrifen.universal.instagram.MessageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private GridView gridView;
    private boolean hideEmpty;
    /**
     * filterClicked is set once the filter menu has been opened. After that, onPostExecute keeps
     * the filter bar visible even when a result is empty.
     */
    private boolean filterClicked,showFooters=true;
    /**
     * long_del_share holds the delete and share buttons; onEvent shows it in place of
     * linear_filter for id 199371 and hides it for any other id.
     */
    private LinearLayout long_del_share,adsbanner;
    private LinearLayout delete_video;
    private LinearLayout share_video;
    private RelativeLayout linear_filter;
    private TextView filter_text;
    /**
     * mMap is the list behind the grid. Each finished load replaces it, and deleteCheckedIteam
     * edits it in place; ShareMultiple and deleteCheckedIteam read it by adapter position.
     */
    private List<MediaData> mMap;
    private TextView total_count;
    private TextView txt_nodata,txt_nodata_subtext;
    private Context context;
    /**
     * getpathstr holds the path of the last file handled by deleteCheckedIteam; requestMediaScan
     * reads it.
     */
    private String getpathstr;
    public GalleryAdapter adapterList;
    /**
     * preference holds the current filter name and the share and delete flags used by
     * showSaveRotatedPrompt.
     */
    private AppPreference preference;

    private ImageView setting,imageViewSetting;

    /**
     * stopValue is the last boolean "message" extra received by mMessageReceiver.
     */
    boolean stopValue;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is kept so onResume can register and unregister the local broadcast receiver.
        context=getActivity();

        View mainView = inflater.inflate(R.layout.own_gallary, container, false);



        linear_filter = mainView.findViewById(R.id.linear_filter);
        long_del_share = mainView.findViewById(R.id.long_del_share);
        delete_video = mainView.findViewById(R.id.delete_video);
        share_video = mainView.findViewById(R.id.share_video);
        setting = mainView.findViewById(R.id.setting);
        total_count = mainView.findViewById(R.id.total_count);
        txt_nodata = mainView.findViewById(R.id.txt_nodata);
        txt_nodata_subtext = mainView.findViewById(R.id.txt_nodata_subtext);

        // This fills the sub-text view, passed under the parameter name txt_nodata, with the
        // coloured hint; the txt_nodata field itself is not changed here.
        getNodataText(txt_nodata_subtext);


        preference = new AppPreference(getActivity());
        filter_text = mainView.findViewById(R.id.filter_text);
        filterClicked = false;
        adsbanner = mainView.findViewById(R.id.adsbanner);
        // The view returned by AHandler.getBannerHeader is added to the adsbanner container.
        adsbanner.addView(new AHandler().getBannerHeader(getActivity()));


        gridView = mainView.findViewById(R.id.gridview);

        imageViewSetting = mainView.findViewById(R.id.setting);

        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SettingFragment.class));
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingFragment.class);
                startActivity(intent);
            }
        });

        // Opening the menu also sets filterClicked, which changes how empty results are shown.
        linear_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });




        System.out.println("my log on homme fragment oncreate");


        // The first load always uses the "all" filter and stores it, so that later reloads keep
        // to what the label shows.
        new LoadGalleryAsyncTask("all").execute();
        preference.setFilterName("all");

        filter_text.setText("Show All");

        // Delete asks for confirmation first. Only the positive button reaches deleteCheckedIteam;
        // the negative one just cancels the dialog.
        delete_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("HomeFragment", "Hello onClick delete");

                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(getResources().getString(R.string.delete_image));

                alertDialogBuilder.setMessage(getResources().getString(R.string.photo_delete_msg)).setPositiveButton(getResources().getString(app.pnd.adshandler.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteCheckedIteam();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                );

                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();


            }
        });

        // Share sends every item whose flag is set in the adapter's boolarray.
        share_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareMultiple();
            }
        });


        return mainView;
    }


    /**
     * Loads one filter's list on a background thread and installs it on the main thread. It is
     * started with execute(), which uses AsyncTask's default serial executor, so loads run one
     * after another and the last one started is the last to replace mMap.
     */
    private class LoadGalleryAsyncTask extends AsyncTask<Void, Void, List<MediaData>> {
        public LoadGalleryAsyncTask(String filtername) {
            this.filtername = filtername;
        }

        String filtername;

        @Override
        protected List<MediaData> doInBackground(Void... voids) {

            // This runs on the worker thread, so getSortedMap queries the folder off the main
            // thread.
            return getSortedMap(filtername);
        }

        @Override
        protected void onPostExecute(List<MediaData> list) {
            super.onPostExecute(list);

            System.out.println("hfajhgfkjasF " + list.size());
            try {
                // For an empty result, both no-data texts are shown. The filter bar is hidden only
                // if the menu was never opened: an empty folder on first load hides it, but an
                // empty "only_image" result chosen from the menu leaves it up so another filter
                // can be picked.
                if (list.size() == 0) {
                    txt_nodata.setVisibility(View.VISIBLE);
                    txt_nodata_subtext.setVisibility(View.VISIBLE);

                    if (!filterClicked)
                        linear_filter.setVisibility(View.GONE);
                } else {
                    linear_filter.setVisibility(View.VISIBLE);
                    txt_nodata.setVisibility(View.GONE);
                    txt_nodata_subtext.setVisibility(View.GONE);

                }

                // Each load replaces both mMap and the grid's adapter with ones built from the new
                // list.
                mMap = list;
                adapterList = new GalleryAdapter(list, getActivity(), HomeFragment.this);

                gridView.setAdapter(adapterList);

                total_count.setText("Total : " + list.size());
                System.out.println("here is the final size my gallery adap " + list.size());
            }catch (Exception e){

            }

        }


    }


    /**
     * Maps a filter name to the EffectManager query over the fixed download folder and copies the
     * result into a new list; onPostExecute makes it mMap on the main thread, with its adapter.
     */
    private List<MediaData> getSortedMap(String filtername) {
        List<MediaData> videos_list = null;

        System.out.println("my filter position " + filtername);


        // Names are matched ignoring case. Each branch queries the same folder and differs only in
        // which EffectManager method it calls.
        if (filtername.equalsIgnoreCase("all")) {
            videos_list = EffectManager.getVideoFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_video")) {
            videos_list = EffectManager.getonlyVideoFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_image")) {
            videos_list = EffectManager.getonlyImageFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_instagram")) {
            videos_list = EffectManager.getonlyInstagramFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_facebook")) {
            videos_list = EffectManager.getonlyFacebookFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_pinterest")) {
            videos_list = EffectManager.getonlyPinterestFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_tumbler")) {
            videos_list = EffectManager.getonlytumblrFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        } else if (filtername.equalsIgnoreCase("only_like")) {
            videos_list = EffectManager.getonlyLikeFromFolder(getActivity(), Environment.getExternalStorageDirectory() + "/All Video Downloader");
        }

        System.out.println("m galler final list is hereqwqwqw " + videos_list.size());
        List<MediaData> sorted = new ArrayList<>();

        String id = Long.toString(System.currentTimeMillis());
        Integer counter = 0;
        List<MediaData> videos_list1 = new ArrayList<>();

        // Only sorted.add has an effect; counter, id, videos_list1 and the getDate result are never
        // used.
        for (int i = 0; i < videos_list.size(); i++) {
            sorted.add(videos_list.get(i));

            counter++;
            videos_list1 = new ArrayList<>();
            videos_list1.add(videos_list.get(i));
            videos_list.get(i).getDate();
        }


        // The result is a new ArrayList, which deleteCheckedIteam relies on when it casts mMap
        // back to ArrayList.
        return sorted;
    }
    /**
     * Registered on every resume, once: a registration from an earlier resume is removed first.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages.
        unregister(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }

    /**
     * Called before each registration and again from onDestroy. LocalBroadcastManager ignores a
     * receiver that is not registered, so the first onResume does not fail here.
     */
    public void unregister(Context context) {
        // Unregister the message receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }


    /**
     * Receives "custom-event-name" broadcasts and stores their boolean "message" extra in
     * stopValue; the extra reads as false when it is absent.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Boolean message = intent.getBooleanExtra("message",false);
            System.out.println("12345 got the message "+ message);

            stopValue=message;
        }

    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("destroyied my logs");
        unregister(getActivity());
    }

    /**
     * Pops up the filter menu anchored to v. filterClicked is set as soon as the menu opens,
     * whether or not an item is then chosen.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();

        filterClicked = true;

        inflater.inflate(R.menu.filter_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                // AHandler.showFullAds runs on every item click, before the filter is applied.
                new AHandler().showFullAds(getActivity(), false);


                // Each branch does the same three steps: set the label, start a load for that
                // filter name, and store the name so later event-driven reloads use it. The task
                // keeps its own copy of the name, so storing the name after execute() does not
                // change what that load queries.
                if (id == R.id.action_all) {
                    System.out.println("gallery all");
                    filter_text.setText("View All");
                    new LoadGalleryAsyncTask("all").execute();
                    preference.setFilterName("all");

                }
                if (id == R.id.action_only_videos) {

                    filter_text.setText("All Videos");
                    System.out.println("gallery action_only_videos");
                    new LoadGalleryAsyncTask("only_video").execute();

                    preference.setFilterName("only_video");                }
                if (id == R.id.action_only_image) {

                    filter_text.setText("All Images");
                    System.out.println("gallery action_only_image");
                    new LoadGalleryAsyncTask("only_image").execute();
                    preference.setFilterName("only_image");
                }
                if (id == R.id.action_only_from_facebook) {
                    filter_text.setText("From facebook only");
                    System.out.println("gallery action_only_from_facebook");
                    new LoadGalleryAsyncTask("only_facebook").execute();

                    preference.setFilterName("only_facebook");
                }

                if (id == R.id.action_only_from_insta) {
                    filter_text.setText("From instagram only");
                    System.out.println("gallery action_only_from_insta");
                    new LoadGalleryAsyncTask("only_instagram").execute();
                    preference.setFilterName("only_instagram");
                }
                if (id == R.id.action_only_from_tumblr) {
                    filter_text.setText("From tumblr only");
                    System.out.println("gallery action_only_from_tumblr");
                    new LoadGalleryAsyncTask("only_tumbler").execute();
                    preference.setFilterName("only_tumbler");
                }
                if (id == R.id.action_only_from_like) {
                    filter_text.setText("From like only");
                    System.out.println("gallery action_only_from_like");
                    new LoadGalleryAsyncTask("only_like").execute();
                    preference.setFilterName("only_like");
                }
                if (id == R.id.action_only_from_pin) {
                    filter_text.setText("From pinterest only");
                    System.out.println("gallery action_only_from_pin");
                    new LoadGalleryAsyncTask("only_pinterest").execute();
                    preference.setFilterName("only_pinterest");
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * EventBus registration lasts only while the fragment is started. Because onEvent is sticky,
     * the last posted SimpleEvent is delivered again at each onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Any sticky MessageEvent is removed on stop, so it is not delivered again on a later
        // registration.
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);

// Better check that an event was actually posted before
        if (stickyEvent != null) {
// "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);

        }
    }



    /**
     * Runs on the main thread, queued after the posting call. Id 123123 reloads with the stored
     * filter, then rewrites the id to 111 so the same sticky object does not reload again on the
     * next register. Id 1993 turns off the adapter's selection mode and needs adapterList from a
     * finished load. Id 199371 swaps in the delete/share bar, and every other id, including 111
     * and 1993, brings back the filter bar.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent e) {
        System.out.println("gasDJas eceedvwdbsv hfGKAHJFS " + e.getId());


        if (e.getId() == 123123) {
            new LoadGalleryAsyncTask(preference.getFilterName()).execute();
            e.setId(111);
        }
        if (e.getId() == 1993) {
            adapterList.setSelectionMode(false);
        }

        if (e.getId() == 199371) {

            linear_filter.setVisibility(View.GONE);
            long_del_share.setVisibility(View.VISIBLE);

        } else {

            linear_filter.setVisibility(View.VISIBLE);
            long_del_share.setVisibility(View.GONE);

        }
    }

    /**
     * Shows a dialog that cannot be cancelled. It first clears the delete-after-share flag, then
     * either removes the file at getSharepathname or reloads the list with the stored filter.
     */
    private void showSaveRotatedPrompt() {
        preference.setDeleteaftershare(false);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Save Rotated Image") //Set Alert dialog title here
                .setMessage("Do you want to save rotated image") //Message here

                // "cancel" removes the shared file
                .setPositiveButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        File file = new File(preference.getSharepathname());

                        System.out.println("on destroy called edit image 2");
                        // The file is removed from the media store first. Only if that reports
                        // success is the delete flag set and the file itself deleted.
                        boolean deleted = Utility.deleteFileFromMediaStore(getActivity().getContentResolver(), new File(preference.getSharepathname()));
                        System.out.println("on destroy called edit image 3 " + deleted);
                        if (deleted) {

                            System.out.println("on destroy called edit image 4");
                            preference.setDelete(true);
                            file.delete();

                            System.out.println("on destroy called edit image 5 " + file.isDirectory());

                        }

                        dialog.dismiss();

                    }
                })
                // "yes" keeps the file and reloads the list
                .setNegativeButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        new LoadGalleryAsyncTask(preference.getFilterName()).execute();
                    }
                })
                .setIcon(R.drawable.app_icon)
                .setCancelable(false);


        alertDialog.setCancelable(false);


        alertDialog.show();

    }
    /**
     * Deletes every checked item, using adapterList and mMap from a finished load. It walks
     * positions from last to first so that mMap.remove(i) only shifts entries already visited. For
     * example, with 4 items where 1 and 3 are checked, removing 3 leaves item 1 at its own index.
     */
    public void deleteCheckedIteam() {
        for (int i = adapterList.getCount() - 1; i >= 0; i--) {
            if (mMap.get(i).isChcked) {
                System.out.println("my save image delt");

                String name1 = Long.toString(System.currentTimeMillis());

                String name = name1 + ".jpg";

                System.out.println("my save image 1234 delt " + name);

                File file = new File(mMap.get(i).getPath());

                if (file.exists()) {

                    file.delete();
                    mMap.remove(i);

                    // The sticky 123123 event reaches onEvent, which reloads with the stored
                    // filter.
                    EventBus.getDefault().postSticky(new SimpleEvent(123123));
                }
                // The adapter refresh and the media scan run for every checked item, whether or
                // not its file still existed.
                adapterList.notifyDataSetChanged();
                getpathstr = file.getPath();
                requestMediaScan();
            }

        }

        // The cast needs mMap to be an ArrayList, which the list returned by getSortedMap is.
        adapterList.setList((ArrayList<MediaData>) mMap);
        total_count.setText("Total : " + mMap.size());

    }

    /**
     * Asks the media scanner to index getpathstr, the file just deleted.
     */
    private void requestMediaScan() {
        // Passing null as the MIME type lets the scanner infer it from the path. The callback only
        // logs the scanned path and uri.
        MediaScannerConnection.scanFile(getActivity(), new String[]{getpathstr}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        System.out.println("here is refresh path " + path);
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        System.out.println("here is refreshing uri " + uri);


                    }

                });
    }

    public void ShareMultiple() {

        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        for (int i = adapterList.getCount() - 1; i >= 0; i--) {

            if (adapterList.boolarray[i]) {

                //add uri to the array
                imageUris.add(Uri.parse("file://" + mMap.get(i).getPath()));
            }

        }
        shareImage(imageUris);


    }

    /**
     * Builds the hint as three spans joined by single spaces. The first and last resource strings
     * are in setting_bg colour, with the quoted instruction between them in paste_color. Calling
     * setText and then append keeps each span, and the size is 15 scaled pixels.
     */
    private void getNodataText(TextView txt_nodata){
        // create a new SpannableString from the text
        Spannable red = new SpannableString(getResources().getString(R.string.no_data_sub_text_gallery1));
        // apply the setting_bg color to the new SpannableString
        red.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setting_bg)), 0, red.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // set the spannable to your textview instance
        txt_nodata.setText(red);
        txt_nodata.setTextSize(15);

        //append a space between the texts
        txt_nodata.append(new SpannableString(" "));

        // create a new SpannableString from the text
        Spannable blue = new SpannableString("'Copy Link and Paste Link in the url box'");
        // apply the paste_color color to the new SpannableString
        blue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.paste_color)), 0, blue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append it to the existing textview text
        txt_nodata.append(blue);

        //append a space between the texts
        txt_nodata.append(new SpannableString(" "));

        Spannable redAgain = new SpannableString(getResources().getString(R.string.no_data_sub_text_gallery2));
        redAgain.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setting_bg)), 0, redAgain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_nodata.append(redAgain);
    }

    private void shareImage(ArrayList<Uri> uri) {


            // ACTION_SEND_MULTIPLE, since EXTRA_STREAM holds a list of streams.
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "Hi, Download this cool and fast performance  "+getActivity().getResources().getString(az.plainpie.R.string.app_name)+ " app from https://play.google.com/store/apps/details?id="+getActivity().getPackageName());
            share.setType("image/*");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Image"));

    }

}
