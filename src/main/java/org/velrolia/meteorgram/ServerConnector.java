/*
 * Sends HTTP POST requests for forecast data and news. Each configured endpoint is tried in order,
 * and the first successful, parsed response is returned. A non-200 status or any exception,
 * including a parse failure, is logged and the next endpoint is tried. When all fail, the forecast
 * call returns null and the news call an empty list.
 */
package org.velrolia.meteorgram;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.MeteogramParameter;
import org.velrolia.meteorgram.common.NewsTO;

public class ServerConnector {
	private static MLogger logger = MLog.getInstance(ServerConnector.class);

	public static ForecastData getForecastData(Collection<MeteogramParameter> parameters, float longitude, float latitude) {
		for (String endpoint : Configuration.SERVER_ENDPOINT_URLS) {
			String url = endpoint + "/getWeatherInfo";
			SimpleHttpClient httpClient = new SimpleHttpClient(url);
			httpClient.setParameter("longitude", String.valueOf(longitude));
			httpClient.setParameter("latitude", String.valueOf(latitude));
			// Parameters are sent as one comma-separated string built from each parameter's
			// toString.
			httpClient.setParameter("parameters", TextUtils.join(",", parameters));
			try {
				httpClient.doPost();
				if (httpClient.getReturnCode() == 200) {
					// Forecast responses are decoded as latin-1, whereas news responses are
					// decoded as utf-8.
					String result = httpClient.fetchString("latin-1");
					return ForecastData.loadFromJson(result);
				}
				else{
					logger.error("got response "+httpClient.getReturnCode()+": "+httpClient.getResponse().getStatusLine());
				}
			} catch (Exception e) {
				logger.error("exception while getting forecast data", e);
				
			}

		}
		return null;
	}

	public static List<NewsTO> getNews() {
		for (String endpoint : Configuration.SERVER_ENDPOINT_URLS) {
			String url = endpoint + "/getNews";
			SimpleHttpClient httpClient = new SimpleHttpClient(url);
			try {
				httpClient.doPost();
				if (httpClient.getReturnCode() == 200) {
					String result = httpClient.fetchString("utf-8");
					// News timestamps are read as Europe/Prague local time, whatever the device's
					// time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
					JsonDeserializer deserializer = new JsonDeserializer(sdf);
					// The anonymous TypeToken subclass captures ArrayList<NewsTO> as a runtime
					// Type, so the list elements are built as NewsTO objects.
					List<NewsTO> fromJson = deserializer.deserialize(result, new TypeToken<ArrayList<NewsTO>>() {

					}.getType());
					return fromJson;
				}
				else{
					logger.error("got response "+httpClient.getReturnCode()+": "+httpClient.getResponse().getStatusLine());
				}
			} catch (Exception e) {
				logger.error("exception while getting news", e);
			}

		}
		return Collections.emptyList();
	}
}
