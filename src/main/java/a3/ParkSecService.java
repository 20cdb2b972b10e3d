/*
 * Listens to every location provider from a foreground service. onCreate creates the notification
 * channel and goes foreground before subscribing this object to each provider; every fix then
 * overwrites the stored pair until onDestroy unsubscribes.
 */
package a3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import data.Preferences;

import y2.AlertTypes;
import y2.StringResources;

/**
 * Secure parking: runs in the foreground and keeps the user's last location in Preferences,
 * latitude as "GeoX" and longitude as "GeoY".
 */
public class ParkSecService extends Service implements LocationListener {

    public LocationManager locationManager;

    public Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
        // A suffix on the channel_id value keeps this channel's settings apart from any channel
        // that uses the bare value.
        String channelId = getString(StringResources.channelId) + "_parksec";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, "ACME", NotificationManager.IMPORTANCE_DEFAULT));
        startForeground(1, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(AlertTypes.smallIcon)
                .setContentTitle("Parqueo seguro")
                .build());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getAllProviders()) {
                // Zero minimum time and zero minimum distance ask for every fix each provider
                // produces.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (SecurityException e) {
            // Without location permission the first request throws, the later providers are
            // skipped and the service stays in the foreground storing nothing.
            Log.w("ParkSecService", "Location permission missing: " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        preferences.putDouble("GeoX", location.getLatitude());
        preferences.putDouble("GeoY", location.getLongitude());
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can start and stop the service but cannot bind to it.
        return null;
    }
}
