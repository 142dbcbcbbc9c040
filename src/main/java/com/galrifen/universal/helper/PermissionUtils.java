package com.galrifen.universal.helper;

import android.app.Activity;
import android.widget.Toast;

public class PermissionUtils {

    /**
     * Shows message as a hint over the settings screen that the caller opens next.
     */
    public static void showPermission(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
