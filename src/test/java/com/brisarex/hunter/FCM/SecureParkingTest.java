/*
 * Checks the StateBlockSecureParking call and the filter on SECUREPARKING pushes for vehicle 77,
 * against a location fix simulated at setup; the drop test turns one condition off at a time.
 */
package com.brisarex.hunter.FCM;

import static com.brisarex.hunter.Host.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisarex.hunter.Host;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The secure-parking alert state and the decision to show a SECUREPARKING push alert.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureParkingTest {

    Host host;
    /**
     * Ids start at 1 and rise with each push, so every alert is new to the table and load(id)
     * checks only that push.
     */
    long nextId = 1;

    @Before
    public void start() throws Exception {
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.call("saveDataUser", map("{\"usuario\":\"ana\",\"idDispositivo\":\"dev-1\"}"));
        // The alert positions below are judged against this fix: -0.19 lies 0.01 degrees of
        // latitude away, about 1.1 km, and -0.1805 about 55 m.
        host.run("gps -0.18 -78.47");
    }

    @After
    public void stop() {
        host.close();
    }

    String state(String arguments) throws Exception {
        return host.call("StateBlockSecureParking", map(arguments));
    }

    /** Pushes a SECUREPARKING alert for vehicle 77 at the given place and age; true when it was stored. */
    boolean push(double lat, double lon, String fechaHora) throws Exception {
        long id = nextId++;
        // The inner JSON is a string inside the message field, so its quotes are escaped for the
        // outer JSON and again for Java, hence three backslashes.
        String alerta = "{\\\"Alerta\\\":{\\\"IdActivo\\\":\\\"77\\\",\\\"Latitud\\\":" + lat + ",\\\"Longitud\\\":" + lon
                + ",\\\"FechaHora\\\":\\\"" + fechaHora + "\\\"}}";
        host.push("{\"id\":\"" + id + "\",\"image\":\"null\",\"is_background\":false,\"subtitle\":\"Vehiculo movido\","
                + "\"title\":\"ABC-123\",\"message\":\"" + alerta + "\",\"type\":\"SECUREPARKING\",\"subtype\":\"SECUREPARKING\","
                + "\"timestamp\":\"2026-12-15 10:00:00\"}");
        return host.dao.load(id) != null;
    }

    static String secondsAgo(int seconds) {
        // Formats now minus the given seconds as yyyyMMdd HH:mm:ss in the default time zone; 1000L
        // keeps the product a long.
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000L));
    }

    @Test
    public void stateIsSetAndReadAndABlockThatRanOutTurnsItOn() throws Exception {
        // With setState false the call only reads; an untouched vehicle reads as off with
        // blockTime null.
        assertEquals("{\"state\": false,\"blockTime\": null}", state("{\"setState\":false,\"IdActivo\":\"77\"}"));
        // Turning it off with time 30 replies "true", and the read after that carries a blockTime
        // text.
        assertEquals("true", state("{\"setState\":true,\"state\":false,\"IdActivo\":\"77\",\"time\":30}"));
        assertTrue(state("{\"setState\":false,\"IdActivo\":\"77\"}").startsWith("{\"state\": false,\"blockTime\": \""));
        // A time of -1 gives a block that has already run out, so the next read reports it on with
        // no blockTime.
        state("{\"setState\":true,\"state\":false,\"IdActivo\":\"77\",\"time\":-1}");
        assertEquals("{\"state\": true,\"blockTime\": null}", state("{\"setState\":false,\"IdActivo\":\"77\"}"));
    }

    @Test
    public void userOwnSecureParkingShowsEveryAlert() throws Exception {
        // With setParkSec on for the vehicle even an unreadable FechaHora is shown, with one alarm
        // player created.
        host.call("setParkSec", map("{\"IdActivo\":\"77\",\"value\":true}"));
        host.run("background");
        assertTrue(push(-0.18, -78.47, "unreadable"));
        assertEquals("ABC-123", host.shown.get(host.shown.size() - 1).extras.getCharSequence("android.title").toString());
        assertEquals(1, host.alarms);
    }

    @Test
    public void alertIsShownCountedAndRelayedWhenAllConditionsHold() throws Exception {
        // Every condition holds: driver's activation on, state on, the alert about 1.1 km from the
        // fix and 60 seconds old.
        host.call("ActivadorParkSec_Conductor", map("{\"IdActivo\":\"77\",\"setValue\":true,\"value\":true}"));
        state("{\"setState\":true,\"state\":true,\"IdActivo\":\"77\"}");
        assertTrue(push(-0.19, -78.47, secondsAgo(60)));
        assertEquals(1, host.prefs.getInt("FrecUsoSP_77"));
        assertTrue(host.dart.contains("activatePSById 77"));
        assertTrue(host.dart.stream().anyMatch(call -> call.startsWith("NewAlert {\"idMensaje\":1,")));
    }

    @Test
    public void alertIsDroppedWhenAnyConditionFails() throws Exception {
        host.call("ActivadorParkSec_Conductor", map("{\"IdActivo\":\"77\",\"setValue\":true,\"value\":true}"));
        state("{\"setState\":true,\"state\":true,\"IdActivo\":\"77\"}");
        assertFalse("near", push(-0.1805, -78.47, secondsAgo(60)));
        // 60 seconds passes while 400 fails, so the age limit lies between them.
        assertFalse("stale", push(-0.19, -78.47, secondsAgo(400)));
        assertFalse("unreadable date", push(-0.19, -78.47, "ayer"));
        // A block of 30 and then plain off each drop the alert; the state is set on again before
        // the driver check.
        state("{\"setState\":true,\"state\":false,\"IdActivo\":\"77\",\"time\":30}");
        assertFalse("blocked", push(-0.19, -78.47, secondsAgo(60)));
        state("{\"setState\":true,\"state\":false,\"IdActivo\":\"77\"}");
        assertFalse("off", push(-0.19, -78.47, secondsAgo(60)));
        state("{\"setState\":true,\"state\":true,\"IdActivo\":\"77\"}");
        host.call("ActivadorParkSec_Conductor", map("{\"IdActivo\":\"77\",\"setValue\":true,\"value\":false}"));
        assertFalse("driver's activation off", push(-0.19, -78.47, secondsAgo(60)));
        // No dropped alert may count usage or reach Dart.
        assertEquals(0, host.prefs.getInt("FrecUsoSP_77"));
        assertTrue(host.dart.isEmpty());
    }
}
