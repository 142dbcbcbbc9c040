// Stand-in for the app maker's ad library entry point (not served by any registry): no ads are
// shown and no purchase is made.
package app.adshandler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class AHandler {

    // An empty view of no height fills the banner slots.
    public View getBannerHeader(Activity activity) {
        View banner = new View(activity);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return banner;
    }

    public void showFullAds(Activity activity, boolean showWithoutDelay) {
    }

    public void v2CallOnBGLaunch(Activity activity) {
    }

    // "Remove ads": billing is not rebuilt, so the purchase is never made and the ads stay.
    public void doInAppBilling(Activity activity) {
        Toast.makeText(activity, "Remove ads purchase is not available; ads stay on.", Toast.LENGTH_LONG).show();
    }
}
