/*
 * Builds a nearby list at construction from LocationManager's listings and events, leaving out
 * far-future events and locations flagged inaccurate or ignore-in-nearby, orders it with
 * orderLocationsIgnoreFeatured and keeps the first 100.
 */
package com.syvito.common;

import java.util.Iterator;

public class ThemeNearby extends Theme
    {
    public ThemeNearby()
        {
        setup();
        }

    /**
     * Empty so the order set in setup is kept when orderLocations is called.
     */
    @Override
    public void orderLocations()
        {
        }
    private void setup()
        {
        Iterator<Location> i = LocationManager.instance().getLocations().iterator();
        while ( i.hasNext() )
            {
            Location l = i.next();
            if (
                ( l.isLType( "listing" ) || l.isLType( "event" ) ) &&
                    ! ( l.isEvent() && l.isFarFuture() ) &&
                    ! ( l.isInaccurate() ) &&
                    ! ( l.isIgnoreInNearby() )
                )
                {
                addLocation( l );
                }
            }
        orderLocationsIgnoreFeatured();
        truncateLocations( 100 );
        }
    }
