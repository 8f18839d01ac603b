/*
 * Tracks the device position with the fused location client and turns coordinates into a short
 * street-style address. openLocation starts updates on the main looper. Each result becomes the
 * current best location and is passed to every registered listener; onProviderDisabled passes
 * GPS-disabled events to the same listeners. reversGeocoding picks one of up to five Geocoder
 * candidates with searchDongAddress and stores it, and getShortAddress builds its text from that
 * stored Address, or from the string given to setCurrentAddress when none is stored.
 * setCurrentLocation and closeLocation must come after openLocation, because they use the fused
 * client it creates.
 */
package com.miroro.tmobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LocationInfoManager implements LocationListener {

	private final String tag = "LocationInfoManager";
	private	Context mContext = null;
	private	String		mLocationGroupInfo = "";
	private Location	mCurrentBestLocation = null;
	private	String mStrCurrentAddress = "";
	private Address mCurrentAddress 	= null;
	private LocationManager mLocationManager = null;
	/**
	 * Listeners keyed by their runtime class name, so only one instance per class is held;
	 * registering another instance of the same class replaces the earlier one.
	 */
	private Hashtable<String, LocationListener> mListeners = null;
	private Geocoder		mGeocoder = null;
	private FusedLocationProviderClient 	mFusedLocationClient;
	private LocationCallback 				mFusedLocationCallback;
	private static final int SECOND = 1000;

	public LocationInfoManager(Context context) {

		mContext = context;
		mLocationGroupInfo = "";
		mCurrentBestLocation = null;
		mStrCurrentAddress = "";
		mCurrentAddress = null;
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context, Locale.getDefault());
		mListeners = new Hashtable<String, LocationListener>();
	}

	public boolean isGpsProviderEnabled() {

		if (mLocationManager != null) {
		
			return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		} else {

			return false;
		}
	}

	public boolean isNetworkProviderEnabled() {

		if (mLocationManager != null) {
			
			return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		} else {
			
			return false;
		}
	}

	public boolean isMockLocationEnabled() {

		// Starts true and only a SecurityException turns it false; an IllegalArgumentException
		// leaves the result true.
		boolean mockEnabled = true;

		try{

			mLocationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);

		} catch (SecurityException ex) {
			
			mockEnabled = false;

		} catch	(IllegalArgumentException ex) {

		}

		return mockEnabled;
	}

	public void openLocation() {

		if (mLocationManager != null) {

			// Created on the first call and reused by later calls.
			if (mFusedLocationClient == null)
				mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

			LocationRequest mLocationRequest = new LocationRequest();

			// Asks for a fix every 5000 ms, accepts updates as often as every 1000 ms, and prefers
			// high accuracy.
			mLocationRequest.setInterval(SECOND * 5L);
			mLocationRequest.setFastestInterval(SECOND * 1L);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			// Each call builds a new callback and overwrites the stored one, and closeLocation
			// removes only the callback stored last.
			mFusedLocationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					if (locationResult != null) {

						// Only the newest fix in a batch is kept and passed to the listeners.
						mCurrentBestLocation = locationResult.getLastLocation();

						LocationListener listener;
						for (Iterator<LocationListener> i = mListeners.values().iterator(); i.hasNext();) {

							listener = i.next();
							listener.onLocationChanged(mCurrentBestLocation);
						}
					}

				}
			};

			// Passing the main looper makes onLocationResult and every listener call run on the
			// main thread.
			mFusedLocationClient.requestLocationUpdates(
					mLocationRequest,
					mFusedLocationCallback,
					Looper.getMainLooper()
			);
		}
	}

	public void closeLocation() {

		// Stops both this object's LocationManager updates and the fused callback; the fused
		// client and callback must already exist.
		mLocationManager.removeUpdates(this);
		mFusedLocationClient.removeLocationUpdates(mFusedLocationCallback);
	}

	@SuppressLint("MissingPermission")
	public void setCurrentLocation() {

		CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

		// 마지막 위치 요청
		Task<Location> currentLocationTask = mFusedLocationClient.getLastLocation();

		// getLastLocation completes asynchronously, so mCurrentBestLocation changes only later,
		// and only if the cached fix is not null; reading it right after this call can still give
		// the old value.
		currentLocationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				// 위치 정보 갱신
				if (location != null) {
					mCurrentBestLocation = location;
				}
			}
		});
	}

	synchronized public void registerLocationListener(LocationListener listener) {

		String className = listener.getClass().getName();

		mListeners.put(className, listener);
	}

	synchronized public void unregisterLocationListener(LocationListener listener) {

		String className = listener.getClass().getName();

		// Removal goes by class name, so it removes whatever instance of that class is registered,
		// not necessarily the argument.
		mListeners.remove(className);
	}

	public Location getCurrentLocation() {

		return mCurrentBestLocation;
	}

	public String getCurrentAddress() {

		return mStrCurrentAddress;
	}

	public void setCurrentAddress(String address) {

		mStrCurrentAddress = address;
	}

	public String getLocationGroupInfo() {

		return mLocationGroupInfo;
	}

	/**
	 * With a stored Address, the locality is added unless it ends in "시". A space-separated
	 * subLocality adds only its second word, and thoroughfare and subThoroughfare follow, each
	 * after a space; e.g. locality null, subLocality "A B", thoroughfare "C", subThoroughfare "12"
	 * gives " B C 12". Without a stored Address, the text up to the first space is dropped; "A B
	 * C" gives "B C", and a string with no space stays whole, because indexOf returns -1.
	 */
	public String getShortAddress() {

		String strShortAddress = "";

		if (mCurrentAddress != null) {

			StringBuilder sb = new StringBuilder();

			String locality = mCurrentAddress.getLocality();
			String subLocality = mCurrentAddress.getSubLocality();
			String thoroughfare = mCurrentAddress.getThoroughfare();
			String subthroughfare = mCurrentAddress.getSubThoroughfare();

			if ((locality != null) && !locality.endsWith("시")) {

				sb.append(locality);
			}

			if (subLocality != null) {

				String[] strSubLocality = subLocality.split(" ");

				if (strSubLocality.length > 1) {

					sb.append(" " + strSubLocality[1]);
				} else {

					sb.append(" " + subLocality);
				}
			}

			if (thoroughfare != null) {

				sb.append(" " + thoroughfare);
			}

			if (subthroughfare != null) {

				sb.append(" " + subthroughfare);
			}

			strShortAddress = sb.toString();
		} else {
			if ((mStrCurrentAddress != null) && (mStrCurrentAddress.length() > 0)) {
				strShortAddress = mStrCurrentAddress.substring(mStrCurrentAddress.indexOf(" ") + 1).trim();
			}
		}

		return strShortAddress;
	}

	public void setLocationGroupInfo(String info) {

		mLocationGroupInfo = info;
	}

	public String reversGeocoding(Location location) throws IOException {

		String reversAddress = "";

		// Asks for at most five candidates; an IOException from the geocoder passes up to the
		// caller and leaves mCurrentAddress unchanged.
		List<Address> addressList = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
		Address address = null;

		if (addressList != null) {

			if (addressList.size() > 0) {

				address = searchDongAddress(addressList);

				if (address != null) {

					String strAddress = address.getAddressLine(0);

					// Drops the first word of the address line, with the same rule as the fallback
					// in getShortAddress.
					reversAddress = strAddress.substring(strAddress.indexOf(" ") + 1).trim();
				}
			}
		}

		// Stored even when null, so a lookup with no usable candidate clears the previous Address
		// and makes getShortAddress use mStrCurrentAddress.
		mCurrentAddress = address;
		return reversAddress;
	}

	/**
	 * Skips candidates with no thoroughfare or whose thoroughfare ends in "길" or "로". The first
	 * remaining candidate with a non-empty subThoroughfare is returned at once; otherwise the last
	 * remaining candidate is returned, or null if none remains.
	 */
	private Address searchDongAddress(List<Address> list) {

		Address resultAddress = null;

		for (Address iter : list) {

			String rode = iter.getThoroughfare();
			String buildingNum = iter.getSubThoroughfare();

			if (rode != null) {

				if (!(rode.endsWith("길") || rode.endsWith("로"))) {

					if ((buildingNum != null) && (buildingNum.length() > 0)) {

						resultAddress = iter;
						break;
					} else {

						resultAddress = iter;
					}
				}
			}
		}

		return resultAddress;
	}

	// 자동으로 호출됨
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

		// Only the GPS provider being disabled is passed on to the listeners.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {

	
			LocationListener listener;

			for (Iterator<LocationListener> i = mListeners.values().iterator(); i.hasNext();) {

				listener = i.next();

				listener.onProviderDisabled(provider);
			}


		}

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	/**
	 * A null location, or one outside the latitude and longitude bounds, shows toast "1001" and is
	 * rejected. With no current fix, any location in bounds wins. Otherwise a smaller accuracy
	 * radius wins, or a newer fix at most 100 less accurate; e.g. current 20, newer 90 gives 70
	 * and wins, and newer 150 gives 130 and loses.
	 */
	private boolean isBetterLocation(Location location) {

		if (location != null) {
			
			// 국내 위경도 범위를 벗어나면 무시
			if ((location.getLatitude() > 39.54471218407937)  || 
					(location.getLatitude() < 32.27907831292721)  ||
					(location.getLongitude() > 132.95066206819604)  ||
					(location.getLongitude() < 122.17087865726124) ) {

				Toast.makeText(mContext, "1001", Toast.LENGTH_SHORT).show();
				return false;		
			}		
		} else {
			
			Toast.makeText(mContext, "1001", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mCurrentBestLocation == null) {

			return true;
		}

		long timeDelta = location.getTime() - mCurrentBestLocation.getTime();
		float accuracyDelta = location.getAccuracy() - mCurrentBestLocation.getAccuracy();
		
		if (accuracyDelta < 0) {
			
			return true;
		}

		if (( timeDelta > 0) && (accuracyDelta <= 100)) {

			return true;
		}

		return false;
	}

}
