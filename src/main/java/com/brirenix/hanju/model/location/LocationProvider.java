/*
 * Looks up the device position on demand and keeps the result in two static fields shared by all
 * instances: the coordinates as text and a locality from the geocoder. locate must run before the
 * static getters return anything; until then, or when no fix exists, they return null. A failed or
 * fixless call leaves earlier values in place.
 */
package com.brirenix.hanju.model.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Keeps the phone's last known place: its coordinates as "longitude,latitude" and its city.
 */
public class LocationProvider {

    private static String location;
    private static String coordinates;

    private final Context context;

    public LocationProvider(Context context) {
        // Only the application context is kept, so an instance made from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    public static String getLocation() {
        return location;
    }

    public static String getCoordinates() {
        return coordinates;
    }

    /** Takes the newest last-known fix of any provider; without permission or a fix, nothing. */
    public void locate() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only enabled providers; each is asked for its cached last
            // fix, and no new fix is requested.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                // The newest fix wins: fixes taken at 1000 and 2000 ms pick the one at 2000,
                // whatever its accuracy.
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
            if (best == null) {
                return;
            }
            // Longitude comes first, as in 116.4,39.9, while the geocoder call below takes
            // latitude first.
            coordinates = best.getLongitude() + "," + best.getLatitude();
            // getFromLocation can block on network work, so locate belongs off the main thread; a
            // missing location permission throws a SecurityException, caught below.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                // getLocality can be null, and that null replaces any earlier city.
                location = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
        }
    }
}
