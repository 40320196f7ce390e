/*
 * Holds a latitude and longitude in degrees, with helpers that combine points, scale to integer
 * millionths and measure great-circle distance in metres. A point at exactly 0,0 counts as
 * invalid, and the distance methods return -1 for such a point or for null. One static user
 * location is shared by the whole process through setUserLocation and getUserLocation.
 */
package com.syvito.common;

import com.syvito.helper.NumberHelper;

import java.util.Locale;

public class LL {
    private static LL userLocation;

    public double latitude;
    public double longitude;

    public LL(double _latitude, double _longitude) {
        latitude = _latitude;
        longitude = _longitude;
    }

    public LL(LL _other) {
        latitude = _other.latitude;
        longitude = _other.longitude;
    }

    public LL(String _latitude, String _longitude) {
        latitude = NumberHelper.parseDouble(_latitude);
        longitude = NumberHelper.parseDouble(_longitude);
    }

    /**
     * Unboxes both arguments, so passing a null Double throws NullPointerException.
     */
    public LL(Double _latitude, Double _longitude) {
        this.latitude = _latitude;
        this.longitude = _longitude;
    }

    /**
     * Takes the smaller value of each coordinate separately, so (10,5) and (3,8) give (3,5). If
     * _next is null, _current itself is returned rather than a copy. If _current is null, _next
     * comes back as is, which may be null.
     */
    public static LL min(LL _current, LL _next) {
        if (_current != null) {
            if (_next == null) {
                _next = _current;
            } else {
                LL result = new LL(_current);

                result.latitude = Math.min(_current.latitude, _next.latitude);
                result.longitude = Math.min(_current.longitude, _next.longitude);

                _next = result;
            }
        }

        return _next;
    }

    public static LL max(LL _current, LL _next) {
        if (_current != null) {
            if (_next == null) {
                _next = _current;
            } else {
                LL result = new LL(_current);

                result.latitude = Math.max(_current.latitude, _next.latitude);
                result.longitude = Math.max(_current.longitude, _next.longitude);

                _next = result;
            }
        }

        return _next;
    }

    /**
     * A null argument yields 0,0, which isValid reports as invalid. Callers can therefore detect
     * the missing input.
     */
    public static LL center(LL _a, LL _b) {
        LL result;

        if ((_a == null) || (_b == null))
            result = new LL(0, 0);
        else {
            result = new LL(_a);
            result.latitude = (_a.latitude + _b.latitude) / 2;
            result.longitude = (_a.longitude + _b.longitude) / 2;
        }

        return result;
    }

    public static LL span(LL _a, LL _b) {
        LL result;

        if ((_a == null) || (_b == null))
            result = new LL(0, 0);
        else {
            result = new LL(_a);
            result.latitude = Math.abs(_a.latitude - _b.latitude);
            result.longitude = Math.abs(_a.longitude - _b.longitude);
        }

        return result;
    }

    public int getLatitudeE6() {
        // The cast truncates toward zero: 45.1234567 becomes 45123456.
        return (int)(latitude * 1000000);
    }

    public int getLongitudeE6() {
        return (int)(longitude * 1000000);
    }

    public boolean isValid() {
        // Only the exact point 0,0 is invalid. A point on the equator or on the prime meridian
        // alone is still valid.
        return (latitude != 0) || (longitude != 0);
    }

    public double computeDistance(LL ll_end) {
        final double d;

        // Returns -1 as a sentinel when either end is null or at 0,0. A real distance is never
        // negative.
        if (ll_end == null)
            d = -1;
        else if (isValid() && ll_end.isValid()) {
            // haversine formula
            final double start_lat = Math.toRadians(latitude);
            final double start_lon = Math.toRadians(longitude);
            final double end_lat = Math.toRadians(ll_end.latitude);
            final double end_lon = Math.toRadians(ll_end.longitude);
            // Mean Earth radius; multiplying the central angle c by it gives the distance in
            // metres.
            final double R = 6371000; // metres
            final double dLat = end_lat - start_lat;
            final double dLon = end_lon - start_lon;
            final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(start_lat) * Math.cos(end_lat) *
                            Math.sin(dLon / 2) * Math.sin(dLon / 2);
            final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            d = R * c;
        } else
            d = -1;

        return d;
    }

    public static double computeDistanceBetween(LL ll_start, LL ll_end) {
        return (ll_end == null) || !ll_end.isValid() || (ll_start == null) || !ll_start.isValid()
                ? -1
                : ll_start.computeDistance(ll_end);
    }

    public static void setUserLocation(LL _userLocation) {
        userLocation = _userLocation;
    }

    public static LL getUserLocation() {
        return userLocation;
    }

    public static boolean hasUserLL() {
        return (userLocation != null) && userLocation.isValid();
    }

    public String toString() {
        // Locale.US keeps the decimal separator a dot, and %f prints six decimals, for example
        // "1.500000,2.000000".
        return String.format(Locale.US, "%f,%f", latitude, longitude);
    }

}
