/*
 * Lists listings and non-far-future events near a given location: each candidate's distance to
 * that location is computed, those that then report a distance are kept, sorted by that distance
 * and cut to the first 25.
 */
package com.syvito.common;

import java.util.Iterator;

public class ThemeNearbyLocation extends Theme
    {
    public ThemeNearbyLocation( Location _other )
        {
        setup( _other );
        }

    /**
     * Empty so the distance order from setup stays when orderLocations is called.
     */
    @Override
    public void orderLocations()
        {
        }
    private void setup( Location _other )
        {
        Iterator<Location> i = LocationManager.instance().getLocations().iterator();
        while ( i.hasNext() )
            {
            Location l = i.next();
            if (
                ( l.isLType( "listing" ) || l.isLType( "event" ) ) &&
                ! ( l.isEvent() && l.isFarFuture() )
                )
                {
                l.updateDistanceLocation( _other );
                if ( l.hasDistanceToLocation() )
                    {
                    addLocation( l );
                    }
                }
            }

        orderLocationsByDistanceToLocation();

        truncateLocations( 25 );
        }
    }
