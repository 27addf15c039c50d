/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.misarel.everisk.checkers.newposition.impl.locationfraud;

public class GpsSatelliteStatus {
}
