package com.miroro.tmobile;

import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** An ordinary phone: the app is not the mock-location app, so test providers are refused. */
@Implements(LocationManager.class)
public class NoMockLocation extends ShadowLocationManager {

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        throw new SecurityException("android:mock_location is not allowed for this app");
    }
}
