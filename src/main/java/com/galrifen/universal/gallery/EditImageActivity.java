/*
 * Shows one saved image from the path passed in the launching intent and lets the user rotate,
 * share or delete it. onCreate resets the delete flags in AppPreference and loads the image with
 * Picasso. Each button plays the same shared animation and does its work when that animation ends.
 * The flags saverotatebool and shareboolean record whether a rotation happened and whether a share
 * followed it. On Back, onKeyDown reads them to decide whether to render the rotated view to a new
 * file through saveImage and then ask whether to keep it.
 */
package com.galrifen.universal.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.helper.SimpleEvent;
import com.galrifen.universal.helper.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class EditImageActivity extends Activity {

    Animation animation;

    /**
     * Set only in the delete dialog, to the File built from data just before that file is deleted.
     */
    File path;
    LinearLayout adsbanner;
    String data, data2;
    /**
     * Read from the "boolean_auto_bg" extra that getNewIntent sets, then copied into AppPreference
     * as the launch-with-autodownload setting.
     */
    private boolean boolean_auto_bg;
    ImageView editImage;
    ImageView back_arrow;
    LinearLayout share_Btn, delete_Btn, rotate_Btn;

    private Bitmap bitmap;
    /**
     * file and getpathstr are set by saveImage to the output file and its absolute path;
     * requestMediaScan scans getpathstr and onKeyDown stores it as the share path.
     */
    private File file;
    private String getpathstr;
    /**
     * True once Rotate has been tapped; it makes Share and Back use a fresh rendering of the view
     * instead of the original file at data.
     */
    boolean saverotatebool = false;
    /**
     * Set by Share and reset by Rotate, so on Back it tells whether a share came after the latest
     * rotation.
     */
    private boolean shareboolean = false;

    private RelativeLayout relativeeditimage;
    private boolean boolean_auto = false;
    AppPreference preference;

    public EditImageActivity() {

    }

    /**
     * Builds the intent onCreate expects: "edit_image" carries the image path and
     * "boolean_auto_bg" the flag. The "boolean_auto" extra that onCreate reads is not set here, so
     * it defaults to false.
     */
    public static Intent getNewIntent(Context context, boolean boolean_auto_bg, String file_name) {
        Intent i = new Intent(context, EditImageActivity.class);
        i.putExtra("edit_image", file_name);
        i.putExtra("boolean_auto_bg", boolean_auto_bg);
        return i;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before recreate so that the rebuilt activity's onCreate reads the
        // new extras through getIntent, not the ones it was first started with.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editimageactivity);

        editImage = findViewById(R.id.edit_image);
        back_arrow = findViewById(R.id.back_arrow);
        relativeeditimage = findViewById(R.id.relativeeditimage);
        adsbanner = findViewById(R.id.adsbanner);

        adsbanner.addView(new AHandler().getBannerHeader(EditImageActivity.this));

        // Reset first so that a launch without extras leaves it false.
        boolean_auto_bg = false;
        preference = new AppPreference(EditImageActivity.this);
        // Both delete flags start false on each opening; delete, rotate, share and Back later set
        // them as needed.
        preference.setDelete(false);
        preference.setDeleteaftershare(false);

        Intent intent = getIntent();
        boolean_auto = intent.getBooleanExtra("boolean_auto", false);
        System.out.println("imageedit boolean auto " + boolean_auto);
        Bundle extras = intent.getExtras();

        // With no extras, data stays null and nothing is loaded into editImage.
        if (extras != null) {
            data = extras.getString("edit_image");
            // getBoolean gives false when the key is absent.
            boolean_auto_bg = getIntent().getExtras().getBoolean("boolean_auto_bg");

            System.out.println("my loggg herere 1234512345 " + boolean_auto_bg);

            preference.setlaunchwith_autodownload(boolean_auto_bg);

            Picasso.with(EditImageActivity.this)
                    .load(Uri.parse("file://" + data))
                    .into(editImage);

        }

        clickListener();
    }

    private void clickListener() {

        // One Animation object serves all three buttons, and each click replaces its listener, so
        // if two buttons are tapped quickly only the last one's action runs when the animation
        // ends.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.edit_page_button_anim);

        rotate_Btn = findViewById(R.id.rotate_button);
        rotate_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing shareboolean means a share made before this rotation does not count on
                // Back.
                saverotatebool = true;
                shareboolean = false;
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        new AHandler().showFullAds(EditImageActivity.this, false);
                        // The turn is applied only to the view and adds up: after four taps
                        // getRotation is 360, not 0. The file at data is not changed; saveImage
                        // later captures the rotated view.
                        editImage.setRotation(editImage.getRotation() + 90);
                        preference.setDeleteaftershare(true);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });


        share_Btn = findViewById(R.id.share_button);
        share_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareboolean = true;
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // After a rotation the original file does not show the turn, so a new file
                        // is rendered from the view and its path is stored as the share path.
                        // Without a rotation the original file is shared as it is.
                        if (saverotatebool == true) {

                            String pathofimage = saveImage();
                            preference.setDeleteaftershare(true);
                            preference.setSharepathname(pathofimage);


                            shareImageGallery(EditImageActivity.this, Uri.parse("file://" + pathofimage));


                        } else {
                            shareImageGallery(EditImageActivity.this, Uri.parse("file://" + data));


                        }
                        new AHandler().showFullAds(EditImageActivity.this, false);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });

        delete_Btn = findViewById(R.id.delete_button);
        delete_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new AHandler().showFullAds(EditImageActivity.this, false);
                        deleteImage();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });


        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditImageActivity.this.finish();
            }
        });

    }


    /**
     * Asks for confirmation. Only the positive button deletes the file at data, sets the delete
     * flag, posts a sticky SimpleEvent on EventBus and closes the activity; the negative button
     * just closes the dialog. A sticky post stays available to subscribers that register later.
     */
    private void deleteImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete_image));
        builder.setMessage(getResources().getString(R.string.photo_delete_msg))
                .setPositiveButton(getResources().getString(app.pnd.adshandler.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        path = new File(data);
                        preference.setDelete(true);
                        // The result of delete is not checked, so the event, toast and finish
                        // follow even when no file was removed.
                        path.delete();

                        EventBus.getDefault().postSticky(new SimpleEvent(123123));


                        Toast.makeText(EditImageActivity.this, getResources().getString(R.string.delete_image), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void setWallpaper() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_wallpaper));
        builder.setMessage(getResources().getString(R.string.edit_wallpaper_msg))
                .setPositiveButton(getResources().getString(app.pnd.adshandler.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Bitmap bitmap = ((BitmapDrawable) editImage.getDrawable()).getBitmap();
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            wallpaperManager.clear();
                            wallpaperManager.setBitmap(bitmap);
                            Toast.makeText(EditImageActivity.this, getResources().getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();

                        } catch (IOException e) {
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void shareOnWhatsApp(Uri URI) {

        final String appPackageName = "com.whatsapp";
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setPackage(appPackageName);

        share.putExtra(Intent.EXTRA_STREAM, URI);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "Share image File"));

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] values, final int[] grant) {
        super.onRequestPermissionsResult(requestCode, values, grant);

        if (requestCode == 12345) {

            if (!(grant.length > 0 && grant[0] == PackageManager.PERMISSION_GRANTED)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.permission_title));
                builder.setMessage(getResources().getString(R.string.wait_for_permission))
                        .setPositiveButton(getResources().getString(app.pnd.adshandler.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ActivityCompat.requestPermissions(EditImageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();


            }

        }

    }

    /**
     * Draws relativeeditimage, with the rotated editImage inside it, into a bitmap, writes it as
     * PNG to a new file in the "All Video Downloader" folder on external storage and returns its
     * absolute path. The name is the current time in milliseconds plus the suffix that data ends
     * with; for example, a source ending in "insta.jpg" saved at time 5000 gives "5000insta.jpg".
     */
    private String saveImage() {

        String str = null;
        if (data.endsWith("insta.jpg")) {
            str = System.currentTimeMillis() + "insta.jpg";
        } else if (data.endsWith("fb.jpg")) {
            str = System.currentTimeMillis() + "fb.jpg";
        } else if (data.endsWith("tum.jpg")) {
            str = System.currentTimeMillis() + "tum.jpg";
        } else if (data.endsWith("like.jpg")) {
            str = System.currentTimeMillis() + "like.jpg";
        } else if (data.endsWith("pin.jpg")) {
            str = System.currentTimeMillis() + "pin.jpg";
        }

        System.out.println("my checked path name " + data);

        File fold = new File(Environment.getExternalStorageDirectory(), "/All Video Downloader");
        System.out.println("edit save file path 1 " + fold);
        if (fold.exists()) {
            file = new File(fold, str);
            getpathstr = file.getAbsolutePath();
            System.out.println("edit save file path 2 " + getpathstr);
            file.getParentFile().mkdirs();
            requestMediaScan();
        } else {
            fold.mkdir();
            file = new File(fold, str);
            getpathstr = file.getAbsolutePath();
            System.out.println("edit save file path 3 " + getpathstr);
            requestMediaScan();
        }


        // The drawing cache holds the layout as drawn on screen, so the rotation set by
        // setRotation is part of the saved image.
        relativeeditimage.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(relativeeditimage.getDrawingCache());
        System.out.println("edit save file path 4 " + bm);
        // The file is written only when READ_EXTERNAL_STORAGE is already granted. Otherwise
        // permissions are requested under code 12345 and the path is still returned, with nothing
        // written to it yet.
        if (ActivityCompat.checkSelfPermission(EditImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(EditImageActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12345);
        } else {


            FileOutputStream fOutputStream = null;

            try {
                fOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect here.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even if compress throws; a failed write
                // is only logged.
                try {
                    if (fOutputStream != null) {

                        fOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return getpathstr;
    }

    /**
     * Asks the system media scanner to index the file at getpathstr, so getpathstr must be set
     * first. The callback runs later and only logs the scanned path and its content Uri.
     */
    private void requestMediaScan() {

        MediaScannerConnection.scanFile(EditImageActivity.this, new String[]{getpathstr}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {

                Log.i("ExternalStorage", "Scanned " + path + ":");
                System.out.println("here is refresh path " + path);
                Log.i("ExternalStorage", "-> uri=" + uri);
                System.out.println("here is refreshing uri " + uri);

            }
        });
    }

    public void shareImageGallery(Activity context, Uri uri) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download this cool app from https://play.google.com/store/apps/details?id=" + context.getPackageName());

        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(sharingIntent, "Share Image"));


    }

    /**
     * Non-cancelable dialog that asks whether to keep the file saveImage just wrote, whose path is
     * the share path in AppPreference. The positive button, labelled "cancel", removes that file
     * and finishes. The negative button, labelled "yes", keeps it, posts the same sticky
     * SimpleEvent as deleteImage and finishes. Both setCancelable calls mean Back or an outside
     * tap cannot dismiss it, so one button must be pressed.
     */
    private void showSaveRotatedPrompt() {


        preference.setDeleteaftershare(false);

        AlertDialog diaBox = new AlertDialog.Builder(EditImageActivity.this)
                .setTitle("Save Rotated Image")
                .setMessage("Do you want to save rotated image")
                .setPositiveButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File currentFile = new File(preference.getSharepathname());
                        System.out.println("on destroy called edit image 2");
                        boolean current = Utility.deleteFileFromMediaStore(getContentResolver(), new File(preference.getSharepathname()));
                        System.out.println("on destroy called edit image 3 " + current);
                        // Removal from disk depends on removal from MediaStore: when
                        // Utility.deleteFileFromMediaStore returns false, the file stays and the
                        // delete flag is not set here.
                        if (current) {
                            System.out.println("on destroy called edit image 4");
                            preference.setDelete(true);
                            currentFile.delete();
                            System.out.println("on destroy called edit image 5 " + currentFile.isDirectory());

                        }



                        dialog.dismiss();
                        finish();


                    }
                })
                .setNegativeButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        EventBus.getDefault().postSticky(new SimpleEvent(123123));


                        dialog.dismiss();
                        finish();


                    }
                })
                .setIcon(R.drawable.app_icon)
                .setCancelable(false)
                .create();

        diaBox.setCancelable(false);
        diaBox.show();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After rotating and sharing, the shared copy is removed from MediaStore and from disk
        // before a new copy is saved. This way only one rotated file is left for
        // showSaveRotatedPrompt to keep or delete.
        if (keyCode == KeyEvent.KEYCODE_BACK && saverotatebool == true && shareboolean == true) {
            System.out.println("rotate images");


            File currentFile = new File(preference.getSharepathname());
            System.out.println("on destroy called edit image 2");
            boolean current = Utility.deleteFileFromMediaStore(getContentResolver(), new File(preference.getSharepathname()));
            System.out.println("on destroy called edit image 3 " + current);
            if (current) {
                System.out.println("on destroy called edit image 4");
                preference.setDelete(true);
                currentFile.delete();
                System.out.println("on destroy called edit image 5 " + currentFile.isDirectory());

            }

            saveImage();
            // getpathstr now names the file just rendered, replacing the share path of the one
            // removed above.
            preference.setSharepathname(getpathstr);
            System.out.println("rotate images " + preference.getSharepathname());
            showSaveRotatedPrompt();


            saverotatebool = false;
            shareboolean = false;
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && saverotatebool == true && shareboolean == false) {


            saveImage();
            preference.setSharepathname(getpathstr);
            System.out.println("rotate images " + preference.getSharepathname());
            showSaveRotatedPrompt();


            saverotatebool = false;
            shareboolean = false;
            return false;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {


            finish();


            saverotatebool = false;
            shareboolean = false;
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }

}
