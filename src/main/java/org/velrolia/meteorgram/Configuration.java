/*
 * Holds app-wide constants: the forecast server base URLs and a log tag.
 */
package org.velrolia.meteorgram;

public class Configuration {
	public static final String[] ALADIN_SERVER_HOSTS={
		"https://1.forecast-server.example",
		"https://2.forecast-server.example"
	};
	public static final String TAG = "aladin";
}
