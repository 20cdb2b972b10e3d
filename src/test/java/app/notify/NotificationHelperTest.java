/*
 * Calls NotificationHelper.showClickNotification directly and checks what Host collects from the
 * notification manager: text, big picture, options and the alarm channel. Each test gets a fresh
 * Host with its trace discarded and ends it in stop.
 */
package app.notify;

import static com.brisarex.hunter.Host.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.brisarex.hunter.Host;
import com.brisarex.hunter.MainActivity;
import com.sun.net.httpserver.HttpServer;

import data.MensajeEntity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How NotificationHelper shows a message: text, picture, options and the secure-parking alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    Host host;
    NotificationHelper helper;

    @Before
    public void start() throws Exception {
        // Host also launches MainActivity, so permissions, the database and WorkManager are ready
        // before the helper is made.
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        helper = new NotificationHelper(host.app);
    }

    @After
    public void stop() {
        // Closing after every test ends the activity, the server and the WorkManager instance, so
        // the next test starts from scratch.
        host.close();
    }

    Notification show(MensajeEntity message) {
        // host.shown keeps earlier notifications, so comparing sizes tells whether this call added
        // one.
        int before = host.shown.size();
        helper.showClickNotification(message);
        host.settle();
        // null means nothing was posted; the empty-subtitle check relies on that.
        return host.shown.size() > before ? host.shown.get(host.shown.size() - 1) : null;
    }

    @Test
    public void messageIsShownWithItsTitleAndTextUnlessItHasNoText() {
        Notification notification = show(message(1, "ALERTA", "STOP", "{}"));
        assertEquals("Alerta 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Texto 1", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A STOP alert must not create an alarm player.
        assertEquals(0, host.alarms);
        MensajeEntity silent = message(2, "ALERTA", "STOP", "{}");
        silent.setSubtitle("");
        // Emptying the subtitle must suppress the notification entirely.
        assertEquals(null, show(silent));
    }

    @Test
    public void imageServedOnThisMachineShowsAsABigPicture() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_panic.png"));
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/panic.png", exchange -> {
            // The length header matches the PNG's size, so the whole file is sent.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            MensajeEntity message = message(3, "ALERTA", "PANIC", "{}");
            message.setImage("http://127.0.0.1:" + server.getAddress().getPort() + "/panic.png");
            assertTrue(show(message).extras.containsKey(Notification.EXTRA_PICTURE));
            // No context matches this path, so the server answers 404; the notification must still
            // appear, without a picture.
            message.setImage("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png");
            message.setIdMensaje(4L);
            assertFalse(show(message).extras.containsKey(Notification.EXTRA_PICTURE));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void actionMessageGetsAnOptionPerChoiceThatBringsMainActivityUp() throws Exception {
        Notification notification = show(message(5, "ALERTA", "ACCION",
                "{\"Multimedia\":{\"Opciones\":[{\"opcion\":\"Estoy bien\"},{\"opcion\":\"Ayuda\"}]}}"));
        assertEquals(2, notification.actions.length);
        assertEquals("Ayuda", notification.actions[1].title.toString());
        // Sending the second option and settling must start MainActivity with
        // FLAG_ACTIVITY_NEW_TASK, which a start from outside an activity needs.
        notification.actions[1].actionIntent.send();
        host.settle();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void secureParkingMessagePlaysTheAlarmOnAnAlarmChannel() throws Exception {
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // A plain STOP alert first: its channel must carry the ordinary sound from
        // getSoundUri(false).
        assertEquals(helper.getSoundUri(false), manager.getNotificationChannel(show(message(5, "ALERTA", "STOP", "{}")).getChannelId()).getSound());
        Notification notification = show(message(6, "SECUREPARKING", "SECUREPARKING", "{}"));
        // host.alarms counts MediaPlayer creations, so the secure-parking alert must create
        // exactly one player.
        assertEquals(1, host.alarms);
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        // A channel's importance and sound are fixed once it exists, so the alarm needs a channel
        // of its own with maximum importance.
        assertEquals(NotificationManager.IMPORTANCE_MAX, channel.getImportance());
        Uri alarm = helper.getSoundUri(true);
        assertEquals(alarm, channel.getSound());
        // The alarm URI's authority is a package and its last segment a numeric resource id;
        // opening that raw resource proves the file exists.
        host.app.getPackageManager().getResourcesForApplication(alarm.getAuthority()).openRawResource(Integer.parseInt(alarm.getLastPathSegment())).close();
    }
}
