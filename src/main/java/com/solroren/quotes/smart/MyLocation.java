package com.solroren.quotes.smart;

import android.location.Location;

public class MyLocation {
	/**
	 * 500 km. Smaller moves do not count as a change, so Locator keeps its older location.
	 */
	private static final int	THRESHOLD_DISTANCE	= 500 * 1000;			// in meters

	private double				mLatitude;
	private double				mLongitude;

	public MyLocation(final double nLatitude, final double nLongitude) {

		mLatitude = nLatitude;
		mLongitude = nLongitude;
	}

	public double getLatitude() {

		return mLatitude;
	}

	public void setLatitude(final double nLatitude) {

		mLatitude = nLatitude;
	}

	public double getLongitude() {

		return mLongitude;
	}

	public void setLongitude(final double nLongitude) {

		mLongitude = nLongitude;
	}

	/**
	 * Compare distance between the location specified in the params and the current location.
	 * @param objLocation given location
	 * @return true if the distance is at least {@value #THRESHOLD_DISTANCE} meters
	 */
	public boolean isChanged(final Object objLocation) {

		// Anything that is not a MyLocation, including null, counts as unchanged.
		if (objLocation != null && objLocation instanceof MyLocation) {

			final MyLocation location = (MyLocation) objLocation;
			final float[] nResults = new float[1];

			Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLatitude, mLongitude, nResults);

			// Inclusive: exactly 500000 m counts as changed.
			if (nResults[0] >= THRESHOLD_DISTANCE) {
				return true;
			}
		}

		return false;
	}
}
