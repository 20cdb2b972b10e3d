/*
 * Gives the default notification icon's drawable id a constant name.
 */
package y2;

import com.brisarex.hunter.R;

public class NotificationCodes {
    public static final int defaultIcon = R.drawable.ic_default;
}
