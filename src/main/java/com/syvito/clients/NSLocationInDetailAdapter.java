/*
 * Wraps a location so that its summary is the location's long address.
 */
package com.syvito.clients;

import com.syvito.common.Location;
import com.syvito.common.LocationAdapter;

public class NSLocationInDetailAdapter extends LocationAdapter {

    public NSLocationInDetailAdapter(Location _location) {
        super(_location);
    }
    public String getSummary() {
        return location.getAddressLong();
    }

}
