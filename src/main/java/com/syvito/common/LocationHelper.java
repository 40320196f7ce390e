/*
 * Comparators and sorts for location lists that break ties in a fixed order, always ending with
 * the title. The comparators compute no distances; they read the value each location has cached.
 * The sort methods therefore call updateDistanceUser on every location before sorting, and
 * DistanceToLocationComparator needs the caller to have run updateDistanceLocation first.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orderings of locations. Distances that are unknown (negative) sort after known ones.
 */
public class LocationHelper {

    static int compareTitle(Location a, Location b) {
        return StringHelper.compareToIgnoreCase(a.getTitle(), b.getTitle());
    }

    static int compareFeatured(Location a, Location b) {
        // Arguments are swapped so featured sorts first: a featured and b not gives
        // Boolean.compare(false, true) = -1.
        return Boolean.compare(b.isFeatured(), a.isFeatured());
    }

    static int compareDistance(double a, double b) {
        // Negative means unknown: a = -1, b = 50 gives Boolean.compare(true, false) = 1, so a goes
        // after b; two unknowns compare equal and fall through to the title.
        if ((a < 0) || (b < 0))
            return Boolean.compare(a < 0, b < 0);
        return Double.compare(a, b);
    }

    static int compareStart(Location a, Location b) {
        // Compares the start strings, where locations without a start carry the placeholder from
        // getEventStartForSort.
        return StringHelper.compareTo(a.getEventStartForSort(), b.getEventStartForSort());
    }

    public static class TitleComparator implements Comparator<Location> {
        public int compare(Location a, Location b) {
            return compareTitle(a, b);
        }
    }

    public static class FeaturedTitleComparator implements Comparator<Location> {
        public int compare(Location a, Location b) {
            int c = compareFeatured(a, b);
            return (c != 0) ? c : compareTitle(a, b);
        }
    }

    /** by distance to the user, then title */
    public static class DistanceComparator implements Comparator<Location> {
        public int compare(Location a, Location b) {
            int c = compareDistance(a.getDistanceToUser(), b.getDistanceToUser());
            return (c != 0) ? c : compareTitle(a, b);
        }
    }

    /** featured first, then by distance to the user, then title */
    public static class FeaturedDistanceComparator implements Comparator<Location> {
        public int compare(Location a, Location b) {
            int c = compareFeatured(a, b);
            // Featured decides only when exactly one is featured; otherwise distance and then
            // title apply.
            return (c != 0) ? c : new DistanceComparator().compare(a, b);
        }
    }

    /** by distance to the location last given to updateDistanceLocation, then title */
    public static class DistanceToLocationComparator implements Comparator<Location> {
        public int compare(Location a, Location b) {
            int c = compareDistance(a.getDistanceToLocation(), b.getDistanceToLocation());
            return (c != 0) ? c : compareTitle(a, b);
        }
    }

    /** by event start, then title */
    public static class StartComparator implements Comparator<Location> {
        public int compare(Location a, Location b) {
            int c = compareStart(a, b);
            return (c != 0) ? c : compareTitle(a, b);
        }
    }

    public static void sortTitle(List<? extends Location> _locations) {
        Collections.sort(_locations, new TitleComparator());
    }

    public static void sortByDistanceTitle(List<? extends Location> _locations) {
        // Refreshes each cached distance first; without it the comparator would see stale or -1
        // values.
        for (Location l : _locations)
            l.updateDistanceUser();
        Collections.sort(_locations, new DistanceComparator());
    }

    public static void sortByStartFeaturedDistanceTitle(List<? extends Location> _locations) {
        for (Location l : _locations)
            l.updateDistanceUser();
        // The order is start, then featured, then distance, then title.
        Collections.sort(_locations, new Comparator<Location>() {
            public int compare(Location a, Location b) {
                int c = compareStart(a, b);
                return (c != 0) ? c : new FeaturedDistanceComparator().compare(a, b);
            }
        });
    }
}
