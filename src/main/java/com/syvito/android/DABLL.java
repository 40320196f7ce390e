/*
 * Exposes the device position kept by LLProvider through one process-wide DABLL instance and
 * measures the distance from that position to a common Location. createIfNeeded must run before
 * getDistanceToLocation can return anything but Double.MAX_VALUE, because the distance code reads
 * the position through the static instance.
 */
package com.syvito.android;

import android.content.Context;
import android.location.Location;

import com.syvito.common.LL;
import com.syvito.common.LocationJSON;
import com.syvito.helper.LogHelper;
import com.syvito.provider.LLProvider;

public class DABLL
{
   /**
    * APIs.
    */

   public  static boolean      isGPSSupported()         { return LLProvider.hasGPS(); }

   public  Location            getlastKnownLocation()   { return LLProvider.getLocation(); }
   public  LL                  getlastKnownLocationLL() {
 // Yields null when no position is known; otherwise it copies only latitude and longitude into an
 // LL.
 Location alocation; return (alocation = getlastKnownLocation()) != null ? new LL(alocation.getLatitude(), alocation.getLongitude()) : null; }

   public  boolean             isLocationKnown()        { return LLProvider.getLocation() != null; }

   public static double getDistanceToLocation(com.syvito.common.Location _location) {
      // returned when the distance can't be computed
      double d = Double.MAX_VALUE;
      LocationJSON lk;
      // Wraps the location's data in a LocationJSON, stamps it with the current position and lets
      // the location recompute its distance. Any exception, including the NullPointerException
      // thrown while instance is still null, returns Double.MAX_VALUE.
      try { lk = new LocationJSON(_location.getD()); lk.setLL(DABLL.instance.getlastKnownLocationLL()); _location.updateDistanceLocation(lk); } catch(Exception ex) { return d; }
      d = _location.getDistanceToLocation();
      return d;
   }

   /**
    * Instancing.
    */

   public static DABLL            instance;
   public static void             createIfNeeded(Context _context)                  { if (instance == null) new DABLL(_context); }

   public                         DABLL(Context _context) {
      // The first constructed object becomes the singleton; a later construction only logs, and
      // instance keeps pointing at the first.
      if (instance != null) LogHelper.error(this, "DABLL: SERIOUS ERROR - already created"); else instance = this;
   }
}
