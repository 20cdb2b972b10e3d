/*
 * Builds the app under Robolectric, answers for the Dart side by assigning
 * BinaryMessenger.dartSide, and drives the app through commands: run parses a text command, while
 * call, push, tap and settle are also used by tests directly. Each step ends in settle, which runs
 * pending main-thread work, starts or stops ParkSecService as requested and records new
 * notifications, alarm plays, dialogs and app logs. One Host lives per test, and close must end
 * it.
 */
package com.brisarex.hunter;

import static org.robolectric.Shadows.shadowOf;

import a3.ParkSecService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import app.notify.NotificationHelper;

import com.brisarex.hunter.FCM.FCMFlutterService;
import com.brisarex.hunter.Utils.MensajeDao;
import com.brisarex.hunter.Utils.ProcessingWorker;
import com.google.firebase.messaging.RemoteMessage;

import data.MensajeEntity;
import data.Preferences;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import trackingserver.TrackingServer;

/**
 * Plays the hosts' part for the app under Robolectric: Android (lifecycle, services, taps,
 * location, process state), the Dart side of "MyNativeChannel" and the push service. It prints
 * what the app shows and what the native side sends to the Dart side.
 */
public class Host {

    /**
     * settle echoes only log lines with these tags, though logsSeen moves past all of them.
     */
    static final Set<String> APP_TAGS = Set.of("AppSession", "FCMFlutterService", "FCMToken", "ParkSecService", "PWLOG", "MainActivity");

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the method name, a space and the arguments, in call order; tests match on
     * these strings.
     */
    public final List<String> dart = new ArrayList<>();
    /**
     * Every notification settle has seen, oldest first; it is never cleared, so tests compare
     * sizes.
     */
    public final List<Notification> shown = new ArrayList<>();
    public final PrintStream out;
    public ActivityController<MainActivity> controller;
    public FCMFlutterService push;
    /**
     * Non-null only between settle seeing a start request for ParkSecService and seeing its stop.
     */
    public ParkSecService parkSec;
    /**
     * Incremented by the MediaPlayer create listener; settle prints one line for each increase.
     */
    public int alarms;
    /**
     * True from the background command until a tap on the body or foreground brings the activity
     * back; close then skips pausing an activity already stopped.
     */
    public boolean inBackground;
    /**
     * null when hunter.serverUrl was already set, or after a test stopped the server.
     */
    public TrackingServer server;
    public final Preferences prefs = new Preferences(app);
    /**
     * Field initialisers run before the constructor body, so the Application's onCreate must
     * already have opened db.
     */
    public final MensajeDao dao = ((DaoMasterOrm) app).createDaoSession().getMensajeDao();
    AlertDialog lastDialog;
    /**
     * Cursors into the alarm count and ShadowLog's list, so settle reports each item once.
     */
    int alarmsHeard;
    int logsSeen;

    public Host(PrintStream out) throws IOException {
        this.out = out;
        // An outside URL already in the property is kept; otherwise a local server starts and its
        // URL is published for ApiBuilder to read.
        if (System.getProperty("hunter.serverUrl") == null) {
            server = new TrackingServer(out);
            System.setProperty("hunter.serverUrl", server.url());
            out.println("tracking server (stand-in) at " + server.url());
        }
        // Every call from the native side to the Dart side lands here, is recorded and echoed.
        BinaryMessenger.dartSide = (channel, method, arguments) -> {
            dart.add(method + " " + arguments);
            out.println("dart <- " + method + " " + arguments);
        };
        Uri alarmUri = new NotificationHelper(app).getSoundUri(true);
        // Robolectric's MediaPlayer needs media info for a data source before it can play it: 200
        // ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarmUri), new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarms++);
        // The push service is created once per Host and its callbacks are called directly.
        push = Robolectric.buildService(FCMFlutterService.class).create().get();
        // The process reports foreground importance before MainActivity starts, as for a launcher
        // start.
        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        launch(new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN));
    }

    /** The process ends: the next test's Application initialises WorkManager afresh. */
    public void close() {
        (inBackground ? controller : controller.pause().stop()).destroy();
        if (server != null) {
            server.stop();
        }
        // Clearing the property lets the next Host start a server of its own.
        System.clearProperty("hunter.serverUrl");
        ((DaoMasterOrm) app).db.close();
        endProcess();
    }

    public static void endProcess() {
        // Dropping the WorkManager instance lets WorkManager.initialize in the next Application
        // run without finding one already set.
        WorkManagerImpl.setDelegate(null);
    }

    /** Android starts MainActivity in a new task, as from the launcher or a tapped notification. */
    void launch(Intent intent) {
        if (controller != null) {
            // One activity at a time: the old one goes through pause, stop and destroy first.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // A permission request made during setup is answered by granting everything it asked for,
        // and the grant is printed as a dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            out.println("dialog: permission request " + Arrays.toString(request.requestedPermissions) + " -> allowed");
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        settle();
    }

    public void run(String line) throws Exception {
        // Splits off the command word, e.g. "gps -0.18 -78.47" gives "gps" and "-0.18 -78.47".
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "call":
                // "call signOut" passes null arguments; "call setParkSec {...}" passes the parsed
                // map.
                String[] call = rest.split("\\s+", 2);
                out.println("reply: " + call(call[0], call.length > 1 ? map(call[1]) : null));
                break;
            case "push":
                push(rest);
                break;
            case "token":
                inWorker(() -> push.onNewToken(rest));
                break;
            case "link":
                // The deep link reaches the running activity through onNewIntent.
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "tap":
                // No number taps the notification body, passed as -1; a number taps that option.
                tap(rest.isEmpty() ? -1 : Integer.parseInt(rest));
                break;
            case "broadcast":
                String[] broadcast = rest.split("\\s+", 2);
                Intent intent = new Intent(broadcast[0]);
                if (broadcast.length > 1) {
                    // All extras become strings, whatever the JSON value's type.
                    map(broadcast[1]).forEach((key, value) -> intent.putExtra(key, String.valueOf(value)));
                }
                LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                break;
            case "gps":
                String[] fix = rest.split("\\s+");
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(fix[0]));
                location.setLongitude(Double.parseDouble(fix[1]));
                location.setTime(System.currentTimeMillis());
                // Robolectric's LocationManager passes the simulated fix to every registered
                // listener, ParkSecService included when it runs.
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                break;
            case "background":
                // Cached importance marks the process as background; the activity is paused and
                // stopped but kept for a later restart.
                setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
                controller.pause().stop();
                inBackground = true;
                break;
            case "foreground":
                toForeground();
                break;
            case "hour":
                // Runs the hourly worker body on a thread of its own, outside WorkManager's
                // scheduling, with a fresh id and empty input.
                inWorker(() -> new ProcessingWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                        new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null, null)).doWork());
                break;
            default:
                out.println("commands: call <method> [json], push <json>, token <text>, link <url>, tap [n], "
                        + "broadcast <action> [json], gps <lat> <lon>, background, foreground, hour");
        }
        // Every command ends by settling, so its effects are printed before the next one.
        settle();
    }

    /** The Dart side calls a method on "MyNativeChannel"; returns the reply as text. */
    public String call(String method, Map<String, Object> arguments) {
        // A one-element array lets the callback set the reply; it stays "no reply" if no callback
        // has run when settle returns.
        String[] reply = {"no reply"};
        BinaryMessenger messenger = MainActivity.getFlutterEngine(controller.get()).getDartExecutor().getBinaryMessenger();
        messenger.call("MyNativeChannel", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = String.valueOf(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        // Replies posted to the main looper arrive during this settle.
        settle();
        return reply[0];
    }

    /** The push service delivers a data message whose "data" entry is the given JSON text. */
    public void push(String json) throws InterruptedException {
        // Called on a worker thread, as the push service calls it, not on the main thread.
        inWorker(() -> push.onMessageReceived(new RemoteMessage("push-service", Map.of("data", json))));
        // inWorker has waited for the thread, so this settle sees what it posted to the main
        // looper.
        settle();
    }

    /** The user taps the newest notification shown, or its option n. */
    public void tap(int option) throws Exception {
        Notification notification = shown.get(shown.size() - 1);
        if (option < 0) {
            // A tap opens the last saved intent, the top of any back stack the content intent
            // carries.
            Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
            setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            inBackground = false;
            // launch replaces the activity, as Android does when a notification starts a new task.
            launch(intents[intents.length - 1]);
            return;
        }
        // Without actions, or with an index out of range, only a note is printed.
        if (notification.actions == null || option >= notification.actions.length) {
            out.println("the notification has no option " + option);
            return;
        }
        notification.actions[option].actionIntent.send();
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // If the option started MainActivity, the stopped activity is resumed instead of
        // relaunched.
        if (started != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
            out.println("android: MainActivity brought to the front");
            toForeground();
        }
    }

    void toForeground() {
        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Only a stopped activity is restarted; otherwise only the process importance changes.
        if (inBackground) {
            controller.restart().resume();
            inBackground = false;
        }
    }

    /** Runs a step on a thread of its own, as the push service and WorkManager do, and waits for it up to a minute. */
    void inWorker(Runnable step) throws InterruptedException {
        Thread thread = new Thread(step);
        thread.start();
        // After a minute the test goes on even if the step still runs; the thread is not
        // interrupted.
        thread.join(60_000);
    }

    void setProcess(int importance) {
        // A single process entry named after the package with pid 1; replacing the list is how
        // Robolectric reports the importance to ActivityManager.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    /** Lets the main thread run, starts and stops the services asked for, and prints what the app shows. */
    public void settle() {
        // Runs everything queued on the main looper, including posts from worker threads.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric only records start requests, so ParkSecService is built here; a start
            // while it runs is ignored, as Android would not create a second instance.
            if (intent.getComponent().getClassName().equals(ParkSecService.class.getName()) && parkSec == null) {
                // startCommand(0, 1) means no flags and start id 1.
                parkSec = Robolectric.buildService(ParkSecService.class, intent).create().startCommand(0, 1).get();
                out.println("android: ParkSecService started");
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(ParkSecService.class.getName()) && parkSec != null) {
                // onDestroy is called directly, which removes its location updates.
                parkSec.onDestroy();
                parkSec = null;
                out.println("android: ParkSecService stopped");
            }
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The manager's whole list is scanned each time; only notifications not yet recorded
            // are added and printed.
            if (!shown.contains(notification)) {
                shown.add(notification);
                StringBuilder options = new StringBuilder();
                for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                    // Options print as " options: 0=A, 1=B" after the text.
                    options.append(i == 0 ? " options: " : ", ").append(i).append("=").append(notification.actions[i].title);
                }
                out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (notification.extras.containsKey(Notification.EXTRA_PICTURE) ? " [picture]" : "") + options);
            }
        }
        for (; alarmsHeard < alarms; alarmsHeard++) {
            out.println("sound: alarm playing");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the newest dialog is checked, so of two dialogs between settles only the last is
        // printed.
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (APP_TAGS.contains(item.tag)) {
                out.println("log " + item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
    }

    /** A message as the push service's data carries it, not yet stored. */
    public static MensajeEntity message(long id, String tipo, String subtipo, String json) {
        // Id 1 gives title "Alerta 1" and subtitle "Texto 1"; image is the text "null", background
        // and clicked false.
        return new MensajeEntity(id, "null", false, "Texto " + id, "Alerta " + id, json, tipo, subtipo, "2026-12-15 10:00:00", false);
    }

    /** A JSON object's entries as the Dart side's codec hands them over. */
    public static Map<String, Object> map(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // JSON null becomes Java null rather than JSONObject.NULL; nested objects and arrays
            // stay JSONObject and JSONArray values.
            map.put(key, object.isNull(key) ? null : object.get(key));
        }
        return map;
    }
}
