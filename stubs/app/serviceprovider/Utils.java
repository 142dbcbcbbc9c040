// Stand-in for the app maker's service helpers (not served by any registry): ordinary intents
// for the store page, feedback mail and sharing.
package app.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    public void moreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(activity))));
    }

    public void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(activity));
        activity.startActivity(intent);
    }

    public void shareUrl(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName(activity));
        intent.putExtra(Intent.EXTRA_TEXT, "Download " + appName(activity) + ": " + storeUrl(activity));
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    private static String storeUrl(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    private static String appName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
