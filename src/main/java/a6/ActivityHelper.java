/*
 * Gathers the listed permissions the activity does not yet hold and asks for all of them in one
 * system request, or asks nothing when every one is already granted.
 */
package a6;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the runtime permissions the app declares: location for secure parking and
 * notifications for the alerts.
 */
public class ActivityHelper {

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
    };

    public static void register(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The request is asynchronous: the answer reaches the activity's
            // onRequestPermissionsResult with request code 1.
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
