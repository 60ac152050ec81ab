/*
 * Stores the temperature, wind speed and humidity as ints, each 0 until set, plus an optional list
 * of nested forecast entries. Weather reads the three getters and compares them strictly against
 * the max and min limits in an event.
 */
package com.solroren.quotes.smart;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulation wrapper around main weather info about temperature, windSpeed and humidity.
 */
public class WeatherInfo {

	private List<WeatherInfo>	mForecastInfos;
	private int			mTemperature;
	private int			mWindSpeed;
	private int			mHumidity;

	public void setTemperature(int nTemperature) {
		this.mTemperature = nTemperature;
	}

	/**
	 * Text that is not a plain integer leaves the previous value in place; for example, "12.5"
	 * keeps the temperature at 0 on a new object.
	 */
	public void setTemperature(String sTemperature) {
		try {
			this.mTemperature = Integer.parseInt(sTemperature);
		} catch (NumberFormatException e) {

		}
	}

	public int getTemperature() {
		return mTemperature;
	}

	public void setWindSpeed(int nWindSpeed) {
		this.mWindSpeed = nWindSpeed;
	}

	public void setWindSpeed(String sWindSpeed) {
		try {
			this.mWindSpeed = Integer.parseInt(sWindSpeed);
		} catch (NumberFormatException e) {

		}
	}

	public int getWindSpeed() {
		return mWindSpeed;
	}

	public void setHumidity(int nHumidity) {
		this.mHumidity = nHumidity;
	}

	public void setHumidity(String sHumidity) {
		try {
			this.mHumidity = Integer.parseInt(sHumidity);
		} catch (NumberFormatException e) {

		}
	}

	public int getHumidity() {
		return mHumidity;
	}

	public void addForecastInfos(WeatherInfo forecastInfo) {

		// The list is created on the first add, so getForecastInfos returns null until something
		// has been added.
		if (mForecastInfos == null) {

			mForecastInfos = new ArrayList<WeatherInfo>(4);
		}

		mForecastInfos.add(forecastInfo);
	}

	public List<WeatherInfo> getForecastInfos() {

		return mForecastInfos;
	}

	@Override
	public String toString() {

		StringBuilder sBuilder = new StringBuilder(50);

		// The output starts with a newline, so each entry starts on its own line when several are
		// logged together.
		sBuilder.append("\nTemperature = '").append(mTemperature).append("', WindSpeed = '").append(mWindSpeed).append("', Humidity = '")
				.append(mHumidity).append("'");

		return sBuilder.toString();
	}
}
