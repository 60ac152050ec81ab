package com.solroren.quotes.smart;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the weather for a location from the weather service. Answer (integers):
 * <weather><current temp="21" wind="12" humidity="40"/>
 * <forecast temp="23" wind="10" humidity="35"/>...</weather> (forecasts optional, in day order)
 */
public class WeatherParser {

	private static final String	WEATHER_URL	= "http://127.0.0.1:18089/weather?lat=%s&lon=%s";

	private MyLocation			mLocation;
	private WeatherInfo			mWeatherInfo;

	public WeatherParser(MyLocation location) {

		mLocation = location;
	}

	/**
	 * @return false when the service gives no answer or the answer has no current reading
	 */
	public boolean parse() {

		HttpURLConnection conn = null;

		try {

			final URL url = new URL(String.format(WEATHER_URL, mLocation.getLatitude(), mLocation.getLongitude()));
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);

			final InputStream is = conn.getInputStream();
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			is.close();

			final NodeList current = doc.getElementsByTagName("current");

			if (current.getLength() == 0) {
				return false;
			}

			final WeatherInfo info = readInfo((Element) current.item(0));
			final NodeList forecasts = doc.getElementsByTagName("forecast");

			for (int i = 0; i < forecasts.getLength(); i++) {

				info.addForecastInfos(readInfo((Element) forecasts.item(i)));
			}

			mWeatherInfo = info;
			return true;

		} catch (Exception e) {

			return false;

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private WeatherInfo readInfo(Element element) {

		final WeatherInfo info = new WeatherInfo();
		info.setTemperature(element.getAttribute("temp"));
		info.setWindSpeed(element.getAttribute("wind"));
		info.setHumidity(element.getAttribute("humidity"));
		return info;
	}

	public WeatherInfo getWeatherInfo() {

		return mWeatherInfo;
	}
}
