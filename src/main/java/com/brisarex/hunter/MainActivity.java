/*
 * Connects a Flutter UI to native Android storage, services and events through the single
 * "MyNativeChannel" method channel. Dart calls arrive in handleMethodCall, which reads and writes
 * the session preferences and the message DAO. Native events travel the other way as method
 * invocations on the same channel: local broadcasts, notification taps and deep links.
 * configureFlutterEngine must run initServices first, because prefs, appDataManager, mensajeDao
 * and flutterEngine stay null until then and every handler uses them. The receivers are paired
 * with lifecycle callbacks: registered in onStart or onResume, and removed in onStop or onDestroy.
 */
package com.brisarex.hunter;

import a6.ActivityHelper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.brisarex.hunter.Utils.AppSession;
import com.brisarex.hunter.Utils.MensajeDao;
import com.brisarex.hunter.Utils.ProcessingWorker;
import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.embedding.android.FlutterActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import c3.AesCipher;
import data.MensajeEntity;
import data.Preferences;

import a3.ParkSecService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import y2.AlertPayload;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class MainActivity extends FlutterActivity {

    /**
     * The Dart side uses this name both to call into handleMethodCall and to receive the NewAlert,
     * setTokenNative, activatePSById, MessageError, ValidateAccount, ResetPassword and StartConfig
     * invocations, so it must match exactly.
     */
    private static final String CHANNEL = "MyNativeChannel";

    /**
     * These five fields are set only in initServices; the DAO, preferences and session wrappers
     * are shared by every channel handler and receiver below.
     */
    public MensajeDao mensajeDao;
    public SharedPreferences hunterPrefs;
    public Preferences prefs;
    public FlutterEngine flutterEngine;
    public AppSession appDataManager;
    /**
     * Refreshed from the session in initServices and again on every getAllAlerts call, so its
     * value is whatever the session held at the last of those calls.
     */
    public String usersKeys = "";
    public Gson gson = new Gson();
    public BroadcastReceiver nativeReceiver;
    public IntentFilter nativeFilter;

    /**
     * Registered in onStart for local "MyData" broadcasts and removed in onStop, so these dialogs
     * show only while the activity is visible. The sender must attach extras, because getExtras()
     * returns null when there are none.
     */
    public BroadcastReceiver alertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String titulo, mensaje;
            AlertDialog.Builder alertDialog;
            titulo = intent.getExtras().getString("titulo");
            mensaje = intent.getExtras().getString("alerta");

            alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle(titulo);
            alertDialog.setMessage(mensaje);
            // A null listener means the button only dismisses the dialog.
            alertDialog.setPositiveButton("Aceptar", null);
            alertDialog.create().show();
        }
    };

    /**
     * Static accessors used by the anonymous receivers and listeners to reach the activity's
     * engine and preferences.
     */
    public static Preferences getPrefs(MainActivity activity) {
        return activity.prefs;
    }

    public static FlutterEngine getFlutterEngine(MainActivity activity) {
        return activity.flutterEngine;
    }

    /**
     * Cancels every notification this app has posted; onResume calls it each time the activity
     * comes to the front.
     */
    public static void cancelNotifications(Context ctx) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Dispatches on the Dart method name, and every branch answers exactly once through result; an
     * unknown name gets notImplemented. call.argument is an unchecked generic cast, so an argument
     * of the wrong Dart type fails at the point of use with a ClassCastException.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "saveDataUser":
                prefs.putString("userHunter", call.argument("usuario"));
                prefs.putString("passHunter", call.argument("clave"));
                prefs.putString("numeroCelular", call.argument("numeroCelular"));
                prefs.putString("idDispositivo", call.argument("idDispositivo"));
                prefs.putString("mac", call.argument("mac"));
                prefs.putString("imei", call.argument("imei"));
                prefs.putString("versionOs", call.argument("versionOs"));
                prefs.putString("modeloDispositivo", call.argument("modeloDispositivo"));
                prefs.putString("ip", call.argument("ip"));
                result.success(null);
                break;
            case "updateCountryActive":
                prefs.putString("pais", call.argument("country"));
                result.success(null);
                break;
            case "encryptAES":
                result.success(AesCipher.encrypt(call.argument("value"), "AES_KEY_16_CHARS"));
                break;
            case "StateBlockSecureParking":
                // Unboxed directly, so Dart must always send setState; a missing value throws on
                // the if.
                Boolean setState = call.argument("setState");
                if (setState) {
                    // setDefaultAlertState returns true on every path, so Dart always receives
                    // true when it writes.
                    result.success(setDefaultAlertState(call.argument("state"), call.argument("IdActivo"), call.argument("time")));
                } else {
                    result.success(appDataManager.getDefaultAlertState(call.argument("IdActivo")));
                }
                break;
            case "blockDefaultAlert":
                prefs.putBoolean("blockDefaultAlert", call.argument("block"));
                result.success(null);
                break;
            case "setParkSec":
                // Both keys receive the same value, which resets the per-driver flag that
                // ActivadorParkSec_Conductor reads and writes separately.
                appDataManager.getPreferences().putBoolean("ParkSec_" + call.argument("IdActivo"), call.argument("value"));
                appDataManager.getPreferences().putBoolean("ActParkSec_Cond_" + call.argument("IdActivo"), call.argument("value"));
                result.success(null);
                break;
            case "ActivadorParkSec_Conductor":
                String nombrePreference = "ActParkSec_Cond_" + call.argument("IdActivo");
                // With setValue false the branch only reads; either way Dart gets the flag's
                // current stored value.
                if ((boolean) call.argument("setValue")){
                    appDataManager.getPreferences().putBoolean(nombrePreference, call.argument("value"));
                }
                result.success(appDataManager.getPreferences().getBoolean(nombrePreference));
                break;
            case "setCountFrecuenciaUso":
                // The value is written and then read back, so Dart receives it exactly as stored.
                appDataManager.getPreferences().putInt("FrecUsoSP_" + call.argument("IdActivo"), call.argument("value"));
                result.success(appDataManager.getPreferences().getInt("FrecUsoSP_" + call.argument("IdActivo")));
                break;
            case "getCountFrecuenciaUso":
                result.success(appDataManager.getPreferences().getInt("FrecUsoSP_" + call.argument("IdActivo")));
                break;
            case "getPreferencesJson":
                result.success(getPreferencesJson());
                break;
            case "getAllAlerts":
                result.success(getAllAlerts());
                break;
            case "deleteAllData":
                // Removes only the stored messages; the preferences stay as they are, unlike
                // signOut.
                mensajeDao.deleteAll();
                result.success(null);
                break;
            case "updateAllAlerts":
                // Clears only the clicked flags and keeps the messages themselves.
                clearClickedMessages();
                result.success(null);
                break;
            case "signOut":
                mensajeDao.deleteAll();
                signOut();
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Starts ParkSecService with a plain startService, then checks the running-services list and
     * falls back to startForegroundService when ParkSecService is not listed.
     */
    public final void startParkService() {
        startService(new Intent(this, ParkSecService.class));

        if (!isServiceRunning()) {
            ContextCompat.startForegroundService(this, new Intent(this, ParkSecService.class));
        }
    }

    /**
     * Builds the filter and receiver but does not register them; onResume does that, so this must
     * run before the first resume, which configureFlutterEngine ensures.
     */
    public final void initNativeReceiver() {
        nativeFilter = new IntentFilter();
        nativeFilter.addAction("pushNotification");
        nativeFilter.addAction("hunter.NATIVETOKEN");
        nativeFilter.addAction("hunter.PS_RECEIVER");

        nativeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {
                    String messageData = intent.getStringExtra("messageJson");
                    // Forwards the raw JSON extra unchanged as NewAlert; if the extra is absent,
                    // Dart receives null.
                    new MethodChannel(getFlutterEngine(MainActivity.this).getDartExecutor().getBinaryMessenger(), CHANNEL)
                            .invokeMethod("NewAlert", messageData);
                }

                if (intent.getAction().equals("hunter.NATIVETOKEN")) {
                    new MethodChannel(getFlutterEngine(MainActivity.this).getDartExecutor().getBinaryMessenger(), CHANNEL)
                            .invokeMethod("setTokenNative", "" + getPrefs(MainActivity.this).getString("FCMPushID"));
                }

                if (intent.getAction().equals("hunter.PS_RECEIVER")) {
                    // Also sent as text, so a broadcast without idActivo arrives in Dart as
                    // "null".
                    String IdActivo = intent.getStringExtra("idActivo");
                    new MethodChannel(getFlutterEngine(MainActivity.this).getDartExecutor().getBinaryMessenger(), CHANNEL)
                            .invokeMethod("activatePSById", "" + IdActivo);
                }
            }
        };
    }

    /**
     * Serializes the current user keys plus every stored message into one JSON document through
     * AlertPayload and Gson. An empty table still yields the payload with an empty message list.
     * The "bugAlert" preference is set to true on the first call and stays true after that.
     */
    public final String getAllAlerts() {
        usersKeys = appDataManager.getUsersKeys();
        List<MensajeEntity> allMessages = mensajeDao.loadAll();
        AlertPayload alertPayload = new AlertPayload(usersKeys, allMessages);
        String response = gson.toJson(alertPayload);
        if (!appDataManager.getPreferences().getBoolean("bugAlert")) {
            appDataManager.getPreferences().putBoolean("bugAlert", true);
        }
        System.out.println("Proceso Invalido Bug Encontrado");
        return response;
    }

    /**
     * Dumps every entry of the "Hunter" shared-preferences file as one JSON object; Gson keeps
     * booleans and numbers as JSON booleans and numbers, and an empty file gives "{}".
     */
    public final String getPreferencesJson() {
        hunterPrefs = getBaseContext().getSharedPreferences("Hunter", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = hunterPrefs.getAll();
        return new Gson().toJson(allEntries);
    }

    /**
     * Order matters: the engine is stored before anything can use it, and prefs and mensajeDao
     * come from the session object created just above.
     */
    public final void initServices(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        this.flutterEngine = flutterEngine;
        appDataManager = new AppSession(getApplicationContext());
        usersKeys = appDataManager.getUsersKeys();
        prefs = appDataManager.getPreferences();
        mensajeDao = appDataManager.getDaoSession().getMensajeDao();
        ActivityHelper.register(this);
    }

    public final boolean isServiceRunning() {
        ActivityManager m = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on the list, and matching is by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : m.getRunningServices(Integer.MAX_VALUE)) {
            if (ParkSecService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Turns an incoming link into a Dart call. The country comes from the first host marker found,
     * and the encrypted "data" parameter is decrypted and parsed as a query string. Its "app"
     * value gates the link, and the "action" parameter picks ValidateAccount or ResetPassword. Any
     * other action does nothing.
     */
    public final void handleDeepLink(Intent intent) {
        try {
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    String urlString = data.toString();
                    URL url = new URL(urlString);
                    Map<String, String> dataDecoded = AppSession.parseDeepLink(url);
                    // Country is taken from the link's host marker
                    String pais = "EC";
                    // First match wins and EC is the default. A link containing "am-pe" yields PE,
                    // while one with none of the four markers keeps EC.
                    if (urlString.contains("am-ec")) {
                        pais = "EC";
                    } else if (urlString.contains("am-pe")) {
                        pais = "PE";
                    } else if (urlString.contains("am-co")) {
                        pais = "CO";
                    } else if (urlString.contains("am-cl")) {
                        pais = "CL";
                    }
                    // A link without a non-empty data parameter is dropped silently.
                    if (dataDecoded.containsKey("data") && dataDecoded.get("data") != null && !dataDecoded.get("data").isEmpty()) {
                        String decrypData = AesCipher.decrypt(dataDecoded.get("data"), "AES_KEY_16_CHARS");
                        Map<String, String> queryData = AppSession.parseQuery(decrypData);
                        // Only links issued for app ids 45 and 32 are accepted
                        if (!queryData.get("app").toString().equals(String.valueOf(45))
                                && !queryData.get("app").toString().equals("32")
                        ) {
                            // Links issued for any other app are reported to Dart instead of being
                            // acted on.
                            new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                                    .invokeMethod("MessageError", "Este enlace no pertenece a la aplicación Acme Rastreo");
                        } else {
                            switch (dataDecoded.get("action")) {
                                case "validate":
                                    // LinkedHashMap keeps insertion order, so the JSON fields come
                                    // out in the order they are put; String.valueOf turns a
                                    // missing query field into "null".
                                    Map<String, String> validateArgs = new LinkedHashMap<>();
                                    validateArgs.put("app", "19");
                                    validateArgs.put("user", String.valueOf(queryData.get("usuario")));
                                    validateArgs.put("key", String.valueOf(queryData.get("key")));
                                    validateArgs.put("pass", String.valueOf(queryData.get("clave")));
                                    validateArgs.put("dateExp", String.valueOf(queryData.get("dateExp")));
                                    validateArgs.put("country", pais);
                                    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                                            .invokeMethod("ValidateAccount", gson.toJson(validateArgs));
                                    break;
                                case "resetpass":
                                    Map<String, String> resetArgs = new LinkedHashMap<>();
                                    resetArgs.put("app", "19");
                                    resetArgs.put("idUsuario", String.valueOf(queryData.get("idUsuario")));
                                    resetArgs.put("country", pais);
                                    resetArgs.put("key", String.valueOf(queryData.get("key")));
                                    resetArgs.put("dateExp", String.valueOf(queryData.get("dateExp")));
                                    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                                            .invokeMethod("ResetPassword", gson.toJson(resetArgs));
                                    break;
                                // Login reuses the ValidateAccount call but sends no key, which
                                // lets Dart tell it apart from the validate action.
                                case "login":
                                    Map<String, String> loginArgs = new LinkedHashMap<>();
                                    loginArgs.put("app", "19");
                                    loginArgs.put("user", String.valueOf(queryData.get("usuario")));
                                    loginArgs.put("pass", String.valueOf(queryData.get("clave")));
                                    loginArgs.put("country", pais);
                                    loginArgs.put("dateExp", String.valueOf(queryData.get("dateExp")));
                                    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                                            .invokeMethod("ValidateAccount", gson.toJson(loginArgs));
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clickNotification holds a serialized MensajeEntity. The matching stored row is marked
     * clicked, and that stored row, not the raw extra, is sent to Dart as NewAlert. If no row
     * matches, nothing is sent.
     */
    public final void handleNotificationClick(Bundle extras) {
        if (extras != null) {
            String clickNotification = extras.getString("clickNotification");
            String configuracion = extras.getString("Configuracion");
            if (clickNotification != null) {
                if (!clickNotification.equals("")) {
                    MensajeEntity mensaje = gson.fromJson(clickNotification, MensajeEntity.class);
                    MensajeEntity arg = markMessageClicked(mensaje.getIdMensaje(), true);
                    if (arg != null) {
                        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                                .invokeMethod("NewAlert", gson.toJson(arg));
                    }
                }
            }
            // Only the presence of Configuracion matters; its value is ignored.
            if (configuracion != null) {
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                        .invokeMethod("StartConfig", "start");
            }
        }
    }

    /**
     * Registering a handler on this channel name replaces any handler set earlier on the same
     * messenger.
     */
    public final void setupMethodChannel(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler((call, result) -> handleMethodCall(call, result));
    }

    /**
     * Stores a small JSON string per asset under "stateDefaultAlert_" plus IdActivo, and state
     * must not be null because it is unboxed.
     */
    public final boolean setDefaultAlertState(Boolean state, String IdActivo, Integer time) {
        if (state) {
            prefs.putString("stateDefaultAlert_" + IdActivo, "{\"state\": true,\"blockTime\": null}");
        } else {

            if (time != null) {
                // Block until now plus the given minutes
                Calendar c = Calendar.getInstance();
                // For example, with now at 1,000,000 ms and time 30, adding 30 minutes gives
                // 2,800,000, stored as the quoted string "2800000".
                c.add(Calendar.MINUTE, time);
                Date dt = c.getTime();
                long date = dt.getTime();
                prefs.putString("stateDefaultAlert_" + IdActivo, "{\"state\": false,\"blockTime\": \"" + date + "\"}");
                return true;
            } else {
                prefs.putString("stateDefaultAlert_" + IdActivo, "{\"state\": false,\"blockTime\": null}");
            }
        }
        return true;
    }

    /**
     * One-shot job that runs ProcessingWorker an hour later; KEEP drops the new request while a
     * job named "WorkManagerMain" is still pending, so repeated engine setups never stack jobs.
     */
    public final void scheduleWorker() {
        OneTimeWorkRequest mywork =
                new OneTimeWorkRequest.Builder(ProcessingWorker.class)
                        .setInitialDelay(1, TimeUnit.HOURS)
                        .build();
        WorkManager.getInstance()
                .enqueueUniqueWork("WorkManagerMain", ExistingWorkPolicy.KEEP, mywork);
    }

    /**
     * The token deletion is asynchronous, so its callbacks run after prefs.clear below.
     * DeleteFCMPushID is therefore written after the clear and survives it: true once the deletion
     * succeeds, and false again once a new token is fetched.
     */
    public final void signOut() {
        prefs.putString("FCMPushID", "SignOut");
        appDataManager.clearSession(getApplicationContext());
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    getPrefs(MainActivity.this).putBoolean("DeleteFCMPushID", true);

                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("MainActivity", "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            getPrefs(MainActivity.this).putBoolean("DeleteFCMPushID", false);
                        }
                    });
                }
            }
        });
        // clear wipes the marker written at the top as well, which is why it is written again
        // right after.
        prefs.clear();
        prefs.putString("FCMPushID", "SignOut");
    }

    /**
     * The calls are ordered: services first, so prefs exists for the flag reset, then the receiver
     * and channel. After that come the worker and ParkSecService.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        initServices(flutterEngine);
        initNativeReceiver();
        prefs.putBoolean("DeleteFCMPushID", false);
        setupMethodChannel(flutterEngine);
        scheduleWorker();
        startParkService();
    }

    /**
     * Called from onResume, onStop and onDestroy, so it may run when the receiver is not
     * registered; any exception is only logged.
     */
    public final void unregisterNativeReceiver() {
        try {
            if (nativeReceiver != null) {
                LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(nativeReceiver);
            }
        } catch (Exception ex) {
            Log.e("MainActivity", "unregisterReceiver ->" + ex.getMessage());
        }
    }

    /**
     * Returns the updated entity, or null when no row has that IdMensaje; the caller sends nothing
     * to Dart in that case.
     */
    public final MensajeEntity markMessageClicked(Long idMensaje, Boolean clicked) {
        MensajeEntity mensaje = mensajeDao.queryBuilder()
                .where(MensajeDao.Properties.IdMensaje.eq(idMensaje))
                .unique();
        if (mensaje != null) {
            mensaje.setClicked(clicked);
            mensajeDao.update(mensaje);
        }
        return mensaje;
    }

    /**
     * Each row is updated one by one; with no clicked rows the loop does not run.
     */
    public final void clearClickedMessages() {
        List<MensajeEntity> mensajesClicked = mensajeDao.queryBuilder()
                .where(MensajeDao.Properties.Clicked.eq(true))
                .list();
        if (mensajesClicked != null) {
            if (mensajesClicked.size() > 0) {
                for (MensajeEntity mensajeEntity : mensajesClicked) {
                    mensajeEntity.setClicked(false);
                    mensajeDao.update(mensajeEntity);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, as the final cleanup.
        unregisterNativeReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Extras from the newly delivered intent are handled at once, before the intent is passed
        // to the Flutter base class.
        handleNotificationClick(intent.getExtras());
        handleDeepLink(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps repeated resumes from registering the same receiver twice.
        unregisterNativeReceiver();
        // From here until onStop, native events reach Dart; broadcasts sent outside that window
        // are not forwarded.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(this.nativeReceiver, this.nativeFilter);

        // Covers a launch from a notification or link, where the data arrives in the starting
        // intent rather than through onNewIntent.
        Intent intent = getIntent();
        handleNotificationClick(intent.getExtras());
        handleDeepLink(intent);
        // Handled once: a later resume finds neither the click nor the link again.
        intent.removeExtra("clickNotification");
        intent.removeExtra("Configuracion");
        intent.setData(null);

        // Every resume clears all of the app's notifications.
        cancelNotifications(getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // This "MyData" action is the only one alertReceiver listens for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MyData");
        LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops forwarding native events to Dart as soon as the activity is no longer visible.
        unregisterNativeReceiver();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);
    }
}
