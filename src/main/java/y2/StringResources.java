/*
 * The channel_id string's resource id; ParkSecService appends a suffix to its value.
 */
package y2;

import com.brisarex.hunter.R;

public class StringResources {
    public static final int channelId = R.string.channel_id;
}
