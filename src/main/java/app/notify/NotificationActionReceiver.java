package app.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisarex.hunter.MainActivity;

/**
 * Broadcast target of the per-option action intents built in NotificationHelper: brings
 * MainActivity to the front, where the user answers the alert.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent activity = new Intent(context, MainActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activity);
    }
}
