/*
 * Gives each notification icon's drawable id a constant name, so code picks icons without
 * referring to R directly.
 */
package y2;

import com.brisarex.hunter.R;

/**
 * Drawable ids of the notification icons, one for each alert code.
 */
public class AlertTypes {
    /**
     * ParkSecService passes this to setSmallIcon; Android refuses to post a notification that
     * lacks a valid small icon.
     */
    public static final int smallIcon = R.drawable.ic_small;
    /**
     * The remaining constants each hold one drawable id, usable wherever an int drawable resource
     * id is expected.
     */
    public static final int picoPlaca = R.drawable.ic_pico_placa;
    public static final int lostGps = R.drawable.ic_lost_gps;
    public static final int ignitionOn = R.drawable.ic_ignition_on;
    public static final int ignitionOff = R.drawable.ic_ignition_off;
    public static final int speeding = R.drawable.ic_speeding;
    public static final int stop = R.drawable.ic_stop;
    public static final int lockCar = R.drawable.ic_lock_car;
    public static final int battery = R.drawable.ic_battery;
    public static final int batteryInLow = R.drawable.ic_battery_in_low;
    public static final int unlockCar = R.drawable.ic_unlock_car;
    public static final int tow = R.drawable.ic_tow;
    public static final int panic = R.drawable.ic_panic;
    public static final int secureParking = R.drawable.ic_secure_parking;
    public static final int batteryConnect = R.drawable.ic_battery_connect;
    public static final int batteryDisconnect = R.drawable.ic_battery_disconnect;
    public static final int carHood = R.drawable.ic_car_hood;
    public static final int impact = R.drawable.ic_impact;
    public static final int batteryInFull = R.drawable.ic_battery_in_full;
    public static final int reportPoint = R.drawable.ic_report_point;
    public static final int mantenimiento = R.drawable.ic_mantenimiento;
}
