/*
 * Turns a pushed MensajeEntity message into a posted system notification. showClickNotification
 * wraps the message as JSON in an intent for MainActivity, and showWithImage drops messages with
 * an empty subtitle and downloads an image when a URL is present. postNotification then picks a
 * large icon from the type and subtype, creates a channel, chooses a picture or text style, and
 * adds one button per option for ACCION messages. It posts under the message id. For SECUREPARKING
 * messages it also plays an alarm at full media volume and restores the earlier volume when
 * playback ends. broadcastMessage separately hands the message JSON to in-process listeners.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.brisarex.hunter.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.MensajeEntity;

import y2.AlertTypes;
import y2.Colors;
import y2.NotificationCodes;
import y2.SoundResources;
import y2.StringResources;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

public class NotificationHelper {
    /**
     * context supplies package name, resources and system services for every step; gson serializes
     * messages into intent extras.
     */
    public Context context;
    public Gson gson;

    public NotificationHelper(Context context) {
        this.gson = new Gson();
        this.context = context;
    }

    /**
     * The same constant serves as the notification's small icon and as the icon of every action
     * button.
     */
    public static int getSmallIcon(){
        return AlertTypes.smallIcon;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds. A
     * new formatter is made on each call, so calls share no parser state.
     */
    public static long parseTimestamp(String date) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A string that fails to parse yields 0, which postNotification passes straight to setWhen
        // as the notification time.
        return 0L;

    }

    /**
     * Blocks the calling thread while it connects and reads. It returns null when an IOException
     * occurs or when BitmapFactory cannot decode the stream, and postNotification then falls back
     * to the text style.
     */
    public final Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL realUrl = new URL(url);
            HttpURLConnection connection =
                    (HttpURLConnection) realUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Returns a drawable resource id that postNotification decodes as the large icon. A null type
     * or code gives the default icon. For type INFORMATIVA only PICOPLACA maps to its own icon, so
     * INFORMATIVA with SPEEDING stays default, while any other type with SPEEDING gets
     * AlertTypes.speeding.
     */
    public final int getNotificationType(String type, String code){
        int notificationType = NotificationCodes.defaultIcon;

        if (type == null || code == null){
            return notificationType;
        }

        if (type.equals("INFORMATIVA")){
            switch (code) {
                case "PICOPLACA":
                    notificationType = AlertTypes.picoPlaca;
                    break;
            }
        } else if (code == ""){
            notificationType = NotificationCodes.defaultIcon;
        } else {
            switch (code) {
                case "PICOPLACA":
                    notificationType = AlertTypes.picoPlaca;
                    break;
                case "LOSTGPS":
                    notificationType = AlertTypes.lostGps;
                    break;
                case "IGNITIONON":
                    notificationType = AlertTypes.ignitionOn;
                    break;
                case "IGNITIONOFF":
                    notificationType = AlertTypes.ignitionOff;
                    break;
                case "SPEEDING":
                    notificationType = AlertTypes.speeding;
                    break;
                case "STOP":
                    notificationType = AlertTypes.stop;
                    break;
                case "LOCKCAR":
                    notificationType = AlertTypes.lockCar;
                    break;
                case "BATTERY":
                    notificationType = AlertTypes.battery;
                    break;
                case "BATTERYINLOW":
                    notificationType = AlertTypes.batteryInLow;
                    break;
                case "UNLOCKCAR":
                    notificationType = AlertTypes.unlockCar;
                    break;
                case "TOW":
                    notificationType = AlertTypes.tow;
                    break;
                case "PANIC":
                    notificationType = AlertTypes.panic;
                    break;
                case "SECUREPARKING":
                    notificationType = AlertTypes.secureParking;
                    break;
                case "BATTERYCONNECT":
                    notificationType = AlertTypes.batteryConnect;
                    break;
                case "BATTERYDISCONNECT":
                    notificationType = AlertTypes.batteryDisconnect;
                    break;
                case "CARHOOD":
                    notificationType = AlertTypes.carHood;
                    break;
                case "IMPACT":
                    notificationType = AlertTypes.impact;
                    break;
                case "BATTERYINFULL":
                    notificationType = AlertTypes.batteryInFull;
                    break;
                case "REPORTPOINT":
                    notificationType = AlertTypes.reportPoint;
                    break;
                case "MANTENIMIENTO":
                    notificationType = AlertTypes.mantenimiento;
                    break;
                // Any code not listed falls back to the default icon rather than failing.
                default:
                    notificationType = NotificationCodes.defaultIcon;
                    break;
            }
        }

        return notificationType;
    }

    /**
     * Builds an android.resource URI from the package name and a raw resource id; true selects the
     * alarm sound, false the ordinary notification sound.
     */
    public final Uri getSoundUri(Boolean secureParking) {

        Uri soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/"
                + (secureParking ? SoundResources.alarm : SoundResources.notification));

        return soundUri;
    }

    /**
     * A null or empty subtitle means nothing is posted at all, even when an image URL is present.
     */
    public final void showWithImage(MensajeEntity message, Intent intent) {
        String url = message.getImage();
        if (TextUtils.isEmpty(message.getSubtitle())) { // empty
            return;
        }
        Bitmap bitmap = null;
        // The literal text "null" is treated like a missing URL, as well as null and the empty
        // string.
        if (url != null && !url.equals("null") && !url.equals("")) { // push message contains an image URL
            bitmap = this.downloadBitmap(url);
        }
        postNotification(bitmap, message, intent);

    }

    /**
     * The message travels as JSON under the extra "messageJson" on action "pushNotification".
     * LocalBroadcastManager delivers it only to receivers registered with it inside this process.
     */
    public void broadcastMessage(MensajeEntity message) {
        Intent intent = new Intent("pushNotification");
        intent.putExtra("messageJson", this.gson.toJson(message));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
    /**
     * Flags 0 change the music stream volume without showing the system volume UI.
     */
    public final void setVolume(int originalVolume, AudioManager audioManager){
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume, 0);
    }
    /**
     * Saves the music stream volume, raises it to the maximum and plays the alarm sound. The
     * completion listener puts the saved volume back and releases the player, so the volume
     * returns only once playback finishes.
     */
    public final void playAlarmSound(){
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        Uri uri = getSoundUri(true);
        MediaPlayer mp = MediaPlayer.create(this.context.getApplicationContext(), uri);
        mp.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setVolume(originalVolume, audioManager);
                        mp.release();
                    }
                }
        );
        mp.start();
    }

    /**
     * The steps run in order: pick the icon, build the content intent, create the channel, choose
     * the style, set common fields, add action buttons, post, then play the alarm.
     */
    public final void postNotification(Bitmap bitmap, MensajeEntity message, Intent resultIntent) {
        int type = getNotificationType(message.getTipo(), message.getSubtipo());

        // secureParking is decided by the message type, while the icon lookup above receives the
        // subtype as its code.
        Boolean secureParking = message.getTipo().equals("SECUREPARKING");

        // Opening the notification rebuilds the target activity's declared parent stack, so Back
        // walks through the parents. The message id is the request code, so each message's
        // notification keeps its own extras.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // FLAG_UPDATE_CURRENT makes a later message with the same id replace the extras of the
        // pending intent already held for that id.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                message.getIdMensaje().intValue(),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        final NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ordinary and secure-parking messages share the base id from the string resource; the
        // suffix puts secure parking on a second channel.
        String channelId = context.getString(StringResources.channelId) + (secureParking ? "_secureparking" : "");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, channelId);

        // Secure parking gets the highest importance so the alert can interrupt; everything else
        // uses the default.
        int channelImportance = (secureParking ? NotificationManager.IMPORTANCE_MAX : NotificationManager.IMPORTANCE_DEFAULT);

        // Requires API 26. Android keeps the importance and sound a channel id was first created
        // with, so secure-parking alarms have a channel id of their own.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "ACME", channelImportance);

        // Marks the channel sound as a notification sonification, which decides the audio stream
        // and the volume rules the system applies to it.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        notificationChannel.setSound(getSoundUri(secureParking), audioAttributes);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationManager.createNotificationChannel(notificationChannel);

        // With an image, the expanded view shows the picture. The summary is the subtitle for
        // MULTIMEDIA messages and the raw json field for others, with HTML tags removed through
        // fromHtml and toString.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(message.getTitle());

            final String body = Html.fromHtml(
                    (message.getTipo().equals("MULTIMEDIA") ? message.getSubtitle() : message.getJson())
            ).toString();

            bigPictureStyle.setSummaryText(body);
            bigPictureStyle.bigPicture(bitmap);
            mBuilder.setStyle(bigPictureStyle);
        } else {
            // Without an image, the subtitle is the expanded text and the title is shown in bold
            // through an HTML b tag.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message.getSubtitle());
            Spanned label = Html.fromHtml("<b>" + message.getTitle() + "</b>");
            bigTextStyle.setBigContentTitle(label);
            mBuilder.setStyle(bigTextStyle);
        }

        // Priority mirrors the channel importance chosen above.
        int notificationPriority = (secureParking ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT);

        // The large icon is decoded from the resource id picked by getNotificationType. A
        // timestamp that failed to parse makes setWhen receive 0.
        mBuilder.setAutoCancel(true)
                .setContentTitle(message.getTitle())
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(this.context, Colors.notification))
                .setSound(getSoundUri(secureParking))
                .setPriority(notificationPriority)
                .setWhen(parseTimestamp(message.getTimestamp()))
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), type)).setContentText(message.getTitle());

        // For ACCION messages, the json field must hold Multimedia.Opciones, an array whose
        // entries each carry an "opcion" label. With two entries, the buttons use actions
        // OPCION0_ACTION and OPCION1_ACTION, and each tap reaches NotificationActionReceiver,
        // which opens MainActivity. A JSONException ends the loop, keeping any buttons already
        // added.
        if (message.getSubtipo().equals("ACCION")) {
            String body = message.getJson();

            Intent actionIntent = new Intent(this.context, NotificationActionReceiver.class);

            try {
                JSONObject jsonBody = new JSONObject(body);
                JSONObject multimedia = jsonBody.getJSONObject("Multimedia");

                JSONArray options = multimedia.getJSONArray("Opciones");
                // Se agrega una acción por cada opción
                for (int i = 0; i < options.length(); i++) {
                    actionIntent.setAction("OPCION" + i + "_ACTION");
                    PendingIntent pendingActionIntent = PendingIntent.getBroadcast(this.context, 0, actionIntent, PendingIntent.FLAG_MUTABLE);
                    JSONObject aux = options.getJSONObject(i);
                    String opcion = aux.getString("opcion");

                    mBuilder.addAction(AlertTypes.smallIcon, opcion, pendingActionIntent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mBuilder.setContentIntent(pendingIntent);
        // Posting with the message id replaces any notification already shown under the same id.
        notificationManager.notify(message.getIdMensaje().intValue(), mBuilder.build());
        // The alarm starts after the notification is posted, so it plays even though the channel
        // has its own sound.
        if (message.getTipo().equals("SECUREPARKING")){
            this.playAlarmSound();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK makes tapping the notification start MainActivity in a
     * fresh task, carrying the message JSON under "clickNotification".
     */
    public void showClickNotification(MensajeEntity message) {
        Intent resultIntent = new Intent(this.context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("clickNotification", this.gson.toJson(message));
        showWithImage(message, resultIntent);
    }

}
