/*
 * A Robolectric shadow of Geocoder, installed with @Config. isPresent reports that a geocoder
 * exists, and both lookups return the shared static list addresses whatever their arguments or
 * maxResults. Tests assign that list before a screen geocodes.
 */
package com.qualavel.mobile;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoder for the tests: every Geocoder answers the addresses a test sets. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return addresses;
    }
}
