// Stand-in for the app maker's push keys (not served by any registry): the intent key and the
// values that MapperActivity routes on.
package app.fcm;

public class MapperUtils {

    public static final String keyValue = "click_value";
    public static final String LAUNCH_SPLASH = "launch_splash";
    public static final String gcmAppLaunch = "gcm_app_launch";
    public static final String gcmMoreApp = "gcm_more_app";
    public static final String gcmFeedbackApp = "gcm_feedback_app";
    public static final String gcmRateApp = "gcm_rate_app";
    public static final String gcmShareApp = "gcm_share_app";
    public static final String gcmRemoveAds = "gcm_remove_ads";
    public static final String APP_GALLERY = "app_gallery";
    public static final String APP_SETTING = "app_setting";
    public static final String APP_PROGRESS = "app_progress";
}
