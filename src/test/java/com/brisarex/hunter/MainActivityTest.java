/*
 * Drives MainActivity through a fresh Host for each test. Each test checks what Host exposes:
 * replies from host.call, the messages collected in host.dart, stored preferences, the message DAO
 * and the unique background work. Deep links are built from encryptAES's own output, so the link
 * tests cover both encrypting the data and reading it back from the link.
 */
package com.brisarex.hunter;

import static com.brisarex.hunter.Host.map;
import static com.brisarex.hunter.Host.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.notify.NotificationHelper;

import com.brisarex.hunter.Utils.AppSession;

import data.MensajeEntity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MainActivity as configureFlutterEngine joins it: the Dart side's calls, deep links, taps and
 * local broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Host host;

    @Before
    public void start() throws Exception {
        // Host's output is thrown away; the tests look only at host.dart, host.prefs, host.dao and
        // the work list.
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Blocks on the future for the unique work named WorkManagerMain. A name that doesn't match
     * the app's gives an empty list, and the size checks fail.
     */
    List<WorkInfo> work() throws Exception {
        return WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("WorkManagerMain").get();
    }

    @Test
    public void startUpEnqueuesTheWorkOnceAndStartsSecureParking() throws Exception {
        assertNotNull(host.parkSec);
        // Host's start-up already enqueued the work, so a second launch must still leave exactly
        // one unfinished entry.
        assertEquals(1, work().size());
        host.launch(new Intent(host.app, MainActivity.class));
        assertEquals(1, work().size());
        assertFalse(work().get(0).getState().isFinished());
        // 3_600_000 ms is one hour before the first run.
        assertEquals(3_600_000, work().get(0).getInitialDelayMillis());
    }

    @Test
    public void savedUserShowsInThePreferencesAndTheCountryPicksTheServer() throws Exception {
        assertEquals("null", host.call("saveDataUser", map("{\"usuario\":\"ana\",\"clave\":\"pw\",\"idDispositivo\":\"dev-1\"}")));
        JSONObject stored = new JSONObject(host.call("getPreferencesJson", null));
        assertEquals("ana", stored.getString("userHunter"));
        assertEquals("dev-1", stored.getString("idDispositivo"));
        assertEquals("null", host.call("updateCountryActive", map("{\"country\":\"pe\"}")));
        // A new AppSession built on the app gives the pe server, so the country set through the
        // channel outlives the handler call.
        assertEquals("https://srv-pe.tracking.example/", new AppSession(host.app).getServerUrl(host.app));
    }

    @Test
    public void secureParkingSettingsAndUseCount() throws Exception {
        assertEquals("null", host.call("blockDefaultAlert", map("{\"block\":true}")));
        assertEquals("null", host.call("setParkSec", map("{\"IdActivo\":\"77\",\"value\":true}")));
        assertTrue(host.prefs.getBoolean("blockDefaultAlert"));
        assertTrue(host.prefs.getBoolean("ParkSec_77"));
        // With setValue false the call only reads: the reply is the true that setParkSec stored.
        assertEquals("true", host.call("ActivadorParkSec_Conductor", map("{\"IdActivo\":\"77\",\"setValue\":false}")));
        assertEquals("false", host.call("ActivadorParkSec_Conductor", map("{\"IdActivo\":\"77\",\"setValue\":true,\"value\":false}")));
        // With setValue true the reply is the given value, yet ParkSec_77 is still true, so this
        // call doesn't write that key.
        assertTrue(host.prefs.getBoolean("ParkSec_77"));
        assertEquals("4", host.call("setCountFrecuenciaUso", map("{\"IdActivo\":\"77\",\"value\":4}")));
        assertEquals("4", host.call("getCountFrecuenciaUso", map("{\"IdActivo\":\"77\"}")));
        // A method the handler has no branch for answers with notImplemented, which Host shows as
        // this text.
        assertEquals("not implemented", host.call("noSuchMethod", null));
    }

    @Test
    public void deepLinksReachTheDartSide() throws Exception {
        String data = host.call("encryptAES", map("{\"value\":\"app=45&usuario=ana&clave=pw&key=k1&dateExp=d&idUsuario=5\"}"));
        // All three link shapes carry the same data, so the country in each reply comes from the
        // link's host (am-pe gives PE), and app is 19 whatever the data held. The login form's
        // reply also has no key.
        host.run("link https://am-pe.example/deeplink/validate/" + data);
        host.run("link https://am-co.example/deeplink/resetpass/" + data);
        host.run("link https://am-cl.example/deeplink?action=login&data=" + data);
        String otherApp = host.call("encryptAES", map("{\"value\":\"app=12&idUsuario=5\"}"));
        // Pinning the exact text makes any change in how encryptAES encrypts or encodes fail here,
        // before the link checks.
        assertEquals("FOT2YkPBbcWUeY9wtNa-C3DtGD9miBcPSJE3BI9OzQ8=", otherApp); // as openssl's aes-128-cbc gives it
        host.run("link https://am-ec.example/deeplink/validate/" + otherApp);
        // Data that doesn't decrypt sends nothing to the Dart side: five links give four entries
        // below, and the app=12 link gives the MessageError.
        host.run("link https://am-ec.example/deeplink/validate/bm90IGNpcGhlcg");
        assertEquals(List.of(
                "ValidateAccount {\"app\":\"19\",\"user\":\"ana\",\"key\":\"k1\",\"pass\":\"pw\",\"dateExp\":\"d\",\"country\":\"PE\"}",
                "ResetPassword {\"app\":\"19\",\"idUsuario\":\"5\",\"country\":\"CO\",\"key\":\"k1\",\"dateExp\":\"d\"}",
                "ValidateAccount {\"app\":\"19\",\"user\":\"ana\",\"pass\":\"pw\",\"country\":\"CL\",\"dateExp\":\"d\"}",
                "MessageError Este enlace no pertenece a la aplicación Acme Rastreo"), host.dart);
    }

    @Test
    public void storedAlertsAreListedClearedAndDeleted() throws Exception {
        host.call("saveDataUser", map("{\"usuario\":\"ana\"}"));
        MensajeEntity clicked = message(2, "ALERTA", "STOP", "{}");
        clicked.setClicked(true);
        host.dao.insert(message(1, "ALERTA", "STOP", "{}"));
        host.dao.insert(clicked);
        JSONObject all = new JSONObject(host.call("getAllAlerts", null));
        // usersKeys holds the user saved above, and alerts lists both messages whether clicked or
        // not.
        assertEquals("ana", all.getString("usersKeys"));
        assertEquals(2, all.getJSONArray("alerts").length());
        assertEquals("null", host.call("updateAllAlerts", null));
        assertFalse(host.dao.load(2L).getClicked());
        assertEquals("null", host.call("deleteAllData", null));
        assertEquals(0, host.dao.count());
    }

    @Test
    public void tappedNotificationMarksItsMessageClickedAndConfigurationStartsConfig() throws Exception {
        MensajeEntity message = message(5, "ALERTA", "STOP", "{}");
        host.dao.insert(message);
        // Message 4 is shown but never stored, while message 5 is in the DAO; only message 5 comes
        // through to the Dart side.
        new NotificationHelper(host.app).showClickNotification(message(4, "ALERTA", "STOP", "{}"));
        new NotificationHelper(host.app).showClickNotification(message);
        host.settle();
        host.tap(-1);
        host.run("background");
        host.run("foreground");
        assertTrue(host.dao.load(5L).getClicked());
        // One NewAlert reaches the Dart side after the tap and the background and foreground
        // round, and it carries clicked true, matching the DAO.
        assertEquals(1, host.dart.size());
        assertTrue(host.dart.get(0), host.dart.get(0).startsWith("NewAlert {\"idMensaje\":5,") && host.dart.get(0).contains("\"clicked\":true"));
        host.launch(new Intent(host.app, MainActivity.class).putExtra("Configuracion", "1"));
        assertEquals("StartConfig start", host.dart.get(1));
    }

    @Test
    public void signOutForgetsTheUserAndStopsTheBackgroundWork() throws Exception {
        host.call("saveDataUser", map("{\"usuario\":\"ana\"}"));
        host.dao.insert(message(1, "ALERTA", "STOP", "{}"));
        assertEquals("null", host.call("signOut", null));
        assertEquals(0, host.dao.count());
        assertEquals("", host.prefs.getString("userHunter"));
        // SignOut is kept as the token; ServicesTest shows that refreshFcmToken leaves that value
        // alone and fetches a token only when the value is empty.
        assertEquals("SignOut", host.prefs.getString("FCMPushID"));
        assertEquals(WorkInfo.State.CANCELLED, work().get(0).getState());
        assertNull(host.parkSec);
    }

    @Test
    public void localBroadcastsReachTheDartSideAndMyDataShowsADialog() throws Exception {
        // The token is stored before the pause and resume, and the NATIVETOKEN broadcast later
        // hands exactly that value to the Dart side.
        host.prefs.putString("FCMPushID", "tok");
        host.controller.pause().resume();
        host.run("broadcast pushNotification {\"messageJson\":\"{}\"}");
        host.run("broadcast hunter.NATIVETOKEN");
        host.run("broadcast hunter.PS_RECEIVER {\"idActivo\":\"77\"}");
        // Each broadcast gives one Dart call, in order: pushNotification passes its messageJson to
        // NewAlert, and PS_RECEIVER passes its idActivo.
        assertEquals(List.of("NewAlert {}", "setTokenNative tok", "activatePSById 77"), host.dart);
        host.run("broadcast MyData {\"titulo\":\"Aviso\",\"alerta\":\"Hola\"}");
        // MyData shows a dialog whose message is the alerta field.
        assertEquals("Hola", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
