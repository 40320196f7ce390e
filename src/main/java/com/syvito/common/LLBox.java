/*
 * Builds a bounding box by feeding points to addLL. Points at 0,0 are skipped, and the first valid
 * point sets all four bounds. Until that happens isValid stays false and the bounds stay 0, so the
 * center and span getters return values based on 0. The E6 and fudge variants scale or stretch the
 * same spans for callers that need integer millionths or extra margin.
 */
package com.syvito.common;

/**
 * Represents a bounding box of latitude/longitudes as min and max values
 * for both latitude and longitude.
 */
public class LLBox {
    public double latitude_max;
    public double latitude_min;
    public double longitude_max;
    public double longitude_min;

    /**
     * Public and mirrored by isValid(); it is set only once the first valid point is added.
     */
    public boolean isValid = false;

    public LLBox() {
    }

    public void addLL(LL point) {
        // point must be non-null; a null argument throws before any bound changes.
        if (point.isValid()) {
            if (isValid) {
                latitude_min = Math.min(point.latitude, latitude_min);
                latitude_max = Math.max(point.latitude, latitude_max);

                longitude_min = Math.min(point.longitude, longitude_min);
                longitude_max = Math.max(point.longitude, longitude_max);
            } else {
                latitude_min = point.latitude;
                latitude_max = point.latitude;

                longitude_min = point.longitude;
                longitude_max = point.longitude;

                isValid = true;
            }
        }
    }

    public boolean isValid() {
        return isValid;
    }

    public LL getCenter() {
        // Midpoint of the bounds: min 10,20 and max 12,24 give 11,22.
        return new LL(
                (latitude_max + latitude_min) / 2,
                (longitude_max + longitude_min) / 2
        );
    }

    /**
     * Returns true if all four members have the same value meaning the LLBox is essentially a point.
     */
    public boolean isPoint() {
        // True for a box built from one valid point, and also for an empty box whose bounds are
        // all 0.
        return (latitude_max == latitude_min) && (longitude_max == longitude_min);
    }

    public double getLatitudeSpan() {
        return Math.abs(latitude_max - latitude_min);
    }

    public double getLongitudeSpan() {
        return Math.abs(longitude_max - longitude_min);
    }


    public double getLatitudeSpan(double fudge) {
        // fudge is a plain multiplier: a span of 2 with fudge 1.2 gives 2.4.
        return Math.abs(latitude_max - latitude_min) * fudge;
    }

    public double getLongitudeSpan(double fudge) {
        return Math.abs(longitude_max - longitude_min) * fudge;
    }

    public int getLatitudeSpanE6() {
        return (int)(Math.abs(latitude_max - latitude_min) * 1000000);
    }

    public int getLongitudeSpanE6() {
        return (int)(Math.abs(longitude_max - longitude_min) * 1000000);
    }

    public int getLatitudeSpanE6(double fudge) {
        // The fudge is applied before the int cast, so the result is truncated after scaling.
        return (int)(Math.abs(latitude_max - latitude_min) * 1000000 * fudge);
    }

    public int getLongitudeSpanE6(double fudge) {
        return (int)(Math.abs(longitude_max - longitude_min) * 1000000 * fudge);
    }

    @Override
    public String toString() {
        return "LLBox(" + latitude_min + "," + longitude_min + ";" + latitude_max + "," + longitude_max + ")";
    }

}
