/*
 * Returns the device location from a static cache. The cache is filled from the last known fix,
 * preferring the network provider over GPS, or later by a one-shot update delivered to the shared
 * listener. Once filled, it is returned on every call without asking the providers again, and null
 * is returned when neither provider is enabled.
 */
package com.galvovex.fuzhouwb.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 获取地理位置
 *
 */
public class LocationUtil {
	/**
	 * Shared across all calls and written by mLocationListener. Nothing in this class clears it.
	 */
	private static Location location;
	private static final String TAG = "LocationUtil";

	static boolean gpsEnabled = false;
	static boolean networkEnabled = false;

	/**
	 * 获取地理位置
	 *
	 * @param context
	 * @return
	 */
	public static Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Exceptions from isProviderEnabled are swallowed, and the static flags then keep their
		// values from the previous call.
		try {
			gpsEnabled = locMan
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

		} catch (Exception ex) {
		}
		try {
			networkEnabled = locMan
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		if (gpsEnabled || networkEnabled) {
			if (networkEnabled) {

				if (location == null) {
					location = locMan
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// 瞬间获取
					// When there is no last known fix, only a single update is requested, and it
					// arrives asynchronously. This call returns null, and a later call returns the
					// fix once the listener has stored it.
					if (location == null) {
						locMan.requestSingleUpdate(
								LocationManager.NETWORK_PROVIDER,
								mLocationListener, null);// 取一次位置
					}

					Log.i(TAG, "getLocation---NETWORK_PROVIDER----location:"
							+ location);
				}
			} else if (gpsEnabled) {
				if (location == null) {
					location = locMan
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);// 瞬间获取

					Log.i(TAG, "getLocation---GPS_PROVIDER----location:"
							+ location);
					if (location == null) {
						locMan.requestSingleUpdate(
								LocationManager.GPS_PROVIDER,
								mLocationListener, null);// 取一次位置
					}

				}

			}
			return location;
		}

		return null;
	}

	/** 位置更改监听器 **/

	public static final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Stores the delivered fix in the shared static field, which getLocation returns from
			// then on.
			LocationUtil.location = location;
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};
}
