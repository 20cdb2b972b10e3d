/*
 * Gives the notification color resource id a short constant name.
 */
package y2;

import com.brisarex.hunter.R;

public class Colors {
    public static final int notification = R.color.notification;
}
