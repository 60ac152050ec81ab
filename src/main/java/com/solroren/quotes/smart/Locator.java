package com.solroren.quotes.smart;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Implements selection action based on current location, which is specified in event's extras by latitude, longitude and 
 * distance in meters (measured between current and event location coordinates). All raw values are separated by semicolon.
 */
public class Locator {

	private static final String				EXTRAS_SEPARATOR		= ";";
	private boolean							isLocationChanged		= false;
	private Context							mContext;
	private MyLocation						mCurLocation;

	/**
	 * The location is sampled immediately, so the first non-null fix is already stored and marked
	 * as changed before any checkActivation call.
	 */
	public Locator(final Context context) {

		mContext = context;

		checkLocationChanged();
	}

	/**
	 * Compares current location coordinates with coordinates from event's extras and returns true if and only if the distance
	 * between two locations is less or equal distance parameter.
	 * 
	 * @param event
	 *            the event observed by Locator
	 * @return if the event is activated based on current location
	 */
	public boolean checkActivation(final SmartEvent event) {

		boolean bIsActive = false;

		// An event can only activate right after a call to checkLocationChanged reported movement.
		// While the location is unchanged, the result is false even when the event is within
		// range.
		if (mCurLocation != null && isLocationChanged()) {

			final double[] nEventExtras = readEventExtras(event);

			// Extras are read as latitude;longitude;distance in meters. For example,
			// "48.85;2.35;1000" activates within 1000 m of that point.
			if (nEventExtras == null) {
				return false;
			}

			final double nEventLat = nEventExtras[0];
			final double nEventLong = nEventExtras[1];
			final double nEventDistance = nEventExtras[2];

			/*
			 * compute distance between current location and event's location
			 */
			final float[] nResults = new float[1];
			// distanceBetween writes the distance in meters into nResults[0].
			Location.distanceBetween(mCurLocation.getLatitude(), mCurLocation.getLongitude(), nEventLat, nEventLong, nResults);

			final float nCalcDistance = nResults[0];

			// The boundary is inclusive: a distance exactly equal to the event distance activates.
			if (nCalcDistance <= nEventDistance) {
				bIsActive = true;
			}
		}

		return bIsActive;
	}

	/**
	 * reads extras as raw string, splits it by the separator and parses the parts
	 * 
	 * @param event
	 *            the event observed by Locator
	 * @return extracted double values from event's extras, or null if any of them can't be parsed
	 */
	private double[] readEventExtras(final SmartEvent event) {

		// If any part fails Double.parseDouble, including an empty part between two separators,
		// the whole extras are rejected as null.
		final String[] sExtras = event.getEventExtras().split(EXTRAS_SEPARATOR);

		double[] nExtras = new double[sExtras.length];

		boolean bFailed = false;

		for (int i = 0; i < sExtras.length; i++) {

			try {
				nExtras[i] = Double.parseDouble(sExtras[i]);
			} catch (final NumberFormatException e) {
				bFailed = true;
				break;
			}
		}

		if (bFailed) {
			nExtras = null;
		}

		return nExtras;
	}

	/**
	 * retrieves last known location, compares it with previous location, actualizes current location if he has changed,
	 * remembers his marker for further method call checks
	 * 
	 * @return a is location has just now changed
	 */
	public boolean checkLocationChanged() {

		boolean bIsChanged = false;

		final MyLocation location = getLastKnownLocation();

		// A null last-known location never counts as a change, because isChanged(null) is false.
		// The stored location is then kept.
		if (mCurLocation != null) {
			bIsChanged = mCurLocation.isChanged(location);

			if (bIsChanged) {
				setCurrentLocation(location);
			}
		} else if (mCurLocation == null && location != null) {
			bIsChanged = true;
			setCurrentLocation(location);
		}

		// The flag is overwritten on every call, so a second call without movement clears it.
		setLocationChanged(bIsChanged);

		return bIsChanged;
	}

	/**
	 * Returns the last known location of the preferred provider.
	 * 
	 * @return location containing latitude and longitude, or null if not available
	 */
	private MyLocation getLastKnownLocation() {

		MyLocation curLocation = null;

		final LocationManager locationMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		final String sProviderName = getPreferredProvider(locationMgr);

		// No enabled network or GPS provider means no location.
		if (!TextUtils.isEmpty(sProviderName)) {

			try {
				final Location location = locationMgr.getLastKnownLocation(sProviderName);

				if (location != null) {

					curLocation = new MyLocation(location.getLatitude(), location.getLongitude());
				}
			} catch (SecurityException | IllegalArgumentException e) {

			}
		}

		return curLocation;
	}

	/**
	 * returns network provider for determination of location as the most preferable, otherwise gps, otherwise null.
	 */
	private String getPreferredProvider(final LocationManager locationMgr) {

		String sPrvName = null;

		// Only enabled providers are listed. Network is chosen over GPS when both are enabled.
		final List<String> providersList = locationMgr.getProviders(true);

		if (providersList.indexOf(LocationManager.NETWORK_PROVIDER) != -1) {
			sPrvName = LocationManager.NETWORK_PROVIDER;
		} else if (providersList.indexOf(LocationManager.GPS_PROVIDER) != -1) {
			sPrvName = LocationManager.GPS_PROVIDER;
		}

		return sPrvName;
	}

	public void setCurrentLocation(final MyLocation location) {

		mCurLocation = location;
	}

	public MyLocation getCurrentLocation() {

		return mCurLocation;
	}

	public void setLocationChanged(final boolean isLocationChanged) {

		this.isLocationChanged = isLocationChanged;
	}

	public boolean isLocationChanged() {

		return isLocationChanged;
	}
}
