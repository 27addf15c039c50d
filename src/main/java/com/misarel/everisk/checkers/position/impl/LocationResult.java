/*
 * Holds a list of tracked locations and a distance, which start as null and zero.
 */
package com.misarel.everisk.checkers.position.impl;

import android.location.Location;

import java.util.List;

public class LocationResult {

    public List<Location> trackedLocation;
    public long distance;

    public LocationResult() {
        trackedLocation = null;
        distance = 0;
    }

}
