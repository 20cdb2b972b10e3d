/*
 * Gives one context access to stored preferences and the message database, and wraps the server
 * calls the rest of the app makes. Each call builds an ApiService, fills a form map from saved
 * values and hands it to execute, which runs it synchronously and returns the body or null.
 * syncDevice stores the server time that alert-age checks read, getDefaultAlertState keeps a
 * per-vehicle JSON state in preferences, and refreshFcmToken fetches a push token asynchronously
 * into the same preferences. Static helpers parse deep links and query strings and format device
 * names.
 */
package com.brisarex.hunter.Utils;

import a3.ParkSecService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import api.ApiBuilder;
import api.ApiService;

import androidx.work.WorkManager;

import com.brisarex.hunter.DaoMasterOrm;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import data.DaoSession;
import data.DefaultAlertState;
import data.MensajeEntity;
import data.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AppSession {

    /**
     * The constructor's context; sendAlertUpdate, sendDeviceStatus and isAppInForeground use it,
     * while registerDevice and syncDevice take their own.
     */
    public Context context;

    public Preferences preferences;

    public DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * The signed-in user, whom the stored alerts belong to.
     */
    public String getUsersKeys() {
        return preferences.getString("userHunter");
    }

    /**
     * Stops what runs for the signed-in user: the hourly re-registration and secure parking.
     */
    public void clearSession(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("WorkManagerMain");
        context.stopService(new Intent(context, ParkSecService.class));
    }

    /**
     * Uppercases the first letter at the start or after whitespace and leaves every other
     * character as is. A non-letter does not reset the flag, so "1st gen" becomes "1St Gen". Null
     * or empty input is returned unchanged.
     */
    public static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) return s;

        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    public AppSession(Context context) {
        preferences = new Preferences(context);
        // The context must be the application object implementing DaoMasterOrm or this cast
        // throws, which is why callers pass getApplicationContext().
        daoSession = ((DaoMasterOrm) context).createDaoSession();
        this.context = context;
    }

    /**
     * With a query string, each "key=value" pair is URL-decoded into an insertion-ordered map, and
     * a pair without "=" makes substring throw. Without one, the text after either of two path
     * markers is split on "/": ".../deeplink/open/42" gives action "open" and data "42". Fewer
     * than two segments leave the map empty.
     */
    public static Map parseDeepLink(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if(query != null) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        } else {
            String[] data = new String[]{};
            if (url.toString().contains("/deeplink/")) {
                data = url.toString().split("/deeplink/");
            } else if (url.toString().contains("/NIMBUSTECH/")) {
                data = url.toString().split("/NIMBUSTECH/");
            }

            if (data.length > 1) {
                String[] action = data[1].split("/");
                if (action.length > 1) {
                    query_pairs.put("action", action[0]);
                    query_pairs.put("data", action[1]);
                }
            }
        }
        return query_pairs;
    }
    /**
     * Same decoding as the query branch of parseDeepLink, applied to a bare query string; a null
     * query throws at split.
     */
    public static  Map parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * Sends the saved credentials, push token, device details and last position. Its callers in
     * FCMFlutterService and ProcessingWorker first check that the phone number, user and password
     * are all saved.
     */
    public void registerDevice(Context context) {
        ApiService apiService = ApiBuilder.create(context).build(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("usuario", preferences.getString("userHunter"));
        params.put("clave", preferences.getString("passHunter"));
        params.put("app", "19");
        params.put("idDispositivo", preferences.getString("idDispositivo"));
        params.put("version", "2.0.0.5");
        params.put("plataforma", "ANDROID");
        params.put("pushID", getPreferences().getString("FCMPushID"));
        params.put("versionOs", preferences.getString("versionOs"));
        params.put("modeloDispositivo", preferences.getString("modeloDispositivo") + "(N)");
        params.put("numeroCelular", preferences.getString("numeroCelular"));
        params.put("mac", preferences.getString("mac"));
        params.put("imei", preferences.getString("imei"));
        params.put("geoX", preferences.getDouble("GeoX") + "");
        params.put("geoY", preferences.getDouble("GeoY") + "");
        params.put("ip", preferences.getString("ip"));

        execute("registerDevice", apiService.registerDevice(params));
    }

    /**
     * Acknowledges one alert id to the server with user, device and position; handleDataPayload
     * calls it for every non-PING message, duplicates included.
     */
    public void sendAlertUpdate(String idAlert) {
        ApiService apiService = ApiBuilder.create(context).build(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("idAlert", idAlert);
        params.put("min", preferences.getString("numeroCelular"));
        params.put("app", "19");
        params.put("usuario", preferences.getString("userHunter"));
        params.put("idDispositivo", preferences.getString("idDispositivo"));
        params.put("mac", preferences.getString("mac"));
        params.put("imei", preferences.getString("imei"));
        params.put("geoX", preferences.getDouble("GeoX") + "");
        params.put("geoY", preferences.getString("GeoY") + "");
        params.put("ip", preferences.getString("ip"));

        execute("sendAlertUpdate", apiService.sendAlertUpdate(params));
    }

    /**
     * Answer to a PING push: mostly the registerDevice fields, except OS version and model are
     * read live from Build instead of preferences.
     */
    public void sendDeviceStatus() {
        ApiService apiService = ApiBuilder.create(context).build(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("usuario", preferences.getString("userHunter"));
        params.put("clave", preferences.getString("passHunter"));
        params.put("app", "19");
        params.put("idDispositivo", preferences.getString("idDispositivo"));
        params.put("version", "2.0.0.5");
        params.put("plataforma", "ANDROID");
        params.put("pushID", preferences.getString("FCMPushID") + "");
        params.put("versionOs", getOsVersion() + "");
        params.put("modeloDispositivo", getDeviceModel() + "");
        params.put("numeroCelular", preferences.getString("numeroCelular"));
        params.put("geoX", preferences.getString("GeoX"));
        params.put("geoY", preferences.getString("GeoY"));
        params.put("mac", preferences.getString("mac"));
        params.put("imei", preferences.getString("imei"));
        params.put("ip", preferences.getString("ip"));

        execute("sendDeviceStatus", apiService.sendDeviceStatus(params));
    }

    /**
     * Sends an empty form; on a successful answer its "time" field is saved as TimeWeb, which
     * secondsSince compares alert dates against. A failed call leaves the previous TimeWeb in
     * place.
     */
    public void syncDevice(Context context) {
        ApiService apiService = ApiBuilder.create(context).build(ApiService.class);

        Map<String, String> params = new HashMap<>();

        JsonObject answer = execute("syncDevice", apiService.syncDevice(params));
        if (answer != null) {
            preferences.putLong("TimeWeb", answer.get("time").getAsLong());
        }
    }

    /**
     * Runs a server call on the caller's thread and logs its answer. A failed call (server down,
     * an error status) is logged, not thrown, and gives null.
     */
    public JsonObject execute(String name, Call<JsonObject> call) {
        try {
            // Blocks the calling thread until the server answers; on the main thread Android
            // rejects the network access, which lands in the catch and gives null.
            Response<JsonObject> response = call.execute();
            Log.d("AppSession", name + " -> " + response.code() + " " + response.body());
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            Log.e("AppSession", name + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the stored JSON state for one vehicle, creating it when absent. An empty stored
     * value is replaced by state false with no blockTime, so a vehicle starts with default alerts
     * off. A blockTime is compared as epoch milliseconds, so any value at or below the current
     * clock counts as past.
     */
    public String getDefaultAlertState(String idActivo){
        if(!getPreferences().getString("stateDefaultAlert_"+ idActivo).equals("")){
            Gson gson = new Gson();
            DefaultAlertState defaultAlertState = gson.fromJson(getPreferences().getString("stateDefaultAlert_"+ idActivo), DefaultAlertState.class);
            // A block that has run out turns the alert back on.
            if (!defaultAlertState.state && defaultAlertState.blockTime != null
                    && Long.parseLong(defaultAlertState.blockTime) <= System.currentTimeMillis()) {
                getPreferences().putString("stateDefaultAlert_"+ idActivo, "{\"state\": true,\"blockTime\": null}");
            }
            return getPreferences().getString("stateDefaultAlert_"+ idActivo);
        }
        getPreferences().putString("stateDefaultAlert_"+ idActivo, "{\"state\": false,\"blockTime\": null}");
        return getPreferences().getString("stateDefaultAlert_"+ idActivo);
    }



    /**
     * Returns the token saved right now; a fetch it starts finishes later on a callback, so the
     * first call on a fresh install returns the empty value and a later call sees the new token. A
     * fetch starts only when nothing is saved, or when the value is the sign-out marker and
     * DeleteFCMPushID is set.
     */
    public String refreshFcmToken() {
        if (preferences.getString("FCMPushID").equals("")) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed fetch leaves the saved value and the DeleteFCMPushID flag
                    // untouched, so the next call tries again.
                    if (!task.isSuccessful()) {
                        Log.w("FCMToken", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    getPreferencesOf(AppSession.this).putString("FCMPushID",token);

                }
            });
        }else if (preferences.getString("FCMPushID").equals("SignOut") &&
                preferences.getBoolean("DeleteFCMPushID")) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("FCMToken", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    getPreferencesOf(AppSession.this).putBoolean("DeleteFCMPushID",false);
                    // Get new FCM registration token
                    String token = task.getResult();
                    getPreferencesOf(AppSession.this).putString("FCMPushID",token);
                }
            });
        }
        return preferences.getString("FCMPushID");
    }

    /**
     * Picks the server base address from the saved country code: "cl", "pe" and "co" have their
     * own, while "ec" and any other code, empty included, use the default. It reads preferences
     * from the given context, not from this session.
     */
    public String getServerUrl(Context context) {
        Preferences preferences = new Preferences(context);
        String targetUrl = "https://srv.tracking.example/";
        switch (preferences.getString("pais")) {
            case "cl":
                targetUrl = "https://srv-cl.tracking.example/";
                break;
            case "pe":
                targetUrl = "https://srv-pe.tracking.example/";
                break;
            case "co":
                targetUrl = "https://srv-co.tracking.example/";
                break;
            case "ec":
            default:
                break;
        }
        return targetUrl;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * When the model already starts with the manufacturer only the model is used, so the name is
     * not doubled: maker "maker" with model "maker m1" gives "Maker M1", while model "M1" gives
     * "Maker M1".
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    // Returns false when a foreground process contains this app's package, true otherwise
    public boolean isAppInForeground() {
        boolean isForeground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] res = info.pkgList;
                for (String pkg : res) {
                    if (pkg.equals(context.getPackageName())) {
                        isForeground = false;
                    }
                }
            }
        }
        return isForeground;
    }

    /**
     * A key counts as present only when its value is non-null and non-empty.
     */
    public boolean hasPreference(String key) {
        return preferences.getString(key) != null && !preferences.getString(key).equals("");
    }

    /**
     * Looks up by primary key, so the list holds at most one entity; a null result counts as not
     * stored.
     */
    public boolean isMessageStored(Long idMensaje, MensajeDao messageDao) {
        List<MensajeEntity> result = messageDao.queryBuilder().where(MensajeDao.Properties.IdMensaje.eq(idMensaje)).list();
        return result != null && result.size() > 0;
    }

    /**
     * Static accessor the token listeners use to reach this session's preferences.
     */
    public static Preferences getPreferencesOf(AppSession appSession){
        return appSession.preferences;
    }
}
