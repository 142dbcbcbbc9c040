/*
 * Shows a list of downloads as RecyclerView rows and turns taps on a row into calls on a shared
 * ActionListener, keyed by the row's adapter position. The adapter holds the list, and each
 * MyViewHolder reaches back through mAdapter to read items and call the listener, so holders keep
 * no copy of the data. updateData redraws a row from one DownloadingMediaInfo: finished items get
 * a thumbnail and a play or view button chosen by whether the path ends in .mp4, while running
 * items get a pause toggle and live progress. Each tap first shows a full-screen ad, then leads to
 * play, view, pause or resume, removal, or a prompt offering to remove an entry whose file is
 * gone.
 */
package com.galrifen.universal.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.ActionListener;
import com.galrifen.universal.gallery.AppUtils;
import com.galrifen.universal.helper.DownloadingMediaInfo;
import com.galrifen.universal.helper.VideoRequestHandler;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class DownloadFileListAdapter extends RecyclerView.Adapter<DownloadFileListAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied; setDownloadList swaps it and redraws every row.
     */
    private List<DownloadingMediaInfo> downloadList;
    private Context mContext;

    /**
     * Receives every user action; the positions it is given are adapter positions read at click
     * time.
     */
    @NonNull
    private final ActionListener actionListener;

    public DownloadFileListAdapter(List<DownloadingMediaInfo> downloadList, @NonNull ActionListener actionListener) {
        this.downloadList = downloadList;
        this.actionListener = actionListener;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, and attachToRoot is false because
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_adaptor, parent, false);
        return new MyViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Binding is the only place a row's widgets are refreshed, so a change to an item shows
        // only after a notify call rebinds that row.
        holder.updateData(downloadList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or from setDownloadList, counts as zero rows, so
        // onBindViewHolder is never reached with it.
        return downloadList == null ? 0 : downloadList.size();
    }

    public void setDownloadList(List<DownloadingMediaInfo> downloadList) {
        this.downloadList = downloadList;
        // Every visible row is rebound, since the new list may differ in any position.
        notifyDataSetChanged();
    }


    /**
     * The first holder builds one Picasso instance with the video request handler; every later
     * holder shares it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final DownloadFileListAdapter mAdapter;
        TextView linkname, linksize;
        TextView downloadStatus;
        Button pause,btnViewImage;
        ImageButton cancel;
        CircleImageView circleImageViewprofile_image;
        LinearLayout linear_data;
        ProgressBar progressBar;
        /**
         * Static, so one instance serves every holder of every adapter instead of one per row.
         */
        static Picasso picassoInstance;
        /**
         * Set only on the holder that builds picassoInstance; every other holder leaves it null.
         */
        VideoRequestHandler videoRequestHandler;


        MyViewHolder(View itemView, DownloadFileListAdapter parentAdapter) {
            super(itemView);
            mAdapter = parentAdapter;
            linkname = itemView.findViewById(R.id.linkname);
            linksize = itemView.findViewById(R.id.linksize);
            downloadStatus = itemView.findViewById(R.id.downloadStatus);
            circleImageViewprofile_image = itemView.findViewById(R.id.profile_image);
            cancel = itemView.findViewById(R.id.cancel);
            pause = itemView.findViewById(R.id.imagepause);
            btnViewImage = itemView.findViewById(R.id.btn_view_image);
            linear_data = itemView.findViewById(R.id.linear_data);
            progressBar = itemView.findViewById(R.id.progressBar);
            // This holder is the one listener for all five clickable views; onClick tells them
            // apart by view id.
            cancel.setOnClickListener(this);
            pause.setOnClickListener(this);
            btnViewImage.setOnClickListener(this);
            linear_data.setOnClickListener(this);
            circleImageViewprofile_image.setOnClickListener(this);
            if (picassoInstance == null) {
                videoRequestHandler = new VideoRequestHandler();
                // Built from the application context so the shared static instance does not hold
                // on to an Activity.
                picassoInstance = new Picasso.Builder(itemView.getContext().getApplicationContext())
                        .addRequestHandler(videoRequestHandler)
                        .build();
            }
        }
        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) while the row is being removed or the layout is changing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The ad runs before any action; the cast needs the clicked view's context to be an
            // Activity, or it throws ClassCastException.
            new AHandler().showFullAds(((Activity) view.getContext()), false);
            switch (view.getId()) {
                case R.id.cancel:
                    // Removal is left to the listener; the list here is not changed by this call.
                    mAdapter.actionListener.onRemoveDownload(getAdapterPosition());
                    break;
                case R.id.imagepause:
                    onClickPause(getAdapterPosition());
                    break;
                case R.id.btn_view_image:
                    onClickView(getAdapterPosition());
                    break;
                case R.id.linear_data:
                    // A row click plays only when the file exists and ends in ".mp4"; any other
                    // path goes through onClickView, which repeats the existence check; a missing
                    // ".mp4" or no path opens the missing-file prompt.
                    DownloadingMediaInfo downloadingMediaInfo = mAdapter.downloadList.get(getAdapterPosition());
                    // endsWith is reached only after isFilePresent succeeds, so the short-circuit
                    // && keeps a null path from reaching it.
                    if (isFilePresent(itemView.getContext(), downloadingMediaInfo.getDownloadFilePath())
                            && downloadingMediaInfo.getDownloadFilePath().endsWith(".mp4")) {
                        mAdapter.actionListener.onPlayDownload(getAdapterPosition());
                    } else {
                        if (downloadingMediaInfo.getDownloadFilePath() != null && !downloadingMediaInfo.getDownloadFilePath().endsWith(".mp4")) {
                            onClickView(getAdapterPosition());
                        } else {
                            showMissingFilePrompt(itemView.getContext(), getAdapterPosition());
                        }
                    }
                    break;
                case R.id.profile_image:
                    // Same routing as a row click, applied to taps on the thumbnail.
                    DownloadingMediaInfo downloadingMediaInfo1 = mAdapter.downloadList.get(getAdapterPosition());
                    if (isFilePresent(itemView.getContext(), downloadingMediaInfo1.getDownloadFilePath())
                            && downloadingMediaInfo1.getDownloadFilePath().endsWith(".mp4")) {
                        mAdapter.actionListener.onPlayDownload(getAdapterPosition());
                    } else {
                        if (downloadingMediaInfo1.getDownloadFilePath() != null && !downloadingMediaInfo1.getDownloadFilePath().endsWith(".mp4")) {
                            onClickView(getAdapterPosition());
                        } else {
                            showMissingFilePrompt(itemView.getContext(), getAdapterPosition());
                        }
                    }
                    break;
            }
        }

        /**
         * The bounds check covers only the upper end; onClick already drops NO_POSITION.
         */
        private void onClickView(int adapterPosition) {
            if (mAdapter != null && mAdapter.downloadList != null && adapterPosition < mAdapter.downloadList.size()) {
                DownloadingMediaInfo downloadingMediaInfo = mAdapter.downloadList.get(adapterPosition);
                // Existence is checked again here because the view button reaches this method
                // directly, with no earlier check.
                if (isFilePresent(itemView.getContext(), downloadingMediaInfo.getDownloadFilePath())) {
                    mAdapter.actionListener.onViewDownload(getAdapterPosition());
                } else {
                    showMissingFilePrompt(itemView.getContext(), adapterPosition);
                }
            }
        }


        /**
         * For a finished item the button plays; otherwise it flips the item's pause flag in place,
         * swaps the icon, and then tells the listener.
         */
        private void onClickPause(final int adapterPosition) {
            if (mAdapter != null && mAdapter.downloadList != null && adapterPosition < mAdapter.downloadList.size()) {
                DownloadingMediaInfo downloadItem = mAdapter.downloadList.get(adapterPosition);

                if (downloadItem.isCompleted()) {
                    if (isFilePresent(itemView.getContext(), downloadItem.getDownloadFilePath())) {
                        // No .mp4 check is needed here: for finished items with a path, updateData
                        // shows this button only when the path ends in .mp4.
                        mAdapter.actionListener.onPlayDownload(adapterPosition);
                    } else {
                        showMissingFilePrompt(itemView.getContext(), adapterPosition);
                    }
                } else {
                    // Example: a running item with the flag false gets the active icon, the flag
                    // set to true, and onPauseDownload; the next tap reverses all three.
                    if (downloadItem.isIspause()) {
                        pause.setBackgroundResource(R.drawable.pause_download);
                        downloadItem.setIspause(false);
                        mAdapter.actionListener.onResumeDownload(adapterPosition);
                    } else {
                        pause.setBackgroundResource(R.drawable.pause_download_active);
                        downloadItem.setIspause(true);
                        mAdapter.actionListener.onPauseDownload(adapterPosition);
                    }
                }
            }
        }

        /**
         * Each branch sets the icon, button visibility and progress, because holders are recycled
         * and would otherwise keep another item's state.
         */
        void updateData(DownloadingMediaInfo downloadItem) {
            linkname.setText(downloadItem.getUrl());
            // Sizes come from the service counters as current/total, each formatted by
            // AppUtils.getFileSize and joined by a slash.
            String startSize = AppUtils.getFileSize(downloadItem.getCurrentbitService()) + "/" +
                    AppUtils.getFileSize(downloadItem.getTotalbitService());
            linksize.setText(startSize);
            Log.d("MyViewHolder", "Hello updateData progress "+downloadItem.getTotalbitAfterDownload());
            if (downloadItem.isCompleted()) {
                downloadStatus.setText("Download completed");
            } else {
                downloadStatus.setText("In-progress");
            }

            // A finished .mp4 gets the play button and a video-frame thumbnail; any other finished
            // file gets the view button and an image thumbnail.
            if (downloadItem.isCompleted()) {
                if (downloadItem.getDownloadFilePath() != null) {
                    boolean filePresent = isFilePresent(itemView.getContext(), downloadItem.getDownloadFilePath());
                    if (downloadItem.getDownloadFilePath().endsWith(".mp4")) {
                        btnViewImage.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        pause.setBackgroundResource(R.drawable.play_download);
                        if (filePresent) {
                            // The scheme prefix sends this load through VideoRequestHandler, which
                            // the shared instance registered when it was built.
                            picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + downloadItem.getDownloadFilePath())
                                    .into(circleImageViewprofile_image);
                        } else {
                            circleImageViewprofile_image.setImageResource(R.drawable.video_default);
                        }
                    } else {
                        pause.setVisibility(View.GONE);
                        btnViewImage.setVisibility(View.VISIBLE);
                        File file = new File(downloadItem.getDownloadFilePath());
                        if (filePresent) {
                            // Image files load through the default Picasso instance with fit and
                            // centerCrop, not through the shared video-capable one.
                            Picasso.with(itemView.getContext()).load(file).fit().centerCrop().into(circleImageViewprofile_image);
                        } else {
                            circleImageViewprofile_image.setImageResource(R.drawable.image_default);
                        }

                    }
                } else {
                    // With no file path the app icon is shown and there is nothing to play or view.
                    circleImageViewprofile_image.setImageResource(R.drawable.app_icon);
                    pause.setVisibility(View.GONE);
                    btnViewImage.setVisibility(View.GONE);
                }
                // A finished item always shows a full bar, whatever progress value it stores.
                progressBar.setProgress(100);
                // When the service counter reads zero, the size line is rewritten with the
                // after-download total on both sides, so it reads total/total instead of starting
                // at zero.
                if (downloadItem.getCurrentbitService() == 0) {
                    String startSize1 = AppUtils.getFileSize(downloadItem.getTotalbitAfterDownload()) + "/" +
                            AppUtils.getFileSize(downloadItem.getTotalbitAfterDownload());
                    linksize.setText(startSize1);
                }
            } else {

                Log.d("MyViewHolder", "Test onBindViewHolder.."+downloadItem.isIspause()+"  "+circleImageViewprofile_image);
                // The icon mirrors the pause flag: the active drawable marks a paused item,
                // matching what onClickPause sets.
                if (downloadItem.isIspause()) {
                    pause.setBackgroundResource(R.drawable.pause_download_active);
                } else {
                    pause.setBackgroundResource(R.drawable.pause_download);
                }
                circleImageViewprofile_image.setImageResource(R.drawable.app_icon);
                btnViewImage.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                // Running items take their progress straight from the item on every bind.
                progressBar.setProgress(downloadItem.getProgress());
            }


        }

        /**
         * The position is captured when the dialog opens, so Yes asks the listener to remove that
         * index even if the list changed meanwhile; No only closes.
         */
        private void showMissingFilePrompt(final Context context, final int position) {
           AlertDialog.Builder  alert = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(az.plainpie.R.string.app_name))
                    .setMessage(context.getResources().getString(R.string.not_exists_files))
                    .setPositiveButton(context.getResources().getString(app.pnd.adshandler.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAdapter.actionListener.onRemoveDownload(position);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.app_icon)
                    .setCancelable(false);
            alert.setCancelable(true);
            alert.show();
        }

        /**
         * Only checks existence; a null path, e.g. of an item not yet started, counts as missing.
         */
        private boolean isFilePresent(final Context context, String filePath) {
            Log.d("MyViewHolder", "Test isFilePresent my path "+filePath);
            Log.d("MyViewHolder", "Test isFilePresent my path exist "+filePath);
            return filePath != null && new File(filePath).exists();
        }
    }
}
