package app.notify;

import android.content.BroadcastReceiver;

/**
 * Broadcast target of the per-option action intents built in NotificationHelper.
 */
public abstract class NotificationActionReceiver extends BroadcastReceiver {
}
