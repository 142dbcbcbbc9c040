// Stand-in for the app maker's rating prompt (not served by any registry): a plain dialog that
// opens the app's store page.
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class PromptHander {

    // The flag is the caller's (SettingFragment passes false); this plain prompt has no use for it.
    public void ratee(final Activity activity, Drawable icon, boolean flag) {
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton("Later", null)
                .show();
    }
}
