/*
 * Holds the result of a text search over LocationManager's locations. The constructor finds
 * nothing because the search starts empty; setSearch lowercases the text and reruns setup, which
 * empties the list and, for three or more characters, adds each match whose ltype equals the
 * filter when one is set. setLtype does not rerun the search, so call it before setSearch; matches
 * are left unordered and do not set used.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.Iterator;
import java.util.List;

public class ThemeSearch extends Theme
    {
    String search  = "";
    String ltype   = null;    // "listing", "event", null/""=both

    public ThemeSearch()
        {
        setup();
        }

    private void setup()
        {
        truncateLocations( 0 );

        if ( ! StringHelper.isEmpty( search ) && search.length() >= 3 )
            {
            List<Location> ls = LocationManager.instance().findLocationsMatching( search );
            Iterator<Location> i = ls.iterator();
            while ( i.hasNext() )
                {
                Location l = i.next();

                if ( StringHelper.isNotEmpty( ltype ) && ! StringHelper.isSame( l.ltype(), ltype ) )
                    {
                    continue;
                    }

                locationds.add( l );
                }
            }
        }
    public void setSearch( String _search )
        {
        search = StringHelper.unnulled( _search ).toLowerCase();
        setup();
        }
    public void setLtype( String _ltype )
        {
        ltype = _ltype;
        }
    }
