/*
 * Shows saved media as a sectioned grid in which mGalleryList maps each section index to that
 * section's items, with a date header per section. Each item row gets a video-frame thumbnail as
 * its background, a Picasso-loaded image on top, an overlay icon picked by file-name suffix, and a
 * checkbox. The public mLongClicked flag switches the grid between two modes: in one, a tap opens
 * EditImageActivity for the item; in the other, a tap toggles the item's checkbox and stores the
 * state on its MediaData.
 */
package com.galrifen.universal.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.rennelia.videodownloader.R;
import com.galrifen.universal.gallery.CamScannerUtils;
import com.galrifen.universal.gallery.EditImageActivity;
import com.galrifen.universal.gallery.MediaData;
import com.galrifen.universal.gallery.SavedImageAll;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ImageGalleryAdapter extends SectionedRecyclerViewAdapter<ImageGalleryAdapter.MainVH> {


    /**
     * Keys must run from 0 to size-1, because sections are looked up by index with get(section); a
     * missing key yields null and a NullPointerException.
     */
    public HashMap<Integer, List<MediaData>> mGalleryList;
    private Context mContext;
    /**
     * Read on every bind and click; a change shows in checkbox visibility only on rows bound after
     * it.
     */
    public boolean mLongClicked;
    private int mLongPosition;

    private SavedImageAll savedImageAll;

    public ImageGalleryAdapter(HashMap<Integer, List<MediaData>> mGalleryList, Context mContext, SavedImageAll savedImageAll) {
        this.mGalleryList = mGalleryList;
        this.mContext = mContext;
        this.savedImageAll = savedImageAll;
        System.out.println("my own gallery item " + mGalleryList.size());
    }

    @Override
    public int getSectionCount() {
        return mGalleryList.size();
    }

    @Override
    public int getItemCount(int section) {
        return mGalleryList.get(section).size();
    }


    @Override
    public void onBindHeaderViewHolder(MainVH holder, int section, boolean expanded) {
        // The header date comes from the section's first item, so each section list must hold at
        // least one item.
        holder.title.setText(CamScannerUtils.convertDate(mGalleryList.get(section).get(0).getDate()));
    }




    @Override
    public void onBindFooterViewHolder(MainVH holder, int section) {

    }



    @Override
    public void onBindViewHolder(MainVH holder, final int section, int relativePosition, int absolutePosition) {

         // The frame is decoded on the main thread during binding, and createVideoThumbnail
         // returns null when the file cannot be read as a video.
         Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(mGalleryList.get(section).get(relativePosition).getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(),bmThumbnail);
        bitmapDrawable.setCircular(false);
        holder.image.setBackgroundDrawable(bitmapDrawable);
          // The shared file field is overwritten on every bind and used only within this call.
          file = new File(mGalleryList.get(section).get(relativePosition).getPath());
        // The overlay icon is chosen by file-name suffix; when nothing matches, it is cleared so a
        // recycled holder does not keep its last icon.
        if (file.getAbsolutePath().endsWith("fb.jpg")) {
            System.out.println("postion fb video "+section);
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fb));
        }else  if (file.getAbsolutePath().endsWith("insta.jpg")) {
            System.out.println("postion insta video "+section);
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insta));
        }else  if (file.getAbsolutePath().endsWith("like.jpg")) {
            System.out.println("postion like video "+section);
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like));
        }else  if (file.getAbsolutePath().endsWith("tum.jpg")) {
            System.out.println("postion tim video "+section);
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tumbler));
        }else  if (file.getAbsolutePath().endsWith("pin.jpg")) {
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pinterest));
            System.out.println("postion pin video "+section);
        } else {
            holder.video_bg_thub.setImageDrawable(null);
        }
        // Picasso draws the file into the foreground over the thumbnail background, cropped to
        // fill the view.
        Picasso.with(mContext).load(new File(mGalleryList.get(section).get(relativePosition).getPath())).fit().centerCrop().into(holder.image);
            System.out.println("my data is here dqgasdG " + mGalleryList.size());

            // The checkbox is set from the model on every bind, so a recycled holder never shows
            // another item's tick.
            holder.checkbox.setChecked(mGalleryList.get(section).get(relativePosition).getChecked());
        if (!mLongClicked) {
                holder.checkbox.setVisibility(View.GONE);
            } else {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
        }


    @Override
    @NonNull
    public MainVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        // The view type comes from the sectioned base class; footers, which onBindFooterViewHolder
        // leaves empty, fall to the default layout.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                layout = R.layout.db_item_header;
                break;
            case VIEW_TYPE_ITEM:
                layout = R.layout.own_gallary_items;
                break;
            default:
                layout = R.layout.list_item_footer;
                break;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        // The holder keeps the adapter so that on a click it can reach the list, the mode flag and
        // the context.
        return new MainVH(view, this, viewType);
    }

    private File file;

    static class MainVH extends SectionedViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageView image,video_bg_thub;
        final CheckBox checkbox;
        final ImageGalleryAdapter adapter;

        public MainVH(View itemView, ImageGalleryAdapter adapter, int viewType) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.galleryImage);
            video_bg_thub = itemView.findViewById(R.id.video_bg_thub);
            checkbox = itemView.findViewById(R.id.checkbox);
            this.adapter = adapter;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Footer and header taps do nothing; only item rows act.
            if (isFooter()) return;

            if (!isHeader()) {

                if (!adapter.mLongClicked) {
                    System.out.println("my gallery pos in story view adapter "+getRelativePosition().relativePos());
                    // The intent carries the MediaData object, its section, its position within
                    // the section, and its path, so the editor can find the same entry.
                    adapter.mContext.startActivity(new Intent(adapter.mContext, EditImageActivity.class).putExtra("_selected_image_path_", adapter.mGalleryList.get(getRelativePosition().section()).get(getRelativePosition().relativePos())).putExtra("section", getRelativePosition().section()).putExtra("relativepos", getRelativePosition().relativePos()).putExtra("edit_image", adapter.mGalleryList.get(getRelativePosition().section()).get(getRelativePosition().relativePos()).getPath()));
                }

                else {
                    // performClick toggles the box, and the new state is copied to the item; for
                    // example, an unticked item becomes ticked and setChecked(true) keeps it
                    // ticked on later binds.
                    checkbox.performClick();
                    adapter.mGalleryList.get(getRelativePosition().section()).get(getRelativePosition().relativePos()).setChecked(checkbox.isChecked());
                }
            }


        }
    }

}
