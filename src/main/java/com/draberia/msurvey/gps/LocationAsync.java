/*
 * Gets one position fix from the platform LocationManager and reports it through a callback as a
 * string map of lon, lat and coordType. getLocation picks a provider, registers a listener on the
 * main looper and posts a timeout on a main-thread Handler. Whichever fires first removes the
 * location updates, and a fix also cancels the pending timeout. Having no provider, lacking
 * permission or timing out each go to onLocationError.
 */
package com.draberia.msurvey.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * 单次定位：用系统 LocationManager（GPS 优先，其次网络）取一次位置，超时则报错。
 * 每次 getLocation 各自独立，可同时进行。
 */
public class LocationAsync {

	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mOutTime = 120000;

	public LocationAsync(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 超时时间，毫秒 */
	public void setOutTime(int ms) {
		mOutTime = ms;
	}

	public void getLocation(final OnLocationListener l) {
		String provider = mManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
		if (provider == null) {
			l.onLocationError(this, new Exception("没有可用的定位源"));
			return;
		}
		// The one-element array lets the listener, which is built first, reach the timeout
		// Runnable that is assigned after it.
		final Runnable[] timeout = new Runnable[1];
		final LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location loc) {
				mManager.removeUpdates(this);
				mHandler.removeCallbacks(timeout[0]);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("lon", String.valueOf(loc.getLongitude()));
				map.put("lat", String.valueOf(loc.getLatitude()));
				map.put("coordType", "wgs84");
				l.onLocationComplete(LocationAsync.this, map);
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
		};
		timeout[0] = new Runnable() {
			@Override
			public void run() {
				mManager.removeUpdates(listener);
				l.onLocationError(LocationAsync.this, new Exception("定位超时"));
			}
		};
		try {
			mManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			l.onLocationError(this, e);
			return;
		}
		// The timeout is posted only once registration has succeeded; mOutTime is read here, so a
		// later setOutTime does not change a request already started.
		mHandler.postDelayed(timeout[0], mOutTime);
	}
}
