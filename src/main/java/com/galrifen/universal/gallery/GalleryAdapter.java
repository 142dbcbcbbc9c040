/*
 * Binds a list of MediaData items to grid rows, one row per position. getView reads each item's
 * path. A filename suffix picks the badge, label and date, the extension picks how the thumbnail
 * loads, and the open, long-press, checkbox and menu listeners are attached anew on every bind. A
 * long press or setSelectionMode sets the shared isLongPress flag and redraws, so checkboxes show
 * or hide on all rows together, and ticks land in each item's isChcked and in boolarray. The
 * three-dot menu leads to shareImage, or to deleteImage, which asks before removing the file.
 */
package com.galrifen.universal.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.rennelia.videodownloader.R;
import com.galrifen.universal.fragment.HomeFragment;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.helper.VideoRequestHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Registered on picassoInstance so that loads of URIs carrying
     * VideoRequestHandler.SCHEME_VIDEO are handled by it; only .mp4 rows use that instance.
     */
    VideoRequestHandler videoRequestHandler;
    Picasso picassoInstance;
    /**
     * Formats a millisecond time as day/month/year followed by a space, in the device's default
     * time zone.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("dd/MM/yyyy ");
    /**
     * Replaced as a whole by setList. Rows and click handlers read it by position, and
     * setSelectionMode needs boolarray to have at least as many entries as this list.
     */
    public List<MediaData> mGalleryList;
    private Context mContext;
    private LayoutInflater inflater;
    private File file;
    private HomeFragment homeFragment;
    private int mLongPosition;
    private boolean isLongPress;
    /**
     * Holds one tick flag per position and is reallocated all-false whenever a list is set.
     * Checkbox clicks write it alongside the item's isChcked.
     */
    public boolean[] boolarray;
    public boolean mLongClicked;
    /**
     * Holds the File most recently confirmed for deletion in deleteImage.
     */
    private File path;


    /**
     * The list must be non-null, since its size is read at once. mContext must be an Activity,
     * because the open, share and dialog paths cast it or build on it. Each adapter builds its own
     * Picasso instance from the application context.
     */
    public GalleryAdapter(List<MediaData> mGalleryList, Context mContext, HomeFragment homeFragment) {

        this.mGalleryList = mGalleryList;
        this.mContext = mContext;
        this.homeFragment = homeFragment;
        inflater = LayoutInflater.from(mContext);
        boolarray = new boolean[this.mGalleryList.size()];
        System.out.println("my own gallery item " + this.mGalleryList.size());
        videoRequestHandler = new VideoRequestHandler();
        picassoInstance = new Picasso.Builder(mContext.getApplicationContext())
                .addRequestHandler(videoRequestHandler).build();

    }
    /**
     * Swapping the list also reallocates boolarray to the new size, which drops its old ticks,
     * before the grid redraws.
     */
    public void setList(ArrayList<MediaData> mGalleryList) {
        this.mGalleryList = mGalleryList;
        boolarray = new boolean[this.mGalleryList.size()];

        notifyDataSetChanged();
    }

    /**
     * Both branches clear isChcked, so every item ends unticked whichever way value goes. If
     * boolarray has fewer than getCount entries, the loop throws. Returns value as given.
     */
    public boolean setSelectionMode(boolean value) {
        isLongPress = value;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (boolarray[i]) {
                System.out.println("i min 1st ck");
                mGalleryList.get(i).setChcked(false);

            } else if(!boolarray[i]) {
                mGalleryList.get(i).setChcked(false);
            }
        }
        notifyDataSetChanged();
        return value;
    }

    @Override
    public int getCount() {
        return mGalleryList.size();
    }

    /**
     * Rows are addressed by position only: every position gives a null item and id 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.out.println("i min getview1");
        ViewHolder holder = null;

        if (convertView == null) {
            System.out.println("i min getview2 " + convertView);
            System.out.println("i min getview3 " + mGalleryList.size());
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_gallery, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            holder.image = convertView.findViewById(R.id.galleryImage);
            holder.video_name = convertView.findViewById(R.id.video_name);
            holder.video_date = convertView.findViewById(R.id.video_date);
            holder.img_rel = convertView.findViewById(R.id.img_rel);
            holder.three_dot_image = convertView.findViewById(R.id.three_dot_image);
            holder.rel_video_overlay = convertView.findViewById(R.id.rel_video_overlay);
            holder.video_bg_thub = convertView.findViewById(R.id.image_social_downloaded);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The file field is rewritten on each bind. The listeners below read mGalleryList by their
        // captured position instead, because later binds overwrite this field.
        file = new File(mGalleryList.get(position).getPath());

        // The absolute path's ending picks the badge and label, and the tests run in this order.
        // For example, "/d/clip_insta.jpg" fails the first test, matches the second branch and
        // gets the insta badge with the label "Insta_img". Within a branch, the .jpg ending picks
        // the _img label and anything else gets _vid.
        if (file.getAbsolutePath().endsWith("fb.mp4") || file.getAbsolutePath().endsWith("fb.jpg")) {
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fb));
            // File.lastModified gives milliseconds since the epoch, or 0 for a file that is
            // absent, which renders as the epoch's day. The value passes through a String and a
            // float before DATEFORMAT formats it.
            String lastmodified = String.valueOf(file.getAbsoluteFile().lastModified());
            if (lastmodified != null) {
                float lastModifiedNew = Float.parseFloat(lastmodified);
                String date = DATEFORMAT.format(lastModifiedNew);
                holder.video_date.setText(date);

            }
            if(file.getName().endsWith("fb.jpg")){
                holder.video_name.setText("Facebook_img");
            }else {
                holder.video_name.setText("Facebook_vid");
            }
        } else if (file.getAbsolutePath().endsWith("insta.mp4") || file.getAbsolutePath().endsWith("insta.jpg")) {
            System.out.println("postion insta video " + file.getAbsoluteFile().lastModified());
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.insta));
            String lastmodified = String.valueOf(file.getAbsoluteFile().lastModified());
            if (lastmodified != null) {
                float lastModifiedNew = Float.parseFloat(lastmodified);
                String date = DATEFORMAT.format(lastModifiedNew);
                holder.video_date.setText(date);
            }
            if(file.getName().endsWith("insta.jpg")){
                holder.video_name.setText("Insta_img");
            }else {
                holder.video_name.setText("Insta_vid");
            }
        }  else if (file.getAbsolutePath().endsWith("like.mp4") || file.getAbsolutePath().endsWith("like.jpg")) {
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like));
            String lastmodified = String.valueOf(file.getAbsoluteFile().lastModified());
            if (lastmodified != null) {
                float lastModifiedNew = Float.parseFloat(lastmodified);
                String date = DATEFORMAT.format(lastModifiedNew);
                holder.video_date.setText(date);
            }
            if(file.getName().endsWith("like.jpg")){
                holder.video_name.setText("Like_img");
            }else {
                holder.video_name.setText("Like_vid");
            }
        }
        else if (file.getAbsolutePath().endsWith("tum.mp4") || file.getAbsolutePath().endsWith("tum.jpg")) {
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tumbler));
            String lastmodified = String.valueOf(file.getAbsoluteFile().lastModified());
            if (lastmodified != null) {
                float lastModifiedNew = Float.parseFloat(lastmodified);
                String date = DATEFORMAT.format(lastModifiedNew);
                holder.video_date.setText(date);
            }
            if(file.getName().endsWith("tum.jpg")){
                holder.video_name.setText("Tumblr_img");
            }else {
                holder.video_name.setText("Tumblr_vid");
            }
        }
        else if (file.getAbsolutePath().endsWith("pin.mp4") || file.getAbsolutePath().endsWith("pin.jpg")) {
            holder.video_bg_thub.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pinterest));
            String lastmodified = String.valueOf(file.getAbsoluteFile().lastModified());
            if (lastmodified != null) {
                float lastModifiedNew = Float.parseFloat(lastmodified);
                String date = DATEFORMAT.format(lastModifiedNew);
                holder.video_date.setText(date);
            }
            if(file.getName().endsWith("pin.jpg")){
                holder.video_name.setText("Pinterest_img");
            }else {
                holder.video_name.setText("Pinterest_vid");
            }
        }
        // The extension, not the suffix above, picks the loader. An .mp4 loads through
        // picassoInstance with the video scheme prefixed and shows rel_video_overlay. A .jpg loads
        // through the default Picasso, fitted and center-cropped, with the overlay hidden.
        if (file.getName().endsWith(".mp4")) {

            picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + mGalleryList.get(position).getPath()).into(holder.image);
            holder.rel_video_overlay.setVisibility(View.VISIBLE);
        } else if (file.getName().endsWith(".jpg")) {

            holder.rel_video_overlay.setVisibility(View.GONE);
            Picasso.with(mContext).load(new File(mGalleryList.get(position).getPath())).fit().centerCrop().into(holder.image);
        }
        System.out.println("my data is here dqgasdG " + mGalleryList.size());

        // Every tap first calls AHandler.showFullAds, even in selection mode. Only outside
        // selection mode does the tap then open VideoActivity for an .mp4 or EditImageActivity for
        // a .jpg.
        holder.img_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AHandler().showFullAds((Activity) mContext, false);
                if (!isLongPress) {
                    if (mGalleryList.get(position).getPath().endsWith(".mp4")) {
                        mContext.startActivity(VideoActivity.getNewIntent(mContext, true, mGalleryList.get(position).getDate(), mGalleryList.get(position).getPath()));
                    } else if (mGalleryList.get(position).getPath().endsWith(".jpg")) {
                        mContext.startActivity(EditImageActivity.getNewIntent(mContext, false, mGalleryList.get(position).getPath()));
                    }
                }
            }
        });
        //long press listener for delete seletion
        holder.img_rel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Posts the sticky event 199371, which OwnGallary.onStop checks for, then turns on
                // selection mode for the whole adapter. The redraw rebinds every visible row, so
                // all checkboxes appear. Returning true keeps the short click from firing as well.
                EventBus.getDefault().postSticky(new SimpleEvent(199371));
                isLongPress = true;
                notifyDataSetChanged();
                return true;
            }
        });

        // The checkbox takes the item's stored isChcked rather than the recycled view's old state,
        // so ticks stay with their items when rows are reused.
        if (isLongPress) {
            holder.checkBox.setVisibility(View.VISIBLE);

            holder.checkBox.setChecked(mGalleryList.get(position).isChcked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Records the tick both on the item and in boolarray. If boolarray is null, it is
        // allocated all-false and this tick stays only on the item.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mGalleryList.get(position).isChcked = cb.isChecked();
                if (boolarray == null) {
                    boolarray = new boolean[mGalleryList.size()];
                } else {
                    boolarray[position] = cb.isChecked();
                }

            }

        });
        // Passes this row's path and position, so the menu acts on the item bound now and not on
        // the file field.
        holder.three_dot_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMenu(v, mGalleryList.get(position).getPath(), position);

            }
        });
        return convertView;
    }
    /**
     * The popup is built from gallery_menu on each call. Share and delete are tested separately,
     * and the listener reports every item as handled.
     */
    public void showMenu(View v, final String path, final int postion) {
        PopupMenu popup = new PopupMenu(mContext, v);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.gallery_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                if (id == R.id.action_share) {
                    System.out.println("gallery sharesdddd " + path + " " + postion);
                    Uri photoUri = Uri.parse("file://" + path);
                    shareImage((Activity) mContext, photoUri);
                }
                if (id == R.id.action_delete) {
                    System.out.println("gallery delete");
                    deleteImage(path, postion);
                }

                return true;

            }
        });
        popup.show();

    }
    /**
     * Sends the URI as EXTRA_STREAM, plus a text extra holding the app's store page built from the
     * package name, through a chooser started on the given Activity.
     */
    public static void shareImage(Activity context, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // This type is replaced below; of the text share, only the EXTRA_TEXT set next remains.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download this cool app from " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // Video rows share through here as well.
        shareIntent.setType(uri.getPath().endsWith(".mp4") ? "video/*" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent,
                "Share Image"));
    }
    /**
     * Asks for confirmation before deleting. The toast and the sticky reload event follow only a
     * delete that succeeded. mGalleryList is not changed here, so the row stays until a new list
     * comes through setList.
     */
    private void deleteImage(final String data, final int i) {
        System.out.println("gallery shareswwww " + data + " " + i);
        // The support AlertDialog is built on mContext, which must be an Activity with an
        // AppCompat theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.delete_image));
        builder.setMessage(mContext.getResources().getString(R.string.photo_delete_msg))
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        path = new File(data);
                        // File.delete returns false when the file is gone or cannot be removed. In
                        // that case no toast or event follows, and only the redraw and the
                        // dismissal run.
                        if (path.delete()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.image_delete), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().postSticky(new SimpleEvent(123123));
                        }

                        notifyDataSetChanged();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hides one holder's checkbox and asks for a full rebind, during which getView sets each
     * checkbox's visibility from isLongPress again.
     */
    private void getVisibilityList(ViewHolder holder) {
        holder.checkBox.setVisibility(View.GONE);
        notifyDataSetChanged();
    }


    /**
     * Caches a row's child views. getView stores it as the row view's tag and reads it back when
     * the view is recycled.
     */
    private static class ViewHolder {
        private TextView title, video_name, video_date;
        private CheckBox checkBox;
        private RelativeLayout img_rel;
        private ImageView image, video_bg_thub, three_dot_image;
        private GalleryAdapter adapter;
        private RelativeLayout rel_video_overlay;

    }

    /**
     * Holds the same row layout inside a sectioned RecyclerView and looks up the same ids as
     * ViewHolder. The whole item view is its click target, and a click on a footer returns at
     * once.
     */
    static class MainVH extends SectionedViewHolder implements View.OnClickListener {
        final TextView title, video_name, video_date;
        final CheckBox checkBox;
        final ImageView image, video_bg_thub, three_dot_image;
        final GalleryAdapter adapter;
        final RelativeLayout img_rel;
        final RelativeLayout rel_video_overlay;

        public MainVH(View itemView, GalleryAdapter adapter, int status) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkbox);
            image = itemView.findViewById(R.id.galleryImage);
            video_name = itemView.findViewById(R.id.video_name);
            video_date = itemView.findViewById(R.id.video_date);
            img_rel = itemView.findViewById(R.id.img_rel);
            three_dot_image = itemView.findViewById(R.id.three_dot_image);
            rel_video_overlay = itemView.findViewById(R.id.rel_video_overlay);
            video_bg_thub = itemView.findViewById(R.id.image_social_downloaded);
            this.adapter = adapter;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (isFooter()) {
                return;
            }
            isHeader();
        }

    }



}
