/*
 * Raw resource ids of the alarm and the ordinary notification sounds.
 */
package y2;

import com.brisarex.hunter.R;

public class SoundResources {
    public static final int alarm = R.raw.alarm;
    public static final int notification = R.raw.notification;
}
