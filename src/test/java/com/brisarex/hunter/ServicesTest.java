/*
 * The tests share no state except what @After resets through Host.endProcess. Only the first test
 * builds a Host; the others work on the Robolectric application directly.
 */
package com.brisarex.hunter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import a6.ActivityHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.clientinfo.AndroidClientInfo;

import com.brisarex.hunter.Utils.AppSession;

import data.Preferences;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Secure parking's location, the permission prompt, the push token and the client info value.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @After
    public void stop() {
        Host.endProcess();
    }

    @Test
    public void secureParkingStoresEachLocationFix() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.run("gps -0.18 -78.47");
        Preferences prefs = new Preferences(host.app);
        // GeoX is read as the text -0.18 and GeoY as a double within 1e-9, so both coordinates of
        // the fix must be written in forms these getters read.
        assertEquals("-0.18", prefs.getString("GeoX"));
        assertEquals(-78.47, prefs.getDouble("GeoY"), 1e-9);
        host.close();
    }

    @Test
    public void permissionsNotYetGrantedAreAsked() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted beforehand, so the request must name only the permissions still
        // missing, in this order.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHelper.register(activity);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void pushTokenIsFetchedWhenNoneIsStored() {
        AppSession session = new AppSession(RuntimeEnvironment.getApplication());
        session.getPreferences().putString("FCMPushID", "SignOut");
        // With SignOut stored, the refresh fetches nothing and the value stays; with an empty
        // value, a token is fetched and stored.
        session.refreshFcmToken();
        // Idling the main looper runs any callback posted there before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SignOut", session.getPreferences().getString("FCMPushID"));
        session.getPreferences().putString("FCMPushID", "");
        session.refreshFcmToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.getPreferences().getString("FCMPushID").isEmpty());
    }

    @Test
    public void clientInfoBuilderEqualityAndHash() {
        var info = new AndroidClientInfo.AndroidClientInfoBuilder().setSdkVersion(35).setModel("Pixel").setCountry("EC").build();
        var same = new AndroidClientInfo.AndroidClientInfoBuilder().setSdkVersion(35).setModel("Pixel").setCountry("EC").build();
        assertEquals(info, same);
        assertEquals(info.hashCode(), same.hashCode());
        // Leaving out the country makes the value unequal, so country takes part in equality.
        assertNotEquals(info, new AndroidClientInfo.AndroidClientInfoBuilder().setSdkVersion(35).setModel("Pixel").build());
        assertEquals("Pixel", info.getModel());
    }
}
