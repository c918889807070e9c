package com.qualavel.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Current position of the device from the GPS or the network provider, and its address from the
 * Geocoder. The position is the provider's last known location, kept up to date while the
 * tracker listens; stopUsingGPS ends the listening.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";

    // Updates at most every 10 seconds or 10 metres.
    private static final long MIN_TIME_BW_UPDATES = 10000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    protected LocationManager locationManager;

    public boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean isGPSTrackingEnabled = false;

    Location location;
    double latitude;
    double longitude;

    // Looked up once, on the first address getter call.
    private Address address;
    private boolean addressLoaded = false;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    /**
     * Reads the last known location of the GPS provider, then of the network provider when GPS
     * has none, and listens to the provider that gave it.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            String provider = null;
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    provider = LocationManager.GPS_PROVIDER;
                }
            }
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    provider = LocationManager.NETWORK_PROVIDER;
                }
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                isGPSTrackingEnabled = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission: whatever was read before stays, nothing is listened to.
            Log.e(TAG, "Location permission missing", e);
        } catch (Exception e) {
            Log.e(TAG, "Impossible to get the location", e);
        }
    }

    /**
     * Stops listening to location updates.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(GPSTracker.this);
            } catch (Exception e) {
                Log.e(TAG, "removeUpdates failed", e);
            }
        }
    }

    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * True when a provider is enabled and a location was obtained from it.
     */
    public boolean getIsGPSTrackingEnabled() {
        return this.isGPSTrackingEnabled;
    }

    /**
     * Asks the user to turn location on; "Settings" opens the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * The address of the current position, or null when there is no position or the Geocoder
     * finds none. Blocking: called from worker threads.
     */
    private Address getGeocoderAddress() {
        if (!addressLoaded && location != null) {
            addressLoaded = true;
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(getLatitude(), getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                Log.e(TAG, "Impossible to connect to Geocoder", e);
            }
        }
        return address;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * First address line, "" when unknown.
     */
    public String getAddressLine() {
        Address address = getGeocoderAddress();
        if (address != null && address.getMaxAddressLineIndex() >= 0) {
            return orEmpty(address.getAddressLine(0));
        }
        return "";
    }

    public String getLocality() {
        Address address = getGeocoderAddress();
        if (address != null) {
            return orEmpty(address.getLocality());
        }
        return "";
    }

    /**
     * The locality, or the sub-admin area when the address has no locality.
     */
    public String getCity() {
        Address address = getGeocoderAddress();
        if (address != null) {
            if (address.getLocality() != null) {
                return address.getLocality();
            }
            return orEmpty(address.getSubAdminArea());
        }
        return "";
    }

    public String getCountryName() {
        Address address = getGeocoderAddress();
        if (address != null) {
            return orEmpty(address.getCountryName());
        }
        return "";
    }

    public String getPostalCode() {
        Address address = getGeocoderAddress();
        if (address != null) {
            return orEmpty(address.getPostalCode());
        }
        return "";
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The address is looked up again for the new position.
        addressLoaded = false;
        address = null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
