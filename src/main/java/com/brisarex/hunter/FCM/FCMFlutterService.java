/*
 * Receives push messages and token refreshes, turns each data payload into a stored message, and
 * decides whether the user sees it. onMessageReceived builds a fresh session, syncs server time
 * and fetches the DAO, then hands the parsed payload to handleDataPayload. handleDataPayload
 * acknowledges the alert, skips ids already stored, filters secure-parking and blocked default
 * alerts, and calls showNotification. Secure-parking alerts are checked against the saved user
 * position, per-vehicle switches and the alert's age from secondsSince, which reads the server
 * time saved by the sync.
 */
package com.brisarex.hunter.FCM;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import data.DefaultAlertState;
import data.MensajeEntity;

import com.brisarex.hunter.Utils.AppSession;
import com.brisarex.hunter.Utils.MensajeDao;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.notify.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class FCMFlutterService extends FirebaseMessagingService {


    public LocalBroadcastManager broadcastManager;

    public Gson gson = new Gson();

    /**
     * Assigned on every message in onMessageReceived before handleDataPayload runs;
     * showNotification inserts through it.
     */
    public MensajeDao messageDao;

    public AppSession session;

    @Override
    public void onCreate() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FCMFlutterService", "-- Refreshed token received");
        // sendTokenBroadcast reads session, so it must be non-null before that call.
        if (session == null) session = new AppSession(getApplicationContext());
        session.getPreferences().putString("FCMPushID", token);
        sendTokenBroadcast(token);
    }

    public final void sendTokenBroadcast(String token) {
        String strMsgJson = "null";
        // The extra carries the literal text "null", not the token, so receivers only learn that a
        // refresh happened; registration sends the token that onNewToken saved under FCMPushID
        // just before.
        Intent intent = new Intent("hunter.NATIVETOKEN");
        intent.putExtra("messageJson", strMsgJson);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if(session.hasPreference("numeroCelular")&&
                session.hasPreference("userHunter")&&
                session.hasPreference("passHunter")){
            session.registerDevice(getApplicationContext());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        session = new AppSession(getApplicationContext());
        // Runs first so the server time under TimeWeb is as fresh as possible when secondsSince
        // measures alert age; it blocks this thread until the server answers or fails.
        session.syncDevice(getApplicationContext());
        messageDao = session.getDaoSession().getMensajeDao();
        Log.d("FCMFlutterService", "From: " + remoteMessage.getFrom());
        // Only messages with a non-empty getData() are processed; the rest are just logged. Any failure
        // in parsing or handling is logged and swallowed, so one bad message never stops the
        // service.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCMFlutterService", "Message data payload: " + remoteMessage.getData());

            try {
                // getData() is turned to text and reparsed as JSON; handleDataPayload then expects a
                // nested "data" object inside it.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataPayload(json);
            } catch (Exception e) {
                Log.e("FCMFlutterService", "Exception: " + e.getMessage());
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("FCMFlutterService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Returns whether a SECUREPARKING message should be shown. The entity's Json holds the
     * payload's "message" text, which must contain an "Alerta" object with IdActivo, Latitud,
     * Longitud and FechaHora; a missing field throws and handleDataPayload logs it. Switches and
     * counters are kept per vehicle by appending IdActivo to each preference key.
     */
    public final boolean handleSecureParking(MensajeEntity mensajeEntity){

        JsonObject json = gson.fromJson(mensajeEntity.getJson(), JsonObject.class);
        JsonObject alertaObj = gson.fromJson(json.get("Alerta"), JsonObject.class);
        String idActivo = alertaObj.get("IdActivo").getAsString();
        String KeyBlockParkSec = "ParkSec_"+idActivo;
        String KeyFreqParkSec = "FrecUsoSP_"+idActivo;
        String KeyFreqParkSec_ActParkSec = "ActParkSec_Cond_"+idActivo;


        boolean blockSecPark = session.getPreferences().getBoolean(KeyBlockParkSec);
        // This switch short-circuits every other check: the alert is shown and the usage counter
        // is not touched.
        if(blockSecPark) return true;

        Location ubicacionUsr = new Location("");
        ubicacionUsr.setLatitude(session.getPreferences().getDouble("GeoX"));
        ubicacionUsr.setLongitude(session.getPreferences().getDouble("GeoY"));
        Location ubicacionAlt = new Location("");
        ubicacionAlt.setLatitude(alertaObj.get("Latitud").getAsDouble());
        ubicacionAlt.setLongitude(alertaObj.get("Longitud").getAsDouble());

        // distanceTo gives metres; a user 250 m from the alert passes the 100 m test below, one at
        // 80 m does not.
        double dist = ubicacionUsr.distanceTo(ubicacionAlt);

        String alertDate = alertaObj.get("FechaHora").getAsString();

        String strlocalTime = formatDate(new Date().getTime());
        String strwebTime = formatDate(session.getPreferences().getLong("TimeWeb"));
        int difTimeSeg = secondsSince(alertaObj.get("FechaHora").getAsString());

        // The session helper stores state false when nothing was saved for this vehicle, so a
        // vehicle with no saved state never gets this alert.
        DefaultAlertState defaultAlertState = gson.fromJson(session.getDefaultAlertState(idActivo), DefaultAlertState.class);
        Log.d("FCMFlutterService", "SecureParking " + idActivo + ": distance " + dist + " m, local " + strlocalTime
                + ", web " + strwebTime + ", alert " + alertDate + ", age " + difTimeSeg + " s");

        // Shown only with the driver's activation and the default alert on, the user more than
        // 100 m from the vehicle and an alert at most 300 s old whose date was read.
        boolean showAlert = session.getPreferences().getBoolean(KeyFreqParkSec_ActParkSec)
                && defaultAlertState.state
                && dist > 100
                && difTimeSeg <= 300 && difTimeSeg > -9999;
        if (showAlert) {
            // Counts each shown alert per vehicle, then tells the receiver which vehicle raised
            // it.
            session.getPreferences().putInt(KeyFreqParkSec, session.getPreferences().getInt(KeyFreqParkSec) + 1);
            Intent intent = new Intent("hunter.PS_RECEIVER");
            intent.putExtra("idActivo", idActivo);
            broadcastManager.sendBroadcast(intent);
        }
        return showAlert;
    }

    public final String formatDate(Long milisSeg){
        DateFormat ssdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Date date = new Date(milisSeg);
        return ssdf.format(date);
    }

    /**
     * Age of the alert in whole seconds, taking the larger gap when a server time was saved.
     * Example: alert at 12:00:00, device at 12:03:00, server at 12:04:00 give 180 000 and 240 000
     * ms, so 240 is returned. An unparseable date returns -9999, which handleSecureParking treats
     * as unreadable.
     */
    public final int secondsSince(String alertDateString) {
        try {
            DateFormat ssdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            Date alertDate = ssdf.parse(alertDateString);
            Long localTime = new Date().getTime();
            Long webTime = session.getPreferences().getLong("TimeWeb");
            long difTime = 0;
            // A TimeWeb of zero or less means no sync answer was stored, so only device time
            // counts.
            if (webTime>0){
                difTime = (localTime - alertDate.getTime());
                long difTimeLWB = (webTime - alertDate.getTime());
                if(difTimeLWB > difTime){
                    difTime = difTimeLWB;
                }
            }
            else {
                difTime = (localTime - alertDate.getTime());
            }
            Long difTimeSeg = difTime/1000;

            return difTimeSeg.intValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return -9999;
        }
    }

    /**
     * Expects the whole payload under a "data" object; any missing key aborts with a logged
     * JSONException and nothing is stored.
     */
    public final void handleDataPayload(JSONObject data) {
        try {
            JSONObject json = data.getJSONObject("data");

            // Arguments are positional: the payload's "message" text lands in the entity's Json
            // field, which handleSecureParking parses, and each new message starts with Clicked
            // false.
            MensajeEntity mensajeEntity = new MensajeEntity(new Long(json.getString("id")),
                    json.getString("image"),
                    json.getBoolean("is_background"),
                    json.getString("subtitle"),
                    json.getString("title"),
                    json.getString("message"),
                    json.getString("type"),
                    json.getString("subtype"),
                    json.getString("timestamp"),
                    false);

            // PING messages only report device status; they are neither acknowledged, stored nor
            // shown.
            if (mensajeEntity.getTipo().equals("PING")) {
                session.sendDeviceStatus();
                return;
            }
            // Sent before the duplicate check, so a redelivered id is acknowledged again but shown
            // once.
            session.sendAlertUpdate(mensajeEntity.getIdMensaje().toString());


            if (!session.isMessageStored(mensajeEntity.getIdMensaje(), messageDao)) {
                if (mensajeEntity.getTipo().equals("SECUREPARKING")){

                    boolean showAlert = handleSecureParking(mensajeEntity);
                    if(!showAlert) return;

                }else if (mensajeEntity.getTipo().equals("ALERTA") && mensajeEntity.getSubtipo().equals("DEFAULT")
                            && session.getPreferences().getBoolean("blockDefaultAlert")) {
                    return;
                }

                showNotification(mensajeEntity);
            }
        } catch (JSONException e) {
            Log.e("FCMFlutterService", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("FCMFlutterService", "Exception: " + e.getMessage());
        }
    }

    /**
     * Stores the message first, so later deliveries of the same id are skipped by isMessageStored.
     * isAppInForeground returns false when this app is in the foreground, so that case takes
     * broadcastMessage and the other takes showClickNotification.
     */
    public final void showNotification(MensajeEntity mensajeEntity) {
        NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
        messageDao.insert(mensajeEntity);
        if (!session.isAppInForeground()) {
            notificationUtils.broadcastMessage(mensajeEntity);
        } else {
            notificationUtils.showClickNotification(mensajeEntity);
        }
    }
}
