/*
 * Feeds pushes, tokens and the hourly worker through Host with a user saved by saveDataUser before
 * each test, then checks the tracking server's records, the message table, calls to the Dart side
 * and the notifications posted.
 */
package com.brisarex.hunter.FCM;

import static com.brisarex.hunter.Host.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.brisarex.hunter.Host;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Push alerts and tokens as the push service hands them over, and the hourly step, against the
 * stand-in tracking server.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMFlutterServiceTest {

    Host host;

    @Before
    public void start() throws Exception {
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        // The saved user and device id are what the server records must carry later.
        host.call("saveDataUser", map("{\"usuario\":\"ana\",\"clave\":\"pw\",\"numeroCelular\":\"099\",\"idDispositivo\":\"dev-1\"}"));
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Builds push data with the fixed title "ABC-123", subtitle "Texto", the text "null" as image
     * and an empty inner message.
     */
    static String alert(long id, String type, String subtype) {
        return "{\"id\":\"" + id + "\",\"image\":\"null\",\"is_background\":false,\"subtitle\":\"Texto\",\"title\":\"ABC-123\","
                + "\"message\":\"{}\",\"type\":\"" + type + "\",\"subtype\":\"" + subtype + "\",\"timestamp\":\"2026-12-15 10:00:00\"}";
    }

    String lastTitle() {
        return host.shown.get(host.shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void alertIsSyncedAcknowledgedStoredAndShownOnce() throws Exception {
        host.push(alert(7, "ALERTA", "STOP"));
        assertTrue(host.prefs.getLong("TimeWeb") > 0);
        // The acknowledgement must carry the alert id as text together with the saved user.
        assertEquals("7", host.server.acknowledged.get(0).get("idAlert"));
        assertEquals("ana", host.server.acknowledged.get(0).get("usuario"));
        assertNotNull(host.dao.load(7L));
        // Dart must receive NewAlert with the stored entity as JSON, idMensaje first.
        assertTrue(host.dart.get(0).startsWith("NewAlert {\"idMensaje\":7,"));
        // In the background the next alert must post exactly one notification, titled from the
        // push's title.
        host.run("background");
        int shown = host.shown.size();
        host.push(alert(8, "ALERTA", "STOP"));
        assertEquals(shown + 1, host.shown.size());
        assertEquals("ABC-123", lastTitle());
        // Pushing alert 8 again is acknowledged once more, three acknowledgements in all, but must
        // not post a second notification.
        host.push(alert(8, "ALERTA", "STOP"));
        assertEquals(3, host.server.acknowledged.size());
        assertEquals(shown + 1, host.shown.size());
    }

    @Test
    public void pingSendsTheDeviceStatusAndStoresNothing() throws Exception {
        // A PING only reports the device status: nothing is acknowledged or stored.
        host.push(alert(9, "PING", ""));
        assertEquals("ana", host.server.statuses.get("dev-1").get("usuario"));
        assertTrue(host.server.acknowledged.isEmpty());
        assertNull(host.dao.load(9L));
    }

    @Test
    public void defaultAlertIsDroppedWhileBlocked() throws Exception {
        // While blocked, a DEFAULT alert is neither stored nor passed to Dart; after unblocking
        // the next one is stored.
        host.call("blockDefaultAlert", map("{\"block\":true}"));
        host.push(alert(10, "ALERTA", "DEFAULT"));
        assertNull(host.dao.load(10L));
        assertTrue(host.dart.isEmpty());
        host.call("blockDefaultAlert", map("{\"block\":false}"));
        host.push(alert(11, "ALERTA", "DEFAULT"));
        assertNotNull(host.dao.load(11L));
    }

    @Test
    public void newTokenReRegistersOnlyASignedInDevice() throws Exception {
        // While signed in, a new token goes to the server as pushID and to Dart through
        // setTokenNative.
        host.run("token tok-1");
        assertEquals("tok-1", host.server.devices.get("dev-1").get("pushID"));
        assertEquals("setTokenNative tok-1", host.dart.get(0));
        host.call("signOut", null);
        // Clearing the records makes any registration after signOut visible; the token must still
        // be kept in FCMPushID.
        host.server.devices.clear();
        host.run("token tok-2");
        assertTrue(host.server.devices.isEmpty());
        assertEquals("tok-2", host.prefs.getString("FCMPushID"));
    }

    @Test
    public void hourlyStepReRegistersAndEnqueuesAFreshWorker() throws Exception {
        WorkManager workManager = WorkManager.getInstance(host.app);
        // Setting up MainActivity already enqueued the unique work "WorkManagerMain"; first is
        // that request.
        WorkInfo first = workManager.getWorkInfosForUniqueWork("WorkManagerMain").get().get(0);
        // hour calls ProcessingWorker.doWork directly on a thread, outside WorkManager's
        // scheduling.
        host.run("hour");
        assertEquals("ana", host.server.devices.get("dev-1").get("usuario"));
        List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("WorkManagerMain").get();
        // A new unfinished request delayed 3,600,000 ms, one hour, must have replaced the first,
        // which must no longer be listed.
        assertTrue(work.stream().anyMatch(info -> !info.getId().equals(first.getId()) && !info.getState().isFinished()
                && info.getInitialDelayMillis() == 3_600_000));
        assertTrue(work.stream().noneMatch(info -> info.getId().equals(first.getId())));
    }

    @Test
    public void serverDownIsLoggedAndTheAlertStillShown() throws Exception {
        host.server.stop();
        // Nulling the field keeps Host.close from stopping the server a second time.
        host.server = null;
        host.run("background");
        host.push(alert(12, "ALERTA", "STOP"));
        assertNotNull(host.dao.load(12L));
        assertEquals("ABC-123", lastTitle());
        // assertFalse on noneMatch means at least one AppSession log starts with "syncDevice
        // failed".
        assertFalse(ShadowLog.getLogsForTag("AppSession").stream().noneMatch(log -> log.msg.startsWith("syncDevice failed")));
    }
}
