/*
 * Collects every location LocationManager marks as favorite at construction time and orders them
 * with orderLocations; later favorite changes are not picked up.
 */
package com.syvito.common;

/**
 * A Theme made out of the user's favorites.
 */
public class ThemeFavorites extends Theme
    {
    public ThemeFavorites()
        {
        setup();
        }

    private void setup()
        {
        for ( Location l : LocationManager.instance().getLocations() )
            {
            if ( l.isFavorite() )
                {
                addLocation(l);
                }
            }

        orderLocations();
        }
    }
