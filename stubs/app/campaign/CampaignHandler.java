// Stand-in for the app maker's campaign handler (not served by any registry): there is no
// campaign to start.
package app.campaign;

import android.app.Activity;

public class CampaignHandler {

    private static final CampaignHandler INSTANCE = new CampaignHandler();

    public static CampaignHandler getInstance() {
        return INSTANCE;
    }

    public void initCampaign(Activity activity, Object campaign) {
    }
}
